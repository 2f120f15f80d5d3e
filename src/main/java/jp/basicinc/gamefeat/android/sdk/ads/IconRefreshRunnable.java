/*
 * Posted by RefreshTimerTask; binds the cached icon JSON to the views, which also triggers the
 * next ad request.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

/**
 * アイコンの更新用クラスです。
 * キャッシュ済みの広告をGameFeatIconViewにバインドします。
 */
final class IconRefreshRunnable implements Runnable {

	final RefreshTimerTask refreshTask;
	
	/** コンストラクタ */
	IconRefreshRunnable(RefreshTimerTask refreshTask) {
		this.refreshTask = refreshTask;
	}
	
	@Override
	public final void run() {
		refreshTask.manager.bindIcons(refreshTask.manager.getCachedIcons());
	}
}

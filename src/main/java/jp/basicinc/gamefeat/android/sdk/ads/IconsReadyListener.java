/*
 * After the ad request that initialize makes for an existing uuid, binds cached icons only when
 * the useIcon preference and autoRefresh are both true; on failure nothing happens and the refresh
 * cycle does not start.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.SharedPreferences;

/**
 * 広告のリクエストに対するレスポンスのリスナークラスです。
 * 広告のリクエストの終了後、キャッシュ済みの広告をGameFeatIconViewにバインドします。 
 */
final class IconsReadyListener implements AdListener {

	final AdManager manager;
	
	/** コンストラクタ */
	IconsReadyListener(AdManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onSuccess() {
		SharedPreferences prefs = manager.getPrefs();
		boolean useIcon = prefs.getBoolean("useIcon", false);
					
		if (useIcon && manager.autoRefresh)
			manager.bindIcons(manager.getCachedIcons());
	}
	
	@Override
	public final void onFailure() {
	}
}

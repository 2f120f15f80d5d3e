/*
 * Runs when uuid registration succeeds and binds cached icons if the useIcon preference and
 * autoRefresh are both true, which starts the refresh cycle; failure leaves it stopped.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.SharedPreferences;

/**
 * UUID登録時のリスナークラスです。
 * アイコン広告が有効で自動更新が有効な場合、キャッシュ済みの広告をGameFeatIconViewにバインドします。  
 */
final class UuidListener implements AdListener {

	final UuidTask task;
	
	/** コンストラクタ */
	UuidListener(UuidTask task) {
		this.task = task;
	}
	
	@Override
	public final void onSuccess() {
		SharedPreferences prefs = task.manager.getPrefs();
		boolean useIcon = prefs.getBoolean("useIcon", false);
		
		if (useIcon && task.manager.autoRefresh)
			task.manager.bindIcons(task.manager.getCachedIcons());
	}
	
	@Override
	public final void onFailure() {
	}
}

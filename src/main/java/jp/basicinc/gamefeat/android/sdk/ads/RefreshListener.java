/*
 * Follows each request issued by bindIcons and schedules the next refresh on success and failure
 * alike, so a failed request does not stop the cycle while autoRefresh is true.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

/**
 * 広告のリクエストに対するレスポンスのリスナークラスです。
 * 自動更新が有効な場合、リクエストの成功・失敗時に更新タイマーを再起動します。
 */
final class RefreshListener implements AdListener {

	final AdManager manager;
	
	/** コンストラクタ */
	RefreshListener(AdManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onSuccess() {
		if (manager.autoRefresh)
			manager.restartTimer();
	}

	@Override
	public final void onFailure() {
		if (manager.autoRefresh)
			manager.restartTimer();
	}
}

/*
 * Holds the manager but does nothing in any callback, so click report results are discarded.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

/**
 * クリック報告用の、何も処理を行わないコールバックです。
 */
final class NoOpCallback implements ResponseCallback {

	final AdManager manager;
	
	/** コンストラクタ */
	NoOpCallback(AdManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onStart() {}

	@Override
	public final void onResponse(String results) {}

	@Override
	public final void onCancel() {}
	
	@Override
	public final void onError() {}
}

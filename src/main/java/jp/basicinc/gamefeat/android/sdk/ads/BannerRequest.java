/*
 * Adapts ApiRequest to a BannerListener: a received body goes to onReceive and a failed request
 * goes to onFailure, while start and cancel are ignored.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

/**
 * バナー広告のリクエストです。結果をBannerListenerに渡します。
 */
final class BannerRequest extends ApiRequest {

	/** コンストラクタ */
	BannerRequest(final BannerListener listener) {
		super(new ResponseCallback() {
			@Override
			public void onStart() {}

			@Override
			public void onResponse(String results) {
				listener.onReceive(results);
			}

			@Override
			public void onCancel() {}

			@Override
			public void onError() {
				listener.onFailure();
			}
		});
	}
}

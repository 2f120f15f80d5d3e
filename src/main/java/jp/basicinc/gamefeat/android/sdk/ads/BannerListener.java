package jp.basicinc.gamefeat.android.sdk.ads;

import java.util.EventListener;

/**
 * バナー広告のリクエスト結果を受け取るリスナーです。
 */
public interface BannerListener extends EventListener
{
	/** バナー広告のレスポンスを受け取ります。 */
	void onReceive(String contents);

	/** リクエストが失敗した際に呼び出されます。 */
	void onFailure();
}

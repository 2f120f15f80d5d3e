package jp.basicinc.gamefeat.android.sdk.ads;

import java.util.EventListener;

/**
 * 広告のリクエストに対するレスポンスを受け取るリスナーです。
 * <p>
 * 各種イベントをフックする場合、このインターフェースを実装することでイベントを受け取ることが出来ます。
 * </p>
 */
public interface AdListener extends EventListener
{
	/** リクエストの実行が成功した際に呼び出されます。 */
	void onSuccess();
	
	/** リクエストが失敗した際に呼び出されます。 */
	void onFailure();
}

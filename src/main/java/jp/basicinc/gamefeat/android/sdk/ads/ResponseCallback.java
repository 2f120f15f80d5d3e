package jp.basicinc.gamefeat.android.sdk.ads;

/**
 * ApiRequestの結果を受け取るコールバックです。
 */
interface ResponseCallback {
	/** リクエストの開始前に呼び出されます。 */
	void onStart();

	/** レスポンスの本文を受け取ります。 */
	void onResponse(String results);

	/** リクエストがキャンセルされた際に呼び出されます。 */
	void onCancel();

	/** リクエストが失敗した際に呼び出されます。 */
	void onError();
}

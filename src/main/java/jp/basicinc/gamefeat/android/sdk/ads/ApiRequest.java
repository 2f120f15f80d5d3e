/*
 * Runs one HTTP GET off the main thread and reports back through a ResponseCallback. onStart is
 * called before the request; afterwards onResponse gets the UTF-8 body, or onError is called when
 * doInBackground returns null. onCancel is called instead if the task is cancelled. A non-200
 * status or any exception during the request yields that null.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APIへのGETリクエストをバックグラウンドで実行し、結果をコールバックに渡すAsyncTaskです。
 * execute(url) または execute(url, userAgent) で実行します。
 */
public class ApiRequest extends AsyncTask<String, Void, String> {

	private final ResponseCallback callback;

	/** コンストラクタ */
	ApiRequest(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final void onPreExecute() {
		callback.onStart();
	}

	/** 本文を返します。失敗した場合はnullを返します。 */
	@Override
	protected final String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			if (params.length > 1 && params[1] != null) {
				connection.setRequestProperty("User-Agent", params[1]);
			}
			// A non-200 status is thrown so it follows the same logging and null-return path as a
			// network failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("status " + connection.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("GameFeatSDK", "request failed: " + e);
			return null;
		} finally {
			// Runs on success and on failure alike, so the connection is released even after the
			// status throw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		if (result != null) {
			callback.onResponse(result);
		} else {
			callback.onError();
		}
	}

	@Override
	protected final void onCancelled() {
		callback.onCancel();
	}
}

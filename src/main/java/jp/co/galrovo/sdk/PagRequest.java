/*
 * Asks the server for a game launch URL, then carries the final URL and parameters to PagActivity
 * as a Serializable extra. requestGameUrl checks the params, encodes them into a query for the
 * TEST or PRODUCT endpoint and calls fetchWithRetry. fetchWithRetry starts a FetchTask and waits
 * for it. The task writes the body into the shared volatile response field, which fetchWithRetry
 * then reads. buildQueryString turns the remaining params into a suffix for the launch URL.
 */
package jp.co.galrovo.sdk;

import android.util.Log;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.galrovo.sdk.a.FetchTask;

/**
 * ゲーム開始リクエストを処理するデータクラス
 * 
 */
public final class PagRequest implements Serializable {
	
	/**
	 * Written by FetchTask on its background thread and read here, hence volatile; an empty string
	 * means no body has arrived yet.
	 */
	public volatile String response = "";
	private String url;
	private HashMap params;
	/**
	 * Counts retries within one fetchWithRetry chain and is reset to 0 when the chain ends.
	 */
	private int retryCount = 0;
	
	// 3秒待って応答が無ければ最大5回まで再取得する
	private String fetchWithRetry(String url) {
		String result = "";
		
		try {
			// Waits at most 3 seconds; a timeout or any other failure is swallowed, and success is
			// judged only by response.
			new FetchTask(this, url).execute().get(3, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
		
		// Allows 5 retries after the first attempt, so at most 6 fetches and about 18 seconds of
		// waiting. The result is "" if none filled response. A task that timed out can still
		// finish later, and its write can satisfy a later check.
		if (retryCount < 5 && response.equals("")) {
			retryCount += 1;
			result = fetchWithRetry(url);
		} else {
			result = response;
			retryCount = 0;
		}
		
		return result;
	}

	/**
	 * ゲーム起動URLを取得する
	 */
	public final String getUrl() {
		return url;
	}
	
	/**
	 * 表示するゲームのリクエストURLを獲得する
	 */
	public final String requestGameUrl(HashMap params, String server) {
		String result = "";
		
		String mediaName = (String) params.get("media_name");
		String key = (String) params.get("key");
		String uid = (String) params.get("point_uid");
		// Without non-empty media_name, key and point_uid, no request is made and "" is returned.
		if (mediaName != null && !mediaName.equals("") &&
				key != null && !key.equals("") &&
				uid != null && !uid.equals("")) {
			boolean containsAdScreen = false;
			String adScreen = (String) params.get("ad_screen");
			if (adScreen != null && !adScreen.equals("")){
				containsAdScreen = true;
			}

			String url = "";
			// For any other server value the URL starts empty and only the query string is
			// appended.
			if (server.equals("TEST")) {
				url = "https://test.service.example/sdk/url_get.php";
			} else if (server.equals("PRODUCT")) {
				url = "https://www.service.example/sdk/url_get.php";
			}
			
			try {
				url += "?media_name=" + URLEncoder.encode(mediaName, "UTF-8");
				url += "&key=" + URLEncoder.encode(key, "UTF-8");
				url += "&point_uid=" + URLEncoder.encode(uid, "UTF-8");
				if (containsAdScreen){
					url += "&ad_screen=" + URLEncoder.encode(adScreen, "UTF-8");
				}
			} catch (Exception e) {
				// After an encoding failure the partly built URL is still fetched below.
				Log.e("PAG_LIB", "Error occured when encoding url");
			}
			
			result = fetchWithRetry(url);
		}

		return result;
	}
	
	/**
	 * クエリーストリングを組み立てる
	 * 
	 * @return クエリストリング
	 */
	public final String buildQueryString() {
		String query = "";
		try {
			if (params != null) {
				for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					// Skips the three keys already sent in requestGameUrl and appends every other
					// entry as "&name=value". Example: {"key":"k","ad_screen":"top"} gives
					// "&ad_screen=top". Order follows HashMap iteration.
					if (((String) entry.getKey()).equals("media_name") ||
						((String) entry.getKey()).equals("point_uid") ||
						((String) entry.getKey()).equals("key")) {
						continue;
					}
					query += "&" + ((String) entry.getKey()) + "="
							+ URLEncoder.encode((String) entry.getValue(), "UTF-8");
				}
			}
		} catch (Exception e) {
			// An entry that fails to encode ends the loop, and the query built so far is returned.
			Log.e("PAG_LIB", "Error occured when encoding url");
		}
		return query;
	}

	/**
	 * ゲーム起動URLを保持する
	 * @param url ゲーム起動URL
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * ゲーム起動パラメータを保持する
	 * @param params ゲーム起動パラメータ
	 */
	public final void setParams(HashMap params) {
		this.params = params;
	}
}

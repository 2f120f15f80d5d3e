/*
 * Entry point for launching a game. It fills in point_uid from the device when it is missing and
 * asks PagRequest for the game URL. It then appends the remaining parameters and starts
 * PagActivity with a new PagRequest carrying the combined URL. It returns false when the fetched
 * URL is unusable or any exception occurs.
 */
package jp.co.galrovo.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import jp.co.galrovo.sdk.a.DeviceIdHelper;

/**
 * PagSDKのゲーム開始クラス
 */
public final class PagStarter {

	/**
	 * PagSDKからゲームを開始する。<br/>
	 * 内部でゲーム用のURLをカスタマイズし、SDKのActivityからゲームを起動する。<br/>
	 * 
	 * @param context
	 *            呼び出し元のContext
	 * @param params
	 *            ゲーム起動用のパラメータ
	 * @param environment
	 *            サーバーの環境（TEST/PRODUCT）
	 * @return 成功したらtrue、失敗したらfalse
	 */
	public static boolean startPag(Context context, HashMap params, String environment) {
		boolean result = false;
		try {
			PagRequest request = new PagRequest();
			String uid = (String) params.get("point_uid");
			if(uid == null || uid.equals("")){
				// Writes into the caller's map, so the generated id remains there afterwards.
				params.put("point_uid", DeviceIdHelper.getDeviceId(context));
			}

			// ゲームURLを取得する。リクエストに失敗もしくはURLの値が正しくない場合はゲームを開始せずfalseを返す
			String gameUrl = request.requestGameUrl(params, environment);
			String url = "";
			// Requires only that the body contains "http" somewhere.
			if (gameUrl == null || gameUrl.equals("") || !gameUrl.contains("http")) {
				Log.i("startPag", "gameUrl error");
				return false;
			} else {
				request.setParams(params);
				request.setUrl(gameUrl);
				url = request.getUrl();
				String queryString = request.buildQueryString();
				url += queryString;
			}

			Intent intent = new Intent(context, PagActivity.class);
			intent.setAction(Intent.ACTION_VIEW);

			// Set request 
			PagRequest pagRequest = new PagRequest();
			pagRequest.setParams(params);
			pagRequest.setUrl(url);
			intent.putExtra("PagData", pagRequest);

			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
			// Any exception, including one from startActivity, is reported as false.
			result = false;
		}

		return result;
	}
}

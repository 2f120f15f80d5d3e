/*
 * Handles the reply to uuid registration, whose body must be a JSON object holding "Customs",
 * "Icons", "Popups" and "Imp". Each section is cached as a string preference for later requests
 * and icon binding. On success, iconsJson and jsonUpdatedAt are updated and the listener's
 * onSuccess runs. A parse failure or request error calls onFailure, while cancellation calls
 * neither.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.SharedPreferences;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UUIDの情報登録リクエストの結果を処理するクラスです。
 * リクエストのコールバックとして受け取り、取得したJSONを解析して保存します。
 */
final class ReportUuidCallback implements ResponseCallback {

	private final AdListener listener;
	final AdManager manager;
	
	/** コンストラクタ */
	ReportUuidCallback(AdManager manager, AdListener listener) {
		this.manager = manager;
		this.listener = listener;
	}
	
	@Override
	public final void onStart() {
	}
	
	@Override
	public final void onResponse(String contents) {
		try {
			// All four keys must be present or nothing is cached and the listener is told of a failure.
			JSONObject obj = new JSONObject(contents);
			JSONArray customs = obj.getJSONArray("Customs");
	    	JSONArray icons = obj.getJSONArray("Icons");
	    	JSONObject popups = obj.getJSONObject("Popups");
	    	JSONObject imp = obj.getJSONObject("Imp");
	    	
	    	SharedPreferences prefs = manager.getPrefs();
			prefs.edit().putString("json_customs", customs.toString()).commit();
			prefs.edit().putString("json_icons", icons.toString()).commit();
		    prefs.edit().putString("json_popups", popups.toString()).commit();
			prefs.edit().putString("json_imp", imp.toString()).commit();

			// Set only after all four sections are written, so it marks the last fully cached
			// reply.
			manager.jsonUpdatedAt = Calendar.getInstance();
			manager.iconsJson = icons;
		
		} catch (JSONException je) {
			listener.onFailure();
			return;
		}
	
		// Called outside the try, so an exception thrown by the listener is not reported as
		// onFailure.
		listener.onSuccess();
	}	
	
	@Override
	public final void onCancel() {
	}
		
	@Override
	public final void onError() {
		listener.onFailure();
	}
}

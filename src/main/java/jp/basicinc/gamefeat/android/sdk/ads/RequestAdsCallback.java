/*
 * Handles the reply to requestAds and caches its four sections under json_customs, json_icons,
 * json_popups and json_imp; the last one supplies impression values to the next requestAds. The
 * listener decides what follows: IconsReadyListener binds icons and RefreshListener restarts the
 * timer. An HTTP error maps to onFailure, and cancellation to no call.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.SharedPreferences;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告のリクエスト結果クラスです。
 * リクエストのコールバックとして受け取り、取得したJSONを解析して保存します。
 */
final class RequestAdsCallback implements ResponseCallback {

	private final AdListener listener;
	final AdManager manager;
	
	/** コンストラクタ */
	RequestAdsCallback(AdManager manager, AdListener listener) {
		this.manager = manager;
		this.listener = listener;
	}	
	
	@Override
	public final void onStart() {
	}

	@Override
	public final void onResponse(String contents) {
	    try {				
	    	// A response missing any of the four keys throws before anything is stored, so the
	    	// cache is left unchanged and the listener is told of a failure.
	    	JSONObject obj = new JSONObject(contents);
	    	JSONArray customs = obj.getJSONArray("Customs");
	    	JSONArray icons = obj.getJSONArray("Icons");
	    	JSONObject popups = obj.getJSONObject("Popups");
	    	JSONObject imp = obj.getJSONObject("Imp");
			
	    	SharedPreferences prefs = manager.getPrefs();
	    	prefs .edit().putString("json_customs", customs.toString()).commit();
			prefs .edit().putString("json_icons", icons.toString()).commit();		
			prefs .edit().putString("json_popups", popups.toString()).commit();
			prefs .edit().putString("json_imp", imp.toString()).commit();
			
			manager.jsonUpdatedAt = Calendar.getInstance();
			// Updated only after the preferences are written, together with the update time.
			manager.iconsJson = icons;
						
	    } catch (JSONException je) {
	    	listener.onFailure();
	    	return;
	    }

	    // Called outside the try, so an exception thrown by the listener is not turned into an
	    // onFailure call.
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

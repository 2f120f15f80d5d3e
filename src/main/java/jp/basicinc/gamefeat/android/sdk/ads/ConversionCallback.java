/*
 * Settles a pending conversion once its report request ends. A response removes the pid's entry
 * from the "cpi" store. An error on a first attempt (cvTime 0) stores the current time as cv_time
 * so that resendConversions will retry it.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * コンバージョン情報の報告結果を処理するクラスです。 
 */
final class ConversionCallback implements ResponseCallback {

	final AdManager manager;
	
	private final String pid;
	private final long cvTime;
	
	/** コンストラクタ */
	ConversionCallback(AdManager manager, String pid, long cvTime) {
		this.manager = manager;
		this.pid = pid;
		this.cvTime = cvTime;
	}
	
	@Override
	public final void onStart() {}

	@Override
	public final void onResponse(String results) {
		
		try {
			
			JSONObject json = manager.loadConversions();
			if (json == null) json = new JSONObject(); 
			
			json.remove(pid);
			SharedPreferences prefs = manager.getPrefs();
			SharedPreferences.Editor json_editor = prefs.edit();
			json_editor.putString("cpi", json.toString());
			json_editor.commit();
		
		} catch (Exception e) { }
		
	}

	@Override
	public final void onCancel() {}
	
	@Override
	public final void onError() {
		
		try {
			
			JSONObject json = manager.loadConversions();
			if (json == null) json = new JSONObject(); 
			
			JSONObject j = json.getJSONObject(pid);
			
			// A failed resend keeps its original time; a missing entry makes getJSONObject throw
			// and nothing changes.
			if (cvTime == 0) {
				j.put("cv_time", System.currentTimeMillis());
				json.remove(pid);
				json.put(pid, j);
				SharedPreferences prefs = manager.getPrefs();
				SharedPreferences.Editor json_editor = prefs.edit();
				json_editor.putString("cpi", json.toString());
				json_editor.commit();
			}
			
		} catch (Exception e) { }
	}
}

/*
 * Gets a device id off the main thread and then registers it. doInBackground uses the advertising
 * id, or a random UUID when that lookup throws, with dashes removed. onPostExecute runs on the UI
 * thread: it stores the id as "uuid" and sends it with the feature flags, site version and stored
 * button id to the registration endpoint. The reply passes through ReportUuidCallback to
 * UuidListener.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.UUID;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 端末のUUIDを取得するためのAsyncTask。
 */
final class UuidTask extends AsyncTask<Void, Void, String> {

	final AdManager manager;
	
	/** コンストラクタ */
	UuidTask(AdManager manager) {
		super();
		this.manager = manager;
	}
	
	private String generateUuid() {
		String id;
		try {
			id = AdvertisingIdClient.getAdvertisingIdInfo(manager.context).getId().toString().replace("-", "");
			
		} catch (Exception e) {
			// A random UUID's 36-character text loses its four dashes, leaving 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
		}
		return id;
	}
	
	@Override
	protected final String doInBackground(Void... params) {
		return generateUuid();
	}

	@Override
	protected final void onPostExecute(String result) {
    	// Set before the preference write so that this manager's next URLs carry the new id at
    	// once.
    	manager.uuid = result;
    	
		SharedPreferences.Editor editor_uuid = manager.getPrefs().edit();
		editor_uuid.putString("uuid", manager.uuid);
		editor_uuid.commit();					
		
		// UUIDをサーバーへ登録する
		final SharedPreferences prefs = manager.getPrefs();
		final Integer useCustom = prefs.getBoolean("useCustom", false) ? 1 : 0;
		final Integer useIcon = prefs.getBoolean("useIcon", false) ? 1 : 0;
		final Integer usePopup = prefs.getBoolean("usePopup", false) ? 1 : 0;
		
		final ApiRequest request = new ApiRequest(new ReportUuidCallback(manager, new UuidListener(this)));	
		
		// Read with an empty default, so the parameter is sent empty when no button id was stored.
		final String gfButtonId = manager.getPrefs().getString("json_gf_button_id", "");
		
		final String url = "https://www.gamefeat.net/api/v1/reportUUID.json" +
				"?uuid=" + manager.uuid + "&site_id=" + manager.siteId + "&useCustom=" + useCustom + "&useIcon=" + useIcon 
				+ "&usePopup=" + usePopup + "&site_ver=" + manager.siteVersion + "&btn_id=" + gfButtonId;
		
		request.execute(url, manager.getUserAgent());		
	}	
}

/*
 * Returns an identifier for the device by trying sources in order and returning the first usable
 * one: the telephony device id, then the build serial, then the Wi-Fi MAC address, and finally the
 * ANDROID_ID setting. Exceptions from the first three sources are swallowed and the next one is
 * tried.
 */
package jp.co.galrovo.sdk.a;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

public final class DeviceIdHelper {

	public static String getDeviceId(Context context) {
		String deviceId = null;
		
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId != null && !deviceId.equals("")) {
				return deviceId;
			}
		} catch (Exception e) {
		}
		
		try {
			deviceId = Build.SERIAL;
			// Build.UNKNOWN is rejected along with null and empty.
			if (deviceId != null && !deviceId.equals("") && !deviceId.equals(Build.UNKNOWN)) {
				return deviceId;
			}
		} catch (Exception e) {
		}
		
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			deviceId = wi.getMacAddress();
			// That exact address is rejected like null and empty values.
			if (deviceId != null && !deviceId.equals("") && !deviceId.equals("02:00:00:00:00:00")) {
				return deviceId;
			}
		} catch (Exception e) {
		}
		
		// Returned without any check, so it may be null or empty.
		deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);		
		return deviceId;
	}
}

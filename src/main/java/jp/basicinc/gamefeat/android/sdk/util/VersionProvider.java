/*
 * Reads the host app's versionName from PackageManager. A null name or any exception, such as a
 * missing package, yields an empty string instead.
 */
package jp.basicinc.gamefeat.android.sdk.util;

import android.content.Context;

/**
 * ホストアプリのバージョンを取得するクラスです。
 */
public final class VersionProvider {

	/** ホストアプリのversionName、取得できない場合は空文字を返します。 */
	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version != null ? version : "";
		} catch (Exception e) {
			return "";
		}
	}
}

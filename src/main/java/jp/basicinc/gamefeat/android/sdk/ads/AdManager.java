/*
 * Keeps process-wide state for ad requests, icon binding and conversion tracking, and stores it in
 * one private SharedPreferences file per host package. initialize reads the site id from manifest
 * metadata and builds a user-agent string. When the device is online it either gets a uuid through
 * UuidTask or requests ads directly. The response callbacks cache the ad JSON, and bindIcons then
 * fills the registered icon views from that cache and issues a follow-up request; its
 * RefreshListener restarts a timer, so while autoRefresh is set the cycle repeats. Clicks parsed
 * from URLs store pending conversions under "cpi", which reportConversionsFor and
 * resendConversions send and ConversionCallback settles. context must be set (getInstance,
 * attachContext or initialize) before anything touches preferences.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.basicinc.gamefeat.android.sdk.config.ApiEndpoint;
import jp.basicinc.gamefeat.android.sdk.util.VersionProvider;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppActivity;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告の管理を行うマネージャクラスです。
 */
public final class AdManager
{
	/**
	 * Shared instance, set by the first constructor call or by getInstance and never replaced, so
	 * later `new AdManager()` objects are separate from what getInstance returns.
	 */
	private static AdManager instance;
    private static int instanceCount = 1;
	/**
	 * Read by getPrefs and loadSiteId; while null, getPrefs throws NullPointerException.
	 */
	Context context;

	public String siteVersion;
	String siteId;
	/**
	 * Cached copy of the "uuid" preference, reloaded by requestAds, hasUuid and initialize and set
	 * by UuidTask; it is concatenated into every request URL.
	 */
	public String uuid;

	/**
	 * Endpoint whose getUrl() is the base of getButtonUrl.
	 */
	private ApiEndpoint buttonType = ApiEndpoint.DEFAULT;
	/**
	 * Built by initialize and persisted under "useragent"; requests send getUserAgent(), which
	 * reads the persisted value rather than this field.
	 */
	public String userAgent = "";

	public ApiRequest request = null;


	private boolean started = false;

	private List pendingList = null;
	private Calendar lastCheck = null;

	JSONArray iconsJson = null;
	Calendar jsonUpdatedAt = null;

	Handler handler;
	private Timer refreshTimer;
	private TimerTask refreshTimerTask;
	/**
	 * Delay restartTimer gives the Timer, converted to milliseconds: 30 gives 30 * 1000 = 30000
	 * ms.
	 */
	private int refreshIntervalSec = 30;
	/**
	 * Stays -1 until selectIcon runs, and indexOf also yields -1 for a view that was never added.
	 */
	private int selectedIndex = -1;
	/**
	 * Applied to every icon view on each bindIcons pass.
	 */
	private Boolean popupEnabled = true;

	/**
	 * Set only by addIconView; the listeners rebind icons or restart the timer only while it is
	 * true.
	 */
	Boolean autoRefresh = false;
	/**
	 * Registration order matters: bindIcons pairs the i-th view with the i-th result, and the list
	 * size is sent as count.
	 */
	private List<GameFeatIconView> iconViews;
	/**
	 * False until restartTimer first runs; bindIcons asks for "Popups" impressions while false and
	 * "Icons" afterwards.
	 */
	private Boolean refreshing = false;
	private Boolean initialized = false;
	/**
	 * Makes the first requestAds of this instance send isFirstRequest=1 and every later one 0.
	 */
	private Boolean firstRequest = true;

    /**
     * Base URL for reportClick, switched by setReportUrlType.
     */
    private String reportUrl = "https://www.gamefeat.net/api/v1/reportClick/";

	/** コンストラクタ */
	public AdManager(){
		// Only the first AdManager ever constructed becomes the shared instance.
		if (instance == null) {
			instance = this;
		}

		this.iconViews = new ArrayList<GameFeatIconView>();
	}

	/** 唯一のインスタンスを取得 */
	public static AdManager getInstance(Context context) {
		// Context is stored only when the instance is created, so a later call with a different
		// Context does not replace it; attachContext does that.
		if (instance == null) {
			instance = new AdManager();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * GameFeatAppActivityを起動します。
	 * 
	 * @param context Application Context
	 * 
	 */
	public static void startActivityWithButton(Context context, String btnId) {
		// The button id reaches GameFeatAppActivity as the "btnID" extra.
		final Intent intent = new Intent(context, GameFeatAppActivity.class);
		intent.putExtra("btnID", btnId);
		context.startActivity(intent);
	}

	/**
	 * Stores or replaces the pending conversion for pid under "cpi": ad_id, an expiry 86400000 ms
	 * (24 h) ahead, and cv_time 0, which marks an entry not yet reported and failed. Any exception
	 * drops the save silently.
	 */
	private void saveConversion(String pid, String adKey) {

        JSONObject json = loadConversions();
        if (json == null) json = new JSONObject();

        try {
            if (json.has(pid)) {
                json.remove(pid);
            }

            JSONObject val = new JSONObject();
            val.put("ad_id", adKey);
            // 有効期限は1日後
            val.put("expire", System.currentTimeMillis() + 86400000L);
            val.put("cv_time", 0);
            json.put(pid, val);

            SharedPreferences prefs = getPrefs();
            SharedPreferences.Editor json_editor = prefs.edit();
            json_editor.putString("cpi", json.toString());
            json_editor.commit();

        } catch(Exception e){}
	}

	/**
	 * Chooses the report endpoint by the ad key's prefix and strips that prefix, e.g. "ad_icon_42"
	 * goes to reportIconCv with ad_id=42; keys without a known prefix go to reportCv unchanged.
	 * cvTime 0 becomes the current time in the URL, but the callback receives the original value
	 * so it can tell a first attempt.
	 */
	private void reportConversion(final String pid, final String adKey, final long cvTime) {

		ApiRequest request = new ApiRequest(new ConversionCallback(this, pid, cvTime));

        long time = cvTime;

        if (time == 0) {
            time = System.currentTimeMillis();
        }

        String url;
        if (adKey.startsWith("ad_popup_")) {
            String popupAdKey = adKey.replace("ad_popup_", "");
            url = "https://www.gamefeat.net/api/v1/reportPopupCv/?pid=" + pid + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + popupAdKey + "&cv_time=" + time;

        } else if(adKey.startsWith("ad_icon_")){
            String iconAdKey = adKey.replace("ad_icon_", "");
            url = "https://www.gamefeat.net/api/v1/reportIconCv/?pid=" + pid + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + iconAdKey + "&cv_time=" + time;

        } else if(adKey.startsWith("ad_url_")){
            String iconAdKey = adKey.replace("ad_url_", "");
            url = "https://www.gamefeat.net/api/v1/reportUrlCv/?pid=" + pid + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + iconAdKey + "&cv_time=" + time;

        } else {
            url = "https://www.gamefeat.net/api/v1/reportCv/?pid=" + pid + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + adKey + "&cv_time=" + time;
        }

		request.execute(url);
	}

	/**
	 * Builds the combined ad request from the 0/1 feature flags, the current uuid and site id, and
	 * the impression values cached in "json_imp" for type. RequestAdsCallback caches the reply and
	 * then notifies listener.
	 */
	private void requestAds(String type, AdListener listener) {
		SharedPreferences prefs = getPrefs();
		final Integer useCustom = prefs.getBoolean("useCustom", false) ? 1 : 0;
		final Integer useIcon = prefs.getBoolean("useIcon", false) ? 1 : 0;
		final Integer usePopup = prefs.getBoolean("usePopup", false) ? 1 : 0;

        // count is omitted entirely when no icon views are registered; four views give "&count=4".
        String countParam = "";
        if (iconViews.size() > 0) {
            countParam = "&count=" + iconViews.size();
        }

		// uuid and site id are reloaded so the URL reflects the latest stored values.
		uuid = loadUuid();
		loadSiteId();

		JSONObject imp = loadImpJson();

		String imp_popup = "";
		String imp_icon_popup = "";
		String imp_popup_self = "";
		String imp_icon = "";
		String imp_icon_self = "";
		String imp_custom = "";

		// Each branch reads the section of json_imp named by type; a null or other type leaves all
		// six values empty, and a missing key stops reading there, leaving the remaining values
		// empty.
		try{
			if(type == "Icons"){
				imp_icon = imp.getJSONObject(type).getString("imp_icon");
				imp_icon_self = imp.getJSONObject(type).getString("imp_icon_self");
			}else if(type == "Popups"){
				imp_icon_popup = imp.getJSONObject(type).getString("imp_icon");
				imp_popup_self = imp.getJSONObject(type).getString("imp_popup_self");
				imp_popup = imp.getJSONObject(type).getString("imp_popup");
				imp_icon_self = imp.getJSONObject(type).getString("imp_icon_self");

			}else if(type == "Customs"){
				imp_custom = imp.getString(type);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		// Cleared before the request is sent, so even a failed first request marks all later ones
		// as not first.
		Integer firstReq = firstRequest ? 1 : 0;
		firstRequest = false;

		final String params = String.format("popup=%s&icon_popup=%s&self_popup=%s&icon=%s&self_icon=%s&custom=%s&isFirstRequest=%d",
				imp_popup, imp_icon_popup, imp_popup_self, imp_icon, imp_icon_self, imp_custom, firstReq);

		final String url = "https://www.gamefeat.net/api/v1/requestAdsAll.json?uuid=" + uuid +
                "&site_id=" + siteId +
                "&useCustom=" + useCustom + "&useIcon=" + useIcon + "&usePopup=" + usePopup + countParam +
                "&" + params;

		ApiRequest request = new ApiRequest(new RequestAdsCallback(this, listener));
		request.execute(url, getUserAgent());
	}

	/**
	 * Sends the click to reportUrl with the clicked ad's identifiers; NoOpCallback discards the
	 * reply.
	 */
	private void reportClick(AdClickInfo c) {
		final ApiRequest req = new ApiRequest(new NoOpCallback(this));
		final String pid = c.getPid();
		final String adId = c.getAdId();
		final String designId = c.getDesignId();
		final String btnId = c.getBtnId();

		String url = reportUrl + "?pid=" + pid + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + adId + "&design_id=" + designId + "&btn_id=" + btnId;
		req.execute(url);
	}

	/** バナー広告をリクエストします。 */
	public static void requestBanner(BannerListener listener, String url) {
		BannerRequest r = new BannerRequest(listener);
		r.execute(url);
	}

	/** マーケットアプリか外部ブラウザで指定したリンクを開きます。 */
	public static void goUrl(Context context, String url) {
		final Uri link = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, link);

		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 指定したURLが有償広告などの外部へのリンクかどうかを判定します。 */
	public static boolean isExternalUrl(String url) {
		return url.indexOf("gamefeat://") != 0;
	}

	/** 指定したURLのクエリパラメータからリダイレクトURLを取得します。*/
	public static String extractUrlParam(String url) {
		// Returns the first "url" query parameter after a further URLDecoder pass, or an empty
		// string when it is absent or parsing fails.
		String redirectUrl = "";

		try {
			final URI uri = new URI(url);
			final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");

			for (NameValuePair p : params) {
				if (p.getName().compareTo("url") == 0) {
					redirectUrl = URLDecoder.decode(p.getValue(), "utf-8");
					break;
				}
			}
		}
		catch (Exception e) {
		}

		return redirectUrl;
	}

	/** 何もしないメソッド */
	public static void doNothing() {
	}

	/** GameFeatAppActivityを起動します。 */
	public static void startAppActivity(Context context) {
		context.startActivity(new Intent(context, GameFeatAppActivity.class));
	}

	final String getUserAgent() {
		SharedPreferences prefs = getPrefs();
		// Falls back to the built default, without SIM fields, when initialize has not stored one.
		return prefs.getString("useragent", buildDefaultUserAgent());
	}

	private static String buildDefaultUserAgent() {
		return "Andorid; GameFeatSDK" + "; " + Build.MODEL + "; API LEVEL " + Build.VERSION.SDK_INT + "; ";
	}

	private String loadUuid() {
		SharedPreferences prefs = getPrefs();
		return prefs.getString("uuid", "");
	}

	/**
	 * Yields an empty object when nothing is cached or the cache does not parse.
	 */
	private JSONObject loadImpJson() {
		// キャッシュ済みのJSONデータをロード
		JSONObject imp = new JSONObject();
		try {
			SharedPreferences prefs = getPrefs();
			imp = new JSONObject(prefs.getString("json_imp", ""));
		} catch(JSONException e) {}

		return imp;
	}

	/**
	 * Returns null rather than an empty object when "cpi" is missing or unparsable, so every
	 * caller substitutes an empty object.
	 */
	final JSONObject loadConversions() {
		// キャッシュ済みのJSONデータをロード
		JSONObject json = null;
		try {
			SharedPreferences prefs = getPrefs();

			json = new JSONObject(prefs.getString("cpi", ""));
		} catch(Exception e) {}

		return json;
	}

	final SharedPreferences getPrefs() {
		// All cached JSON, flags, uuid and conversions share this single per-package file.
		return context.getSharedPreferences("gamefeat_sdk_" + context.getPackageName(), Context.MODE_PRIVATE);
	}


	/** オーバーレイをリクエストする */
	public final String getOverlayUrl(int w,int h) {
		// The timestamp makes each overlay URL distinct.
		final String time = String.valueOf(System.currentTimeMillis());
		String overLayUrl = "https://www.gamefeat.net/api/v1/requestOverlay" + "?uuid=" + uuid + "&site_id=" + siteId + "&w=" + w + "&h=" + h + "&time=" + time;

		return overLayUrl;
	}

	/** GameFeat広告表示ボタンをクリックしたときのURLをリクエストします。 */
	public final String getButtonUrl(String gamefeatBtnId){
		// Fields are concatenated as they stand, so an unset siteVersion appears as "null".
		final String url = this.buttonType.getUrl() + "?uuid=" + uuid + "&site_id=" + siteId + "&site_ver=" + siteVersion +
                "&btn_id=" + gamefeatBtnId + "&sdk_ver=" + "3.3.0" ;

		return url;
	}

	/** Google Playを起動します。 */
	public final void openMarket(Context context, AdClickInfo clickInfo) {
		// The click is reported before navigation; any exception, such as a null pid, ends the
		// method silently.
		try {
			// 課金情報をリポート
			reportClick(clickInfo);

			// PlayStoreへ遷移させる処理
			final String trackingUrl = "market://details?id=" + clickInfo.getPid().toString();
			AdManager.goUrl(context, trackingUrl);

		} catch (Exception e) {}
	}

	/** 指定したURLに遷移し、課金処理をリポートします。 */
	public final void openRedirect(Context context, AdClickInfo clickInfo, String targetUrl) {
		try {
			// 課金情報をリポート
			reportClick(clickInfo);

			// 指定したURLへ遷移させる処理
			AdManager.goUrl(context, targetUrl);
		} catch (Exception e) {}
	}

	/** コンバージョンをトラッキングします。 */
	public final void trackConversion(String pid, String adKey, String type) {
		// type is a prefix, e.g. "ad_icon_" + "42" gives "ad_icon_42", which reportConversion maps
		// back to the icon endpoint.
		String adId = type + adKey;
		saveConversion(pid, adId);
	}

	/** バナー広告をリクエストします。 */
	public final void requestBanner(BannerListener listener) {
		final String url = "https://www.gamefeat.net/api/v1/requestBanner" + "?uuid=" + uuid + "&site_id=" + siteId;
		requestBanner(listener, url);
	}

	/** GameFeatボタンのタイプを設定します。デフォルトタイプを変更する場合はこのメソッドを呼び出します。 */
	public final void setButtonType(ApiEndpoint buttonType) {
		this.buttonType = buttonType;
	}

	/**
	 * ビューコンテナに格納されたアイコンに対しLINの広告結果を代入します。
	 */
	public final void bindIcons(JSONArray results) {

		// Created on the calling thread, which needs a Looper; each bind is posted to run later on
		// that thread.
		final Handler h = new Handler();

		int i = 0;
		// Views beyond the result count are reset and left empty; an entry missing any key is
		// skipped and its view stays reset.
		for (GameFeatIconView iconView : iconViews) {
			iconView.reset();
			iconView.setPopupEnabled(popupEnabled);

			try {
				if (i < results.length()) {
					final String imgUrl = results.getJSONObject(i).getString("app_icon_url");
					final String redirectUrl = results.getJSONObject(i).getString("redirect_url");
					final String appName = results.getJSONObject(i).getString("app_name");
					final String linkType = results.getJSONObject(i).getString("link_type");
					final String packageName = results.getJSONObject(i).getString("package_name");
					final String adKey = results.getJSONObject(i).getString("ad_id");

					h.post(new IconBindRunnable(this, iconView, imgUrl, redirectUrl, linkType, appName, packageName, adKey));
				}
			} catch (Exception e) {}
			i++;
		}

		// Requests the next batch; RefreshListener then restarts the timer, which calls bindIcons
		// again and closes the loop.
		final String type = refreshing ? "Icons" : "Popups";
		requestAds(type, new RefreshListener(this));
	}

	/**
	 * Falls back to the persisted uuid and caches it in the field when found.
	 */
	public final boolean hasUuid() {
		if (uuid == null || uuid.length() == 0) {
			uuid = loadUuid();

			if (uuid == null || uuid.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/** 未送信のコンバージョン情報を再送します。 */
	public final void resendConversions() {
		// Resends only entries with cv_time > 0, which are those whose earlier report failed;
		// expiry is not checked here.
		JSONObject json = loadConversions();
		if (json == null) json = new JSONObject();

		for( Iterator<String> i = json.keys(); i.hasNext(); ) {
			String pid = i.next();

			try {
				JSONObject j = json.getJSONObject(pid);
				long cvTime = j.getLong("cv_time");

				if (cvTime > 0) {
					String adKey = j.getString("ad_id");
					reportConversion(pid, adKey, cvTime);
				}

			} catch (Exception e) {}
		}
	}

	/** Context類(Activityなど)をセットする。 */
	public final void attachContext(Context context) {
		// Also refreshes siteVersion from the new context.
		this.siteVersion = VersionProvider.getVersion(context);
		this.context = context;
	}

	/** Rectバナー広告をリクエストします。 */
	public final void requestRectBanner(BannerListener listener) {
		final String url = "https://www.gamefeat.net/api/v1/requestRectBanner" + "?uuid=" + uuid + "&site_id=" + siteId;
		requestBanner(listener, url);
	}

	/** SiteIdを再ロードします。ロード後の値はAdManager.getInstance(context).siteIdから取得します。 */
	public final void loadSiteId() {
		// Reads manifest meta-data "gamefeat_site_id"; if the key or the meta-data bundle is
		// missing, siteId keeps its previous value.
		try {
			//マニフェストからのサイトID取得
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			this.siteId = appInfo.metaData.get("gamefeat_site_id").toString();
		}catch (Exception e){
			//do nothing
		}
	}

	/** LINを初期化します。 */
	public final void initialize(Context context) {
		attachContext(context);
		this.siteVersion = VersionProvider.getVersion(context);

		SharedPreferences prefs = getPrefs();
		// Flags are reset on every initialize, so a view added by addIconView before initialize
		// loses its useIcon flag.
		prefs .edit().putBoolean("useCustom", false).commit();
		prefs .edit().putBoolean("useIcon", false).commit();
		prefs .edit().putBoolean("usePopup", false).commit();

		this.context = context;
		this.initialized = true;

		try {
			this.loadSiteId();

		} catch (Exception e) {
			e.printStackTrace();
		}

		this.uuid = this.loadUuid();
		this.userAgent = buildDefaultUserAgent();

		try {
			//  UserAgentの取得
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			this.userAgent += "Operator=" + tm.getSimOperator() + "; ";         //SIM Operator info
			this.userAgent += "OperatorName=" + tm.getSimOperatorName() + "; "; //SIM Operator name
			this.userAgent += "PhoneType=" + tm.getPhoneType() + "; "; //Phone Type

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Persisted so getUserAgent returns this richer string for later requests.
		getPrefs().edit().putString("useragent", userAgent).commit();
		// ネットワーク接続を確認

		// UUID未登録であればUUID取得を行い、登録されていれば広告リクエスト
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();

		// Offline devices make no request here and nothing retries.
		if (info != null && info.isConnected()) {
			// Without a uuid, UuidTask generates and registers one and UuidListener binds icons;
			// otherwise requestAds(null) sends empty impression values and IconsReadyListener
			// binds.
			if (!hasUuid()) {
				// 未登録の場合はUUIDをリクエストし、アイコン広告リクエストなどの処理へ進む
				new UuidTask(this).execute();

			} else {
				// 登録済みの場合は広告のリクエストのみを行う
				requestAds(null, new IconsReadyListener(this));
			}
		}
	}

	/**
	 * URLをパラメータから課金情報を取得します。
	 */
	public final AdClickInfo parseGamefeatUrl(String url) {
		String pid = "";
		String adKey = "";
		String designId = "";
		String btnId = "";

		if (url.indexOf("gamefeat://") == 0) {

			try {
				final URI uri = new URI(url);
				final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");

				for (NameValuePair p : params) {
					if (p.getName().compareTo("ad_id") == 0) {
						adKey = p.getValue();

					} else if (p.getName().compareTo("id") == 0) {
						pid = p.getValue();
					} else if (p.getName().compareTo("design_id") == 0) {
						designId = p.getValue();
					} else if (p.getName().compareTo("btn_id") == 0) {
						btnId = p.getValue();
					}
				}

                saveConversion(pid, adKey);

			} catch (Exception e) {

			}
		}

		AdClickInfo result = new AdClickInfo(pid, adKey, designId, btnId);
		return result;
	}

	/**
	 * URLをパースして、必要な情報を取り出すメソッド
	 */
	public final AdClickInfo parseUrl(String url) {
		// Like parseGamefeatUrl but for any scheme; saveConversion runs with whatever values were
		// found.
		String pid = "";
		String adKey = "";
		String designId = "";
		String btnId = "";

		try {
			final URI uri = new URI(url); // 遷移先URL
			final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8"); // 各変数(パラメータ)のリスト

			for (NameValuePair p : params) {
				if (p.getName().compareTo("ad_id") == 0) {
					adKey = p.getValue();      // ad_id

				} else if (p.getName().compareTo("id") == 0) {
					pid = p.getValue();     // pid

				} else if (p.getName().compareTo("design_id") == 0) {
					designId = p.getValue(); // デザインID

				} else if (p.getName().compareTo("btn_id") == 0) {
					btnId = p.getValue();    // ボタンID
				}
			}

			saveConversion(pid, adKey);

		} catch (Exception e) {

		}

		AdClickInfo result = new AdClickInfo(pid, adKey, designId, btnId);
		return result;
	}


	/** キャッシュ済みのアイコン広告結果を取得します。 */
	public final JSONArray getCachedIcons() {
		// キャッシュ済みのJSONデータをロード
		JSONArray result = new JSONArray();
		// Yields an empty array when nothing is cached or the cache does not parse.
		try {
			SharedPreferences prefs = getPrefs();
			result = new JSONArray(prefs.getString("json_icons", ""));
		} catch(JSONException e) {}

		return result;
	}

	/** 選択されたアイコン広告のインデックスを取得します。 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/** アイコン広告のビューを登録し、アイコン広告と自動更新を有効にします。 */
	public final void addIconView(GameFeatIconView iconView) {
		// Also enables the icon flag and auto-refresh, which IconsReadyListener and UuidListener
		// check before binding.
		iconViews.add(iconView);
		getPrefs().edit().putBoolean("useIcon", true).commit();
		autoRefresh = true;
	}

	/** クリックされたアイコン広告のビューの位置を記録します。 */
	final void selectIcon(GameFeatIconView iconView) {
		selectedIndex = iconViews.indexOf(iconView);
	}

	/** 指定したIDに対するコンバージョン情報を送信します。 */
	public final void reportConversionsFor(String targetId) {

		// Sends only the entry keyed by targetId: an unexpired entry is reported with its stored
		// cv_time and an expired one is removed. The object is then written back before any report
		// completes, and ConversionCallback later rewrites "cpi" itself.
		JSONObject json = loadConversions();
		if (json == null) json = new JSONObject();

		for( Iterator<String> i = json.keys(); i.hasNext(); ) {
			String pid = i.next();
			if (!pid.equals(targetId)) continue;

			try {
				JSONObject j = json.getJSONObject(pid);

				long expire = j.getLong("expire");

				if (System.currentTimeMillis() < expire) {
					String adKey = j.getString("ad_id");
					long cvTime = j.getLong("cv_time");
					reportConversion(pid, adKey, cvTime);

				} else {
					i.remove();
				}


			} catch (Exception e) { }
		}

		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor json_editor = prefs.edit();
		json_editor.putString("cpi", json.toString());
		json_editor.commit();
	}

	/** 内部処理、タイマーを再起動して設定された秒数後にアイコンを再読み込みします。 */
	protected final void restartTimer() {
		// Created on the calling thread; RefreshTimerTask posts through it, so the refresh runs
		// there and not on the Timer thread.
		if (this.handler == null) {
			this.handler = new Handler();
		}

		// Any pending refresh and its timer thread are cancelled first, so at most one refresh task
		// and one timer are alive at a time.
		if (refreshTimerTask != null) {
			refreshTimerTask.cancel();
			refreshTimer.cancel();
			refreshTimerTask = null;
		}

		// From now on, bindIcons requests "Icons" impressions.
		this.refreshing = true;
		this.refreshTimer = new Timer(false);
		this.refreshTimerTask = new RefreshTimerTask(this);
		// One-shot schedule; the next one happens only after the refresh's ad request finishes.
		this.refreshTimer.schedule(refreshTimerTask, this.refreshIntervalSec * 1000);
	}

    /** Report URLのタイプを指定します。 */
    public final void setReportUrlType(String reportType) {
        // Any value other than "url" selects the default click endpoint; a null value throws.
        if(reportType.equals("url")){
            this.reportUrl = "https://www.gamefeat.net/api/v1/reportUrlClick/";
        }else{
            this.reportUrl = "https://www.gamefeat.net/api/v1/reportClick/";
        }
    }

    /** SiteIdをセットします。 */
    public final void setSiteId(String siteId) {
        this.siteId = siteId;
    }

}

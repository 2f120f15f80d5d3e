/*
 * Robolectric tests of AdManager against a local StubServer. They cover uuid registration, icon
 * ads with clicks and refresh, offer-wall links, conversion reports and resends, and banners. Each
 * test starts with a new AdManager by clearing its private static instance through reflection, and
 * private timer fields are read the same way. Network work finishes on background threads, so
 * await polls a condition while idling the main looper until the condition holds or about five
 * seconds pass.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppActivity;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private Activity host;
	private AdManager manager;

	@Before
	public void setUp() throws Exception {
		// Clearing the singleton makes getInstance build a new manager for this test's activity
		// instead of reusing one tied to an earlier host.
		field("instance").set(null, null);
		StubServer.start();
		// Failure mode and recorded requests are reset here because an earlier test may leave them
		// changed.
		StubServer.setFailing(false);
		StubServer.clearRequests();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		manager = AdManager.getInstance(host);
	}

	@After
	public void stopTimer() throws Exception {
		// Cancels any refresh timer so its task cannot fire into the next test.
		Timer timer = (Timer) field("refreshTimer").get(manager);
		if (timer != null) timer.cancel();
	}

	private static Field field(String name) throws Exception {
		Field f = AdManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of a 10 ms sleep plus a looper idle, so posted callbacks such as
		// onPostExecute get to run; the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean received(String prefix) {
		// Matches by prefix because the tests pin only the leading part of each path and query.
		return StubServer.requests().stream().anyMatch(r -> r.startsWith(prefix));
	}

	private void initialized() throws Exception {
		manager.initialize(host);
		// Waits until the json_imp preference exists before the test checks anything.
		await(() -> manager.getPrefs().contains("json_imp"));
	}

	private String ids() {
		return "&uuid=" + manager.uuid + "&site_id=1234&";
	}

	@Test
	public void initializeRegistersTheUuidThenRequestsAds() throws Exception {
		initialized();
		assertEquals(32, manager.uuid.length());
		String report = StubServer.requests().get(0);
		assertTrue(report, report.startsWith("/api/v1/reportUUID.json?uuid=" + manager.uuid + "&site_id=1234&"));
		assertTrue(report, report.contains("&site_ver=1.0&"));
		assertEquals(manager.getUserAgent().trim(), StubServer.userAgents().get(0));
		assertTrue(manager.getUserAgent().contains("GameFeatSDK"));
		assertEquals(3, manager.getCachedIcons().length());

		// A second initialize is expected to send only the ads request, without registering the
		// uuid again.
		StubServer.clearRequests();
		manager.initialize(host);
		await(() -> StubServer.requests().size() == 1);
		assertTrue(StubServer.requests().get(0).startsWith("/api/v1/requestAdsAll.json?uuid=" + manager.uuid + "&site_id=1234&"));
	}

	@Test
	public void initializeWithoutANetworkSendsNothing() throws Exception {
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		manager.initialize(host);
		// No await here because nothing should arrive; a fixed wait and an idle give any stray
		// request time to appear.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, StubServer.requests().size());
	}

	@Test
	public void iconAdsShowClickAndRefresh() throws Exception {
		manager.initialize(host);
		LinearLayout layout = new LinearLayout(host);
		GameFeatIconView[] views = { new GameFeatIconView(host), new GameFeatIconView(host) };
		layout.addView(views[0]);
		layout.addView(views[1]);
		host.setContentView(layout);
		// Waits for the second view's image and for the manager's handler before checking names.
		await(() -> ((ImageView) views[1].getChildAt(0)).getDrawable() != null && manager.handler != null);
		assertEquals("Puzzle Town", ((TextView) views[0].getChildAt(1)).getText().toString());
		assertEquals("Sky Racer", ((TextView) views[1].getChildAt(1)).getText().toString());
		// The request is expected to carry count=2, one for each icon view created before it.
		assertTrue(received("/api/v1/requestAdsAll.json?uuid=" + manager.uuid + "&site_id=1234&useCustom=0&useIcon=1&usePopup=0&count=2&"));

		// Each row gives the app name shown in the dialog, the stored ad_id with its prefix, the
		// report path with pid, and the started intent's data.
		String[][] clicks = {
			{ "Sky Racer", "ad_url_102", "reportUrlClick/?pid=com.example.skyracer", "https://www.gamefeat.net/lp/skyracer" },
			{ "Puzzle Town", "ad_icon_101", "reportClick/?pid=com.example.puzzletown", "market://details?id=com.example.puzzletown" } };
		for (int i = 0; i < 2; i++) {
			String[] click = clicks[i];
			// The first click goes through the confirmation dialog; the second turns the popup off
			// and runs the action directly.
			if (i == 0) {
				views[1].performClick();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(shadowOf(dialog).getMessage().toString().contains(click[0]));
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				views[0].setPopupEnabled(false);
				views[0].performClick();
			}
			// views[1] is clicked first and views[0] second, so the selected index is 1 and then
			// 0.
			assertEquals(1 - i, manager.getSelectedIndex());
			String pid = click[2].substring(click[2].indexOf('=') + 1);
			assertEquals(click[1], manager.loadConversions().getJSONObject(pid).getString("ad_id"));
			assertEquals(click[3], shadowOf(host).getNextStartedActivity().getDataString());
			// The reported ad_id is the stored one with its non-digits removed, so ad_url_102
			// becomes 102.
			await(() -> received("/api/v1/" + click[2] + ids() + "ad_id=" + click[1].replaceAll("\\D", "") + "&design_id=&btn_id="));
		}

		TimerTask refresh = (TimerTask) field("refreshTimerTask").get(manager);
		// The refresh is expected between 25 and 30 seconds ahead, which allows for the time the
		// test has already used.
		long delay = refresh.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue(delay > 25000 && delay <= 30000);
		StubServer.clearRequests();
		views[0].reset();
		// Running the task directly skips the wait. The view is reset first, so a non-empty name
		// shows it was bound again.
		refresh.run();
		await(() -> ((TextView) views[0].getChildAt(1)).getText().length() > 0 && received("/api/v1/requestAdsAll.json"));
		// The refresh request is expected to list the ids of the icons already shown.
		assertTrue(StubServer.requests().get(0).contains("&icon=101,102,103&"));
	}

	@Test
	public void offerWallOpensAdsFromItsLinks() throws Exception {
		initialized();
		AdManager.startActivityWithButton(host, "b1");
		Intent started = shadowOf(host).getNextStartedActivity();
		GameFeatAppActivity wall = Robolectric.buildActivity(GameFeatAppActivity.class, started).setup().get();
		WebView web = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(manager.getButtonUrl("b1"), shadowOf(web).getLastLoadedUrl());
		assertTrue(manager.getButtonUrl("b1").startsWith("https://www.gamefeat.net/api/v1/offerWall?uuid=" + manager.uuid + "&site_id=1234&site_ver=1.0&btn_id=b1"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A web link returns false so the WebView loads it; a custom-scheme link returns true
		// because the activity handles it.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://www.gamefeat.net/api/v1/offerWall?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "gamefeat://click?id=com.example.farmdays&ad_id=103"));
		assertEquals("103", manager.loadConversions().getJSONObject("com.example.farmdays").getString("ad_id"));
		assertEquals("market://details?id=com.example.farmdays", shadowOf(wall).getNextStartedActivity().getDataString());
		await(() -> received("/api/v1/reportClick/?pid=com.example.farmdays" + ids() + "ad_id=103&"));

		// With a url parameter, its decoded value opens instead of the market page.
		client.shouldOverrideUrlLoading(web, "gamefeat://click?id=com.example.skyracer&ad_id=102&url=https%3A%2F%2Fwww.gamefeat.net%2Flp%2Fskyracer");
		assertEquals("https://www.gamefeat.net/lp/skyracer", shadowOf(wall).getNextStartedActivity().getDataString());

		shadowOf(web).setCanGoBack(true);
		// With history present, back goes back once and the wall stays open.
		wall.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(wall.isFinishing());
	}

	@Test
	public void conversionsGoToTheirPrefixesEndpoint() throws Exception {
		initialized();
		// Each prefix passed to trackConversion selects its own report endpoint; an empty prefix
		// uses the plain one.
		String[][] cases = { { "ad_icon_", "reportIconCv" }, { "ad_url_", "reportUrlCv" }, { "ad_popup_", "reportPopupCv" }, { "", "reportCv" } };
		for (int i = 0; i < cases.length; i++) {
			String pid = "p" + i;
			manager.trackConversion(pid, "A" + i, cases[i][0]);
			manager.reportConversionsFor(pid);
			// A conversion is removed once its report succeeds, so waiting for it to disappear
			// waits for the report.
			await(() -> !manager.loadConversions().has(pid));
			assertTrue(received("/api/v1/" + cases[i][1] + "/?pid=" + pid + ids() + "ad_id=A" + i + "&cv_time="));
		}
	}

	@Test
	public void expiredConversionsDropAndFailedOnesAreResent() throws Exception {
		initialized();
		// An entry the test expects to count as expired, written straight into the cpi preference.
		JSONObject old = new JSONObject().put("old", new JSONObject().put("ad_id", "ad_icon_9").put("expire", 1L).put("cv_time", 0));
		manager.getPrefs().edit().putString("cpi", old.toString()).commit();
		manager.reportConversionsFor("old");
		// Checked without waiting: the expired entry is expected to be dropped during the call
		// itself, without any request.
		assertFalse(manager.loadConversions().has("old"));

		StubServer.setFailing(true);
		manager.trackConversion("p9", "A9", "ad_icon_");
		manager.reportConversionsFor("p9");
		// While the server fails, the entry is kept and is given a non-zero cv_time.
		await(() -> manager.loadConversions().optJSONObject("p9").optLong("cv_time") > 0);
		long cvTime = manager.loadConversions().getJSONObject("p9").getLong("cv_time");

		StubServer.setFailing(false);
		manager.resendConversions();
		await(() -> !manager.loadConversions().has("p9"));
		// The resend is expected to carry the same cv_time recorded at the failed attempt.
		assertTrue(received("/api/v1/reportIconCv/?pid=p9" + ids() + "ad_id=A9&cv_time=" + cvTime));
		assertFalse(received("/api/v1/reportIconCv/?pid=old"));
	}

	@Test
	public void bannersReachTheListener() throws Exception {
		String[] answer = new String[3];
		BannerListener listener = new BannerListener() {
			@Override
			public void onReceive(String contents) {
				// Rectangle banners are told apart by a width of 300 in their JSON, so each answer
				// lands in its own slot whichever arrives first.
				answer[contents.contains("\"width\":300") ? 1 : 0] = contents;
			}

			@Override
			public void onFailure() {
				answer[2] = "failed";
			}
		};
		manager.requestBanner(listener);
		manager.requestRectBanner(listener);
		await(() -> answer[0] != null && answer[1] != null);
		assertEquals("201", new JSONObject(answer[0]).getString("ad_id"));
		assertEquals("202", new JSONObject(answer[1]).getString("ad_id"));

		StubServer.setFailing(true);
		manager.requestBanner(listener);
		await(() -> answer[2] != null);
	}
}

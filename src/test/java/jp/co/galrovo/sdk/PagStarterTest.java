package jp.co.galrovo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PagStarterTest {

	private Activity app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.setFailing(false);
		app = Robolectric.buildActivity(Activity.class).setup().get();
		StubServer.clearRequests();
	}

	private static HashMap params(String key, String uid) {
		HashMap params = new HashMap();
		params.put("media_name", "henri");
		if (key != null) params.put("key", key);
		if (uid != null) params.put("point_uid", uid);
		params.put("ad_screen", "top");
		return params;
	}

	private PagRequest startedRequest() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PagActivity.class.getName(), intent.getComponent().getClassName());
		return (PagRequest) intent.getSerializableExtra("PagData");
	}

	@Test
	public void startsTheGameOnTheServedUrl() {
		long start = System.nanoTime();
		assertTrue(PagStarter.startPag(app, params("k1", "u1"), "TEST"));
		// the served URL is taken as soon as it arrives, not after a fixed 3 s wait
		assertTrue(System.nanoTime() - start < 3_000_000_000L);

		assertEquals("https://test.service.example/game/henri?key=k1&uid=u1\n&ad_screen=top", startedRequest().getUrl());
		assertEquals(List.of("/sdk/url_get.php?media_name=henri&key=k1&point_uid=u1&ad_screen=top"), StubServer.requests());
	}

	@Test
	public void productAsksTheProductionHost() {
		assertTrue(PagStarter.startPag(app, params("k1", "u1"), "PRODUCT"));

		assertTrue(startedRequest().getUrl().startsWith("https://www.service.example/game/henri?key=k1&uid=u1"));
	}

	@Test
	public void missingUidIsTheAndroidIdWhereSerialAndMacAreHidden() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		HashMap params = params("k1", null);
		assertTrue(PagStarter.startPag(app, params, "TEST"));

		assertEquals("a1b2c3", params.get("point_uid"));
		assertTrue(startedRequest().getUrl().contains("&uid=a1b2c3\n"));
	}

	@Test
	public void noGameUrlStartsNothing() {
		assertFalse(PagStarter.startPag(app, params(null, "u1"), "TEST"));
		assertEquals(List.of(), StubServer.requests());

		StubServer.setFailing(true);
		assertFalse(PagStarter.startPag(app, params("k1", "u1"), "TEST"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

package jp.co.galrovo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PagActivityTest {

	private static final String GAME_URL = "https://test.service.example/game/henri?key=k1&uid=u1&ad_screen=top";

	private PagActivity activity;
	private WebView webView;

	@Before
	public void setUp() {
		HashMap params = new HashMap();
		params.put("key", "k1");
		params.put("ad_screen", "top");
		PagRequest request = new PagRequest();
		request.setParams(params);
		request.setUrl(GAME_URL);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagActivity.class);
		intent.putExtra("PagData", request);
		activity = Robolectric.buildActivity(PagActivity.class, intent).setup().get();
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void loadsTheGameUrl() {
		assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackThenCloses() {
		shadowOf(webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(webView).setCanGoBack(false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuItemClosesTheGame() {
		RoboMenu menu = new RoboMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("閉じる", menu.findItem(0).getTitle());
		shadowOf(activity).clickMenuItem(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksStayOnTheGameHostOrOpenOutside() {
		WebViewClient client = shadowOf(webView).getWebViewClient();

		assertFalse(client.shouldOverrideUrlLoading(webView, "https://test.service.example/next"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://cdn.TEST.service.example/img"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://other.example/page", view.getDataString());
		assertFalse(activity.isFinishing());

		client.shouldOverrideUrlLoading(webView, "pagsdkclose://end");
		assertTrue(activity.isFinishing());
	}
}

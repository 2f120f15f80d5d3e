/*
 * Shows the page for the "btnID" intent extra in a WebView with JavaScript enabled. URLs for which
 * AdManager.isExternalUrl is true load inside the WebView as usual. Any other link is parsed into
 * click info, and its url parameter opens if non-empty; otherwise the market page opens. The back
 * key steps through WebView history before falling back to the default handling.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.basicinc.gamefeat.android.sdk.ads.AdClickInfo;
import jp.basicinc.gamefeat.android.sdk.ads.AdManager;

/**
 * オファーウォールをWebViewで表示するActivityです。
 * gamefeat:// のリンクはクリックをリポートして、リダイレクト先かマーケットを開きます。
 */
public final class GameFeatAppActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AdManager manager = AdManager.getInstance(this);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (AdManager.isExternalUrl(url)) {
					return false;
				}
				AdClickInfo clickInfo = manager.parseGamefeatUrl(url);
				String redirectUrl = AdManager.extractUrlParam(url);
				if (redirectUrl.length() > 0) {
					manager.openRedirect(GameFeatAppActivity.this, clickInfo, redirectUrl);
				} else {
					manager.openMarket(GameFeatAppActivity.this, clickInfo);
				}
				// Returning true stops the WebView from loading the link itself, since the
				// activity has already handled it.
				return true;
			}
		});
		setContentView(webView);
		// getStringExtra gives null when the extra is absent, and that null is passed on to
		// getButtonUrl unchanged.
		webView.loadUrl(manager.getButtonUrl(getIntent().getStringExtra("btnID")));
	}

	/** 戻る履歴があればWebViewを戻し、無ければ閉じます。 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

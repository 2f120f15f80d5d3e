package jp.co.galrovo.sdk;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * PAG SDK用のWebViewClient
 * 
 */
final class PagWebViewClient extends WebViewClient {

	final PagActivity activity;

	PagWebViewClient(PagActivity activity) {
		this.activity = activity;
	}

	/**
	 * 閉じるURLでゲームを終了し、ゲームのホスト外のURLは外部アプリで開く
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		if (url.startsWith("pagsdkclose://")) {
			activity.finish();
		} else if (!isGameHost(Uri.parse(url).getHost())) {
			// ゲームのホスト以外のURLは外部アプリで開く
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			handled = true;
		}
		return handled;
	}

	private boolean isGameHost(String host) {
		String gameHost = activity.gameHost;
		// A URL with no host counts as foreign and is opened externally.
		if (host == null || gameHost == null || gameHost.length() == 0) {
			return false;
		}
		// Re-parsing drops any port kept in gameHost, so "game.example:8080" becomes
		// "game.example".
		gameHost = Uri.parse("http://" + gameHost).getHost();
		if (gameHost == null || gameHost.length() == 0) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		gameHost = gameHost.toLowerCase(Locale.US);
		// Case-insensitive. "cdn.game.example" matches "game.example", but "xgame.example" does
		// not, because the dot is required.
		return host.equals(gameHost) || host.endsWith("." + gameHost);
	}
}

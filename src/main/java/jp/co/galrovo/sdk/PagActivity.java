/*
 * Shows a game page full-screen in a WebView, built from the PagRequest that PagStarter puts in
 * the launching Intent under "PagData". onCreate takes the bare host of the request URL and stores
 * it in gameHost. PagWebViewClient reads gameHost to decide which links stay inside the WebView,
 * so it must be set before any page loads. The back key walks the WebView history before default
 * handling, and the one options-menu item closes the activity.
 */
package jp.co.galrovo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * WebView を表示するための Activity
 */
public class PagActivity extends Activity {
	
	/**
	 * Created in onCreate; onKeyDown relies on it already existing.
	 */
	private WebView webView;
	/**
	 * Package-private so PagWebViewClient can read it; stays empty until onCreate runs.
	 */
	String gameHost = "";

	/**
	 * リクエストのURL（クエリーストリング込み）を WebView で表示する
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		PagRequest request = (PagRequest) intent.getSerializableExtra("PagData");
		
		gameHost = request.getUrl().replace("http://", "").replace("https://", "");
		int slashIndex = gameHost.indexOf("/");
		if (slashIndex >= 0) {
			gameHost = gameHost.substring(0, slashIndex);
		}
		
		webView = new WebView(this);

		// Both the app cache and the HTTP cache are turned off, so every load goes to the network.
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The client gets this activity so it can read gameHost and call finish or startActivity
		// on it.
		webView.setWebViewClient(new PagWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false); // 横のスクロールバー無し
		webView.setVerticalScrollBarEnabled(false); //縦のスクロールバー無し.
		webView.setVerticalScrollbarOverlay(true);//縦スクロールバーは重ねて表示
		
		setContentView(webView,
				new LinearLayout.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, 
						 ViewGroup.LayoutParams.MATCH_PARENT));
		
		Log.i("onCreate", "game start");
		// Loads the full URL, query string included, not just gameHost.
		webView.loadUrl(request.getUrl());
	}

	/**
	 * ゲームを閉じるためのリンクを生成する
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 must match case 0 in onOptionsItemSelected.
		menu.add(0, 0, 0, "閉じる");
		return true;
	}

	/**
	 * Android の戻るボタンで WebView を利用したゲームを操作する
	 * 戻る履歴が無い場合はゲームを閉じる
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed only while the WebView has history; otherwise super handles the key,
		// which for back closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * オプションメニューで選択されたリンクを処理する
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 0:
			finish();
			break;
		}

		// Reports every item as handled, including ids other than 0.
		return true;
	}
}

/*
 * Shows a full-screen WebView with JavaScript on and loads the url extra once, in onCreate.
 */
package com.galsarix.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内浏览器：加载 extra "url"，返回键关闭
 */
public class BrowserActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接留在这个窗口里打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources when the screen goes away; the view must not be used
		// after this call.
		webView.destroy();
		super.onDestroy();
	}
}

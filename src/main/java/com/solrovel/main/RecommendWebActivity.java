/*
 * Shows the address passed under EXTRA_URL in a JavaScript-enabled WebView. getBundle builds the
 * extras for the starting intent, and the back key steps through the page history before it is
 * handled as usual.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 推荐页面：在WebView中打开给定地址。
 */
public class RecommendWebActivity extends BasePresenterActivity {
	public static final String EXTRA_URL = "url";

	private WebView mWebView = null;

	public static Bundle getBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_URL, url);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		mWebView = (WebView) findViewById(R.id.wv_web_main);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected boolean handleBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}

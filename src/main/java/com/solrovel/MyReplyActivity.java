/*
 * Shows the logged-in user's replies page in a WebView with JavaScript enabled, loading a URL
 * built from the user oid. Any page load error swaps in the bundled error text asset. The back key
 * steps back through the web history before the screen itself handles it.
 */
package com.solrovel;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovel.helper.CmdHelper;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 我的回复：登录用户所收到的回复页面。
 */
public class MyReplyActivity extends BasePresenterActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreplylayout);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("file:///android_asset/Error.txt");
			}
		});
		webView.loadUrl(CmdHelper.getShowReplyUrl(this, mBizGlobal.getUserOid()));
	}

	@Override
	protected boolean handleBackPressed() {
		// Returning true consumes the back press. Returning false leaves it to the base class once
		// the web history is used up.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}

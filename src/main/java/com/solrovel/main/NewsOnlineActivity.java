/*
 * Shows a news item's live or online page in a WebView with JavaScript enabled. The URL comes from
 * the onlineUrl extra or, when that is empty, from CmdHelper for the news id. Back moves through
 * the page history before leaving the activity, and the WebView is destroyed when the activity
 * goes away.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovel.R;
import com.solrovel.helper.CmdHelper;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 在线新闻（直播、在线课堂）：在WebView中打开新闻的在线地址。
 */
public class NewsOnlineActivity extends BasePresenterActivity {
	public static final String EXTRA_NEWS_ID = "newsId";
	public static final String EXTRA_ONLINE_URL = "onlineUrl";
	public static final String EXTRA_TITLE = "title";

	private WebView mWebView = null;

	// imgPath为调用方所传, 在线页面不用
	public static Bundle getBundle(String newsId, String onlineUrl, String imgPath, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NEWS_ID, newsId);
		bundle.putString(EXTRA_ONLINE_URL, onlineUrl);
		bundle.putString(EXTRA_TITLE, title);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_online_activity);
		Bundle bundle = getIntent().getExtras();
		setActionBarTitle(bundle.getString(EXTRA_TITLE));

		mWebView = (WebView) findViewById(R.id.wv_web_main);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient, followed links load inside this view instead of opening a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		// 没有在线地址时打开新闻页面
		String url = bundle.getString(EXTRA_ONLINE_URL);
		if (TextUtils.isEmpty(url)) {
			url = CmdHelper.getNewsUrl(mActivity, bundle.getString(EXTRA_NEWS_ID), MainFragment.CATEGORY_NEWS, 0);
		}
		mWebView.loadUrl(url);
	}

	@Override
	protected boolean handleBackPressed() {
		// Returns true to consume back while the page has history. Returns false to leave back
		// handling to the base class.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	protected void beforeDestroy() {
		// 停止播放
		mWebView.destroy();
	}
}

/*
 * Subclass of the pull-to-refresh library's WebView wrapper whose refreshable child is an
 * ExtendWebView instead of a plain WebView.
 */
package com.solrovel.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.solrovel.R;
import com.solrovel.view.ExtendWebView;

/**
 * 可下拉刷新的WebView, 其中的可刷新控件是ExtendWebView
 */
public class PullToRefreshWebView extends com.handmark.pulltorefresh.library.PullToRefreshWebView {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		WebView webView = new ExtendWebView(context, attrs);
		// The fixed id lets the inner view be found by id and lets its saved state be restored.
		webView.setId(R.id.webview);
		return webView;
	}
}

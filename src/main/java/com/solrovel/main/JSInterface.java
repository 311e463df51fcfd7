/*
 * Exposes OpenDetail and OpenModel to WebView JavaScript. Each hands the received ID to the
 * wrapped fragment, cast to WebFragment2, on a newly started thread.
 */
package com.solrovel.main;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.solrovel.presenter.BasePresenterFragment;

public class JSInterface {
	private BasePresenterFragment context;
	final Handler handler = new Handler();

	public JSInterface(BasePresenterFragment c) {
		context = c;
	}

	@JavascriptInterface
	public void OpenDetail(final String ID) {

		// Calls do nothing when the fragment given was null.
		if (context != null) {
			if (context instanceof BasePresenterFragment) {
				new Thread() {
					public void run() {
						((WebFragment2) context).OpenDetail(ID);
					}
				}.start();
			}
		}
	}

	@JavascriptInterface
	public void OpenModel(final String ID) {

		if (context != null) {
			if (context instanceof BasePresenterFragment) {
				new Thread() {
					public void run() {
						((WebFragment2) context).OpenModel(ID);
					}
				}.start();
			}
		}
	}
}

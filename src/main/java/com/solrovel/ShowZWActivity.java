/*
 * Shows one news article in a WebView, titled from the Title extra and addressed by the
 * DeptModelNewsOid extra through CmdHelper.getZWNewsUrl. Each load goes through LoadUrl, which
 * posts to a main-thread Handler that shows a spinner. The chrome client hides the spinner at
 * progress 100. Tapping any link reloads the same article, and a load error swaps in a bundled
 * error asset.
 */
package com.solrovel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.helper.CmdHelper;

public class ShowZWActivity extends Activity {

	private WebView webView;
	private ProgressDialog pd;


	private Button btnBack;
	private TextView titleView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showzwinfo);

		// button1 only closes the screen.
		btnBack = (Button) findViewById(R.id.button1);
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowZWActivity.this.finish();
			}
		});
		titleView = (TextView) findViewById(R.id.txt_SearchText);
		
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("新闻读取中...，请稍候！");

		// 为ProgressBar添加进度更新
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0 shows the spinner, 1 hides it, and 2 has no action.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					case 2:
					}
				}
				super.handleMessage(msg);
			}
		};
		webView = (WebView) findViewById(R.id.webView1);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handle.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}

		});
		Intent newsIntent = this.getIntent();
		titleView.setText(newsIntent.getStringExtra("Title"));
		try {
			final String NewsOid = newsIntent.getStringExtra("DeptModelNewsOid");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					webView.loadUrl("file:///android_asset/Error.txt");

					Toast.makeText(ShowZWActivity.this,
							"很抱歉，目前无法加载! ", Toast.LENGTH_SHORT).show();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The clicked url is ignored: the same article is loaded again, and returning
					// true keeps the WebView from following the link.
					LoadUrl(CmdHelper.getZWNewsUrl(ShowZWActivity.this, NewsOid));
					return true;
				}
			});
			LoadUrl(CmdHelper.getZWNewsUrl(this, NewsOid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declared after onCreate but assigned in it before the first LoadUrl call, so every later
	 * post finds a Handler.
	 */
	private Handler handle;

	private void LoadUrl(final String url) {
		// WebView只能在UI线程调用
		handle.post(new Runnable() {
			public void run() {
				// The spinner goes up before the load and stays until progress reaches 100.
				handle.sendEmptyMessage(0);
				webView.loadUrl(url);
			}
		});
	}
}

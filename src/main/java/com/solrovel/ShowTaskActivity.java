/*
 * Shows one task as a web page and lets the user report how it was handled. The coordinates and id
 * come either from intent extras or, when opened from a push or message, from a background fetch
 * of an encrypted JSON task record. Both paths end in DoOther, which loads the task page only when
 * JD and WD are both non-empty. JD, WD and TaskOid are shared between the fetch thread, DoOther
 * and the report dialog. A Handler shows a spinner when a load starts and hides it at full
 * progress.
 */
package com.solrovel;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizPush;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.main.MainActivity;

import java.util.concurrent.Callable;

public class ShowTaskActivity extends BaseActivity {

	private WebView webView;
	private ProgressDialog pd;
	private Handler handle;

	private Button btnDh;
	private Button btnDo;

	/**
	 * Each screen's own task: nothing carries over from an earlier task screen.
	 */
	private String JD = "";
	private String WD = "";
	private String TaskOid;
	private String PushOid;

	/**
	 * Set only when the intent carries a FromMsg extra; both the back key and the back icon then
	 * open MainActivity before finishing.
	 */
	private boolean isFromMsg = false;
	
	@Override
	/**
	 * 处理返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Back is consumed only when opened from a message; otherwise flag stays false and the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromMsg) {
				Intent mainIntent = new Intent(getBaseContext(),
						MainActivity.class);
				startActivity(mainIntent);
				finish();
				flag = true;
			}
		}
		if (!flag) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskmaplayout);

		initActionbar();
		
		btnDo = (Button) findViewById(R.id.btnDo);
		btnDo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, with the dotask layout set on its window, so
				// the views below are looked up in that window and not in the activity.
				final Dialog dlg = new Dialog(ShowTaskActivity.this);
				dlg.setTitle("输入您的处理情况(小于50字)");
				final Window window = dlg.getWindow();
				window.setContentView(R.layout.dotask);
				try {
					final EditText postText = (EditText) window
							.findViewById(R.id.editText1);
					final RadioButton rb01 = (RadioButton) window
							.findViewById(R.id.radio0);
					final RadioButton rb02 = (RadioButton) window
							.findViewById(R.id.radio1);
					Button btnS = (Button) window.findViewById(R.id.button1);

					btnS.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShowTaskActivity.this.doAsync(
									new Callable<String>() {
										@Override
										public String call() throws Exception {
											// Defaults to "0". A checked second radio button makes
											// it "1", and because it is tested last it wins if
											// both were checked.
											String SelectIndex = "0";
											if (rb01.isChecked()) {
												SelectIndex = "0";
											}
											if (rb02.isChecked()) {
												SelectIndex = "1";
											}

											// TaskOid is read when the callable runs, so it holds
											// whatever the fetch or the extras set. The returned
											// ResultStr is shown unchanged in the callback.
											RealResultEntity objEntity = CmdHelper
													.GetResult(
															BizPush.PostDoTaskCmd(
																	ShowTaskActivity.this,
																	TaskOid,
																	postText.getText()
																			.toString(),
																	SelectIndex),
															ShowTaskActivity.this);
											return objEntity.resultEntity.ResultStr;
										}
									}, new Callback<String>() {
										@Override
										public void onCallback(String resu) {
											dlg.dismiss();
											Toast.makeText(
													ShowTaskActivity.this,
													resu, Toast.LENGTH_LONG)
													.show();
											// Reruns DoOther, which reloads the task page for the
											// current TaskOid after the report.
											DoOther();
										}
									});
						}
					});
				} catch (Exception err) {
					Toast.makeText(ShowTaskActivity.this, err.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				dlg.show();
			}
		});

		// 这里是读取信息窗口
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("读取中...，请稍候！");

		// 为ProgressBar添加进度更新
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// LoadUrl sends 0 before each load and the chrome client sends 1 at progress
					// 100; 2 has no action.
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
		webView.getSettings().setJavaScriptEnabled(true);
		// The JsObject bridge is registered only on API 17 and later, so on older versions pages
		// find no such object. callUser opens the dialer with the number filled in but does not
		// place the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void callUser(String phoneNo) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.fromParts("tel", phoneNo, null));
					startActivity(intent);
				}
			}, "JsObject");
		}
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only the final progress value hides the spinner.
				if (progress == 100) {
					handle.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}

		});
		btnDh = (Button) findViewById(R.id.BtnDh);
		Intent newsIntent = this.getIntent();
		// Either flag means only an id is known, so the task must be fetched. Only FromMsg also
		// sets isFromMsg.
		if (newsIntent.getStringExtra("FromMsg") != null
				|| newsIntent.getStringExtra("FromPush") != null) {

			if (newsIntent.getStringExtra("FromMsg") != null) {
				isFromMsg = true;
			}

			// PushOid is the lookup key passed to GetMyTaskCmd.
			PushOid = newsIntent.getStringExtra("PushOid");
			Thread tt = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						RealResultEntity objEntity = CmdHelper.GetResult(
								BizPush.GetMyTaskCmd(ShowTaskActivity.this,
										PushOid), ShowTaskActivity.this);
						// ResultStr is decrypted before parsing. The parsed record supplies the jd
						// and wd coordinates and the task oid.
						MyTaskEntity obj = JsonHelper.parseObject(
								SymmetricMethod
										.decryptString(objEntity.resultEntity.ResultStr),
								MyTaskEntity.class);
						// If the fetch or decryption throws, these stay empty, and DoOther then
						// loads no page.
						JD = obj.jd;
						WD = obj.wd;
						TaskOid = obj.oid;
					} catch (final Exception err) {
						// Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShowTaskActivity.this, err.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						});
					}
					// DoOther reads JD, WD and TaskOid, so it runs once the fetch has finished, on
					// the UI thread, which does not wait for the fetch.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DoOther();
						}
					});
				}
			});
			tt.start();
		} else {
			// Without either flag, the coordinates come straight from the extras and DoOther runs
			// at once. If either is empty, nothing loads and btnDh keeps its layout visibility.
			if (!newsIntent.getStringExtra("JD").equals("")
					&& !newsIntent.getStringExtra("WD").equals("")) {
				JD = newsIntent.getStringExtra("JD");
				WD = newsIntent.getStringExtra("WD");
				// On this path the task id arrives under DeptModelNewsOid.
				TaskOid = newsIntent.getStringExtra("DeptModelNewsOid");
				DoOther();
			}
		}
	}

	private void initActionbar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(actionbar.getDisplayOptions()
				^ ActionBar.DISPLAY_SHOW_CUSTOM ^ ActionBar.DISPLAY_SHOW_TITLE
				^ ActionBar.DISPLAY_SHOW_HOME ^ ActionBar.DISPLAY_USE_LOGO,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		actionbar.setCustomView(R.layout.actionbar_news_normal);
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getTitle());

		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened from a message, it first opens MainActivity, as onKeyDown does.
				if (isFromMsg) {
					Intent mainIntent = new Intent(getBaseContext(),
							MainActivity.class);
					startActivity(mainIntent);
				}
				ShowTaskActivity.this.finish();
			}
		});

		ImageView menu = (ImageView) findViewById(R.id.iv_actionbar_personal);
		// This screen has no personal menu icon.
		menu.setVisibility(View.GONE);
	}

	private void DoOther() {
		try {
			// An empty coordinate hides the navigation button and loads no page.
			if (JD.equals("") || WD.equals("")) {
				btnDh.setVisibility(View.INVISIBLE);
			} else {
				btnDh.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				// TaskOid is copied so that the URL below uses its value at this call.
				final String NewsOid = TaskOid;
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// Any load error replaces the page with a bundled asset and shows a short
						// toast.
						webView.loadUrl("file:///android_asset/Error.txt");

						Toast.makeText(ShowTaskActivity.this, "很抱歉，目前无法加载! ",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true stops the WebView from following any link in the page.
						return true;
					}
				});
				// The URL is built from the task id alone; JD and WD only decide whether it loads.
				LoadUrl(CmdHelper.getShowReplyUrl(this, NewsOid));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void LoadUrl(final String url) {
		// WebView只能在UI线程调用
		handle.post(new Runnable() {
			// Posting defers the load to a later turn of the main loop. Message 0 is queued to
			// show the spinner, and the chrome client hides it at progress 100.
			public void run() {
				handle.sendEmptyMessage(0);
				webView.loadUrl(url);
			}
		});
	}
}

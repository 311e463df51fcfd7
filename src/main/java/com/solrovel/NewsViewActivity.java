/*
 * Shows one news item in one of three forms chosen from the Intent extras in onCreate: a
 * pull-to-refresh WebView page, a swipeable picture gallery, or an opinion survey with
 * captcha-checked voting. onCreate parses the item into saveObj, picks the title and the numeric
 * news type, then builds a URL and hands it to LoadUrl, whose worker thread posts to the handle
 * Handler that does the actual WebView load. Every server call (praise counts, image list, special
 * list, survey counts, captcha, vote) follows one pattern: doAsync runs a BizNews command through
 * CmdHelper.GetResult, and the callback forwards the RealResultEntity to a Handler built on the UI
 * thread, which updates the views. Page JavaScript reaches the activity through the "ZgyWeb"
 * interface to play videos and open linked items. A survey vote is reported back to the caller as
 * the activity result when Back is pressed.
 */
package com.solrovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.adapter.NewsAdapter;
import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.controls.PullDownView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrovel.controls.PullToRefreshWebView;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.entity.ViewHolder;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.view.ZoomableImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The activity is its own click listener only for the three survey buttons; every other control
 * gets its own listener or a public method taking a View.
 */
public class NewsViewActivity extends BaseActivity implements OnClickListener {
	/**
	 * 字体选项
	 */
	private static final String[] FONT_CONTENT = { "小号字体", "中号字体", "大号字体" };

	/**
	 * 字体大小
	 */
	private static final WebSettings.TextSize[] FONT_SIZE = { WebSettings.TextSize.SMALLER,
			WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER };

	/**
	 * The five action labels are first bound inside praiseLayout; initPictureLayout rebinds them
	 * to the copies in the picture layout, so later count updates land on whichever layout is
	 * visible.
	 */
	private TextView mTextPraise;
	private TextView mTextCriticism;
	private TextView mTextCollect;
	private TextView mTextShare;
	private TextView mTextFontSize;

	private ProgressDialog pd;

	// 对象
	private TopPicNews saveObj;
	private String NewsModelType;
	/**
	 * Current page URL, shared by the load thread, the handle Handler and shareNews, so sharing
	 * always uses the last URL that was built.
	 */
	private String NewsUrl;
	/**
	 * Page counter passed to CmdHelper.getNewsUrl; it starts at 0, each pull-up raises it by one,
	 * and a pull-down reuses the current value instead of resetting it.
	 */
	private int LoadMoreCount;
	private WebView webView;
	private PullToRefreshWebView mPullWebView;
	/**
	 * Handler bound to the UI thread; message 0 loads NewsUrl into the WebView.
	 */
	private Handler handle;
	/**
	 * Kept so changeFontSize can change the text size of the same WebView later.
	 */
	private WebSettings settings;
	private Button btnBack;
	private Button btnSc;
	private TextView txtTitle;
	private ViewPager mPicView = null;
	private ImagePagerAdapter mPicAdapter = null;
	private TextView mTextContent = null;
	private TextView mTextPager = null;
	/**
	 * Picture list for the gallery; its size is copied into mPageMax, which drives the pager's
	 * page count.
	 */
	private List<TopPicNews> mTopPicNewsList = null;
	private ImageView mImageTitle = null;
	private TextView mTextTitle = null;
	private TextView mTextLead = null;
	private List<NewsEntity> mSpecialNewsDataList = null;
	private PullDownView mSpecialNewsList = null;
	private NewsAdapter mSpecialNewsAdapter = null;
	private SyncImageLoader mSyncImageLoader = null;
	/**
	 * Page count reported by ImagePagerAdapter; stays 0, so the pager shows nothing, until
	 * initPictureData fills the list.
	 */
	private int mPageMax = 0;
	/**
	 * Page index for the special-news list; onRefresh resets it to 1 and onLoadMore raises it
	 * before each request.
	 */
	private int mSpecialListPage = 1;
	private String mNewsGuid = null;
	/**
	 * Numeric type sent to the server and forwarded to opened items: 2 for news and surveys, 1
	 * otherwise; onCreate sets it from the model type.
	 */
	private int mNewsType = 2;
	/**
	 * Default "1" is used unless a "ListNews" launch supplies "showType"; any value other than "1"
	 * allows the push URL for items opened from a message.
	 */
	private String mShowType = "1";
	/**
	 * Value of the "FromMsg" extra; only "YES" selects the push URL.
	 */
	private String mIsFromPush = null;
	private Button mBtnSurveySatisfied = null;
	private Button mBtnSurveyGeneric = null;
	private Button mBtnSurveyDissatisfied = null;
	/**
	 * Captcha id from the latest successful captcha request; shared by every verification dialog
	 * and sent with the vote.
	 */
	private String mVerificationId = null;
	// 是否是民意调查
	private boolean mIsSurvey = false;
	// 民意调查是否已投票
	private boolean mIsSurveyVote = false;

	/**
	 * Launches this screen as a list item: NewsType is the string given, and the entity travels as
	 * JSON under "ListNews", which onCreate parses back into a NewsEntity.
	 */
	public static void startActivity(Activity fromActivity, String newsType, int newsModelType, String showtype,
			String zixunid, NewsEntity newentity) {
		Intent intent = new Intent(fromActivity, NewsViewActivity.class);
		intent.putExtra("NewsType", newsType);
		intent.putExtra("NewsModelType", newsModelType);
		intent.putExtra("showType", showtype);
		intent.putExtra("NewsOid", zixunid);
		intent.putExtra("ListNews", JsonHelper.toJSON(newentity));
		fromActivity.startActivity(intent);
	}

	/**
	 * Pager adapter for the picture gallery; each page is a zoomable image whose picture loads
	 * asynchronously by position.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Read live from mPageMax, so the adapter only grows after initPictureData sets the
			// count and calls notifyDataSetChanged.
			return mPageMax;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d("Page", "destroyItem: " + position);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.d("Page", "instantiateItem: " + position);
			ViewPager paper = (ViewPager) container;
			ViewHolder holder = new ViewHolder();
			// A new holder per page gives the async loader a target that belongs to this page
			// only.
			holder.iv = new ZoomableImageView(NewsViewActivity.this);
			holder.iv.setLayoutParams(new ViewGroup.LayoutParams(ViewPager.LayoutParams.FILL_PARENT,
					ViewPager.LayoutParams.FILL_PARENT));
			holder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			paper.setTag(holder);
			paper.addView(holder.iv);

			// The position and holder are passed through so the listener can set the image on the
			// right page when the load finishes.
			mSyncImageLoader.loadImage(NewsViewActivity.this, position, holder,
					mTopPicNewsList.get(position).NewsImgPath, mImageLoadListener);

			return holder.iv;
		}

	}

	/**
	 * Fills a gallery page with the loaded image, or with the default news icon when the drawable
	 * is null or loading failed.
	 */
	private SyncImageLoader.OnImageLoadListener<ViewHolder> mImageLoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {
		@Override
		public void onImageLoad(Integer position, Drawable drawable, ViewHolder vh) {
			if (vh != null && vh.iv != null) {
				if (drawable == null) {
					vh.iv.setImageResource(R.drawable.newsdefaulticon);
				} else {
					vh.iv.setImageDrawable(drawable);
				}
			}
		}

		@Override
		public void onError(Integer position, ViewHolder vh) {
			if (vh != null && vh.iv != null) {
				vh.iv.setImageResource(R.drawable.newsdefaulticon);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsview);

		// Starts as cancelled, so leaving without voting tells the caller nothing changed;
		// setSurveyVoteResult replaces this with RESULT_OK.
		setResult(RESULT_CANCELED);
		mSyncImageLoader = new SyncImageLoader();

		LoadMoreCount = 0;
		txtTitle = (TextView) findViewById(R.id.txt_SearchText);
		btnBack = (Button) findViewById(R.id.button1);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnSc = (Button) findViewById(R.id.btnsc);
		btnSc.setVisibility(View.GONE);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("新闻读取中...，请稍候！");

		handle = new Handler() {
			public void handleMessage(Message msg) {
				// Only what 0 triggers a load; the message hop puts the WebView call on the UI
				// thread, whatever thread sent it.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case 0:
					webView.loadUrl(NewsUrl);
					break;
				}
				super.handleMessage(msg);
			}
		};

		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		webView = mPullWebView.getRefreshableView();
		settings = webView.getSettings();
		webView.setHorizontalScrollBarEnabled(false);

		webView.setVerticalScrollBarEnabled(true);
		// When the page reaches 100 percent it posts message 1 to handle.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handle.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {

			public void clickOnAndroid(double lat, double lon) {
			}

			@JavascriptInterface
			public void PlayVideo(String VideoUrl) {

				// On Wi-Fi the video opens at once; on any other network the user must confirm in
				// showTipDialog first.
				if (isWifiConnect()) {
					final Intent deptintent = new Intent(NewsViewActivity.this, VideoPlayerActivity.class);
					deptintent.putExtra("VideoUrl", VideoUrl);
					startActivity(deptintent);
				} else {
					showTipDialog(VideoUrl);
				}

			}

			@JavascriptInterface
			public void doLink(String newsOid, String loadNewsType) {
				if (loadNewsType.equals("2")) {
					Intent i = new Intent(NewsViewActivity.this, ZTNewsActivity.class);
					i.putExtra("NewsModelType", mNewsType);
					try {
						i.putExtra("ListNews", SymmetricMethod.decryptString(newsOid));
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Intent i = new Intent(NewsViewActivity.this, NewsViewActivity.class);
					i.putExtra("NewsType", "2");
					i.putExtra("NewsModelType", mNewsType);
					i.putExtra("showType", loadNewsType.equals("3") ? "2" : "1");
					try {
						i.putExtra("ListNews", SymmetricMethod.decryptString(newsOid));
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, "ZgyWeb");

		RelativeLayout praiseLayout = (RelativeLayout) findViewById(R.id.praiseLayout);
		mTextPraise = (TextView) praiseLayout.findViewById(R.id.textPraise);
		mTextCriticism = (TextView) praiseLayout.findViewById(R.id.textCriticism);
		mTextCollect = (TextView) praiseLayout.findViewById(R.id.textCollection);
		mTextShare = (TextView) praiseLayout.findViewById(R.id.textShare);
		mTextFontSize = (TextView) praiseLayout.findViewById(R.id.textFontSize);

		// NewsType "1" carries a TopPicNews as JSON in "TopicNews"; NewsType "2" carries a
		// NewsEntity in "ListNews", which is copied field by field into a new TopPicNews so the
		// rest of the screen works with one type.
		Intent deptintent = this.getIntent();
		if (deptintent.getStringExtra("NewsType").equals("1")) {
			saveObj = JsonHelper.parseObject(deptintent.getStringExtra("TopicNews"), TopPicNews.class);
		} else if (deptintent.getStringExtra("NewsType").equals("2")) {
			NewsEntity obj = JsonHelper.parseObject(deptintent.getStringExtra("ListNews"), NewsEntity.class);
			mShowType = deptintent.getStringExtra("showType");
			mIsSurvey = deptintent.getBooleanExtra("is_survey", false);
			saveObj = new TopPicNews();
			saveObj.NewsId = obj.NewsId;
			saveObj.NewsDesc = obj.NewsTopContent;
			saveObj.NewsImgPath = obj.NewsImgPath;
			saveObj.NewsPubTime = obj.NewsPubTime;
			saveObj.NewsTitle = obj.NewsTitle;
			// A survey hides the praise bar; the vote buttons are bound and their counts requested
			// only when the item allows comments (IsCanSay "1"), so those button fields stay null
			// otherwise.
			if (mIsSurvey) {
				praiseLayout.setVisibility(View.GONE);
				if ("1".equals(obj.IsCanSay)) {
					LinearLayout surveyBottomLayout = (LinearLayout) findViewById(R.id.ll_survey_bottom_bar);
					surveyBottomLayout.setVisibility(View.VISIBLE);
					mBtnSurveySatisfied = (Button) findViewById(R.id.btn_opinion_survey_satisfied);
					mBtnSurveyGeneric = (Button) findViewById(R.id.btn_opinion_survey_generic);
					mBtnSurveyDissatisfied = (Button) findViewById(R.id.btn_opinion_survey_dissatisfied);
					mBtnSurveySatisfied.setOnClickListener(this);
					mBtnSurveyGeneric.setOnClickListener(this);
					mBtnSurveyDissatisfied.setOnClickListener(this);
					requestData(saveObj.NewsId);
				}
			} else {
				// News types "4" and "5" switch to the picture gallery; the layout must be set up
				// before the data request, because the reply handler writes into its views and
				// adapter.
				if (obj.NewsType.equals("4") || obj.NewsType.equals("5")) {
					initPictureLayout();
					initPictureData(obj.NewsId);
				}
			}
		}

		// When the item carries no model type, the int extra is used as a string, defaulting to 1,
		// so for example an extra of 2 becomes "2".
		if (saveObj.NewsModelType == null)
			saveObj.NewsModelType = String
					.valueOf(deptintent.getIntExtra("NewsModelType", 1));

		// The title and mNewsType follow the mode: survey gives 2, model type "2" gives 2, any
		// other model type gives 1.
		if (mIsSurvey) {
			mNewsType = 2;
			txtTitle.setText("民意投票");
		} else {
			if (saveObj.NewsModelType.equals("2")) {
				mNewsType = 2;
				txtTitle.setText("新闻详情");
			} else {
				mNewsType = 1;
				txtTitle.setText("政务详情");
			}
		}

		try {
			final String NewsOid = saveObj.NewsId;
			mIsFromPush = deptintent.getStringExtra("FromMsg");

			// 定义下来的处理
			mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
					if (mIsSurvey) {
						NewsUrl = CmdHelper.getSurveyUrl(NewsViewActivity.this, NewsOid);
					} else {
						if (!TextUtils.isEmpty(mIsFromPush) && mIsFromPush.equals("YES")
								&& !"1".equals(mShowType)) {
							NewsUrl = CmdHelper.getPushUrl(NewsViewActivity.this, NewsOid);
						} else {
							NewsUrl = CmdHelper.getNewsUrl(NewsViewActivity.this, NewsOid, saveObj.NewsModelType,
									LoadMoreCount);
						}
					}
					LoadUrl(NewsUrl);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
					// Raised before the URL is built, so the first pull-up requests page 1 after
					// the initial page 0.
					LoadMoreCount++;
					if (mIsSurvey) {
						NewsUrl = CmdHelper.getSurveyUrl(NewsViewActivity.this, NewsOid);
					} else {
						if (!TextUtils.isEmpty(mIsFromPush) && mIsFromPush.equals("YES")
								&& !"1".equals(mShowType)) {
							NewsUrl = CmdHelper.getPushUrl(NewsViewActivity.this, NewsOid);
						} else {
							NewsUrl = CmdHelper.getNewsUrl(NewsViewActivity.this, NewsOid, saveObj.NewsModelType,
									LoadMoreCount);
						}
					}
					LoadUrl(NewsUrl);
				}
			});

			setLastUpdateTime();

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Any load error replaces the page with a bundled asset and shows a toast.
					webView.loadUrl("file:///android_asset/Error.txt");
					Toast.makeText(NewsViewActivity.this, "很抱歉，目前无法加载! ", Toast.LENGTH_SHORT).show();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation inside the page is cancelled by returning true and replaced
					// with a reload of this item's URL, so links in the content never open in this
					// WebView.
					try {
						if (mIsSurvey) {
							NewsUrl = CmdHelper.getSurveyUrl(NewsViewActivity.this, NewsOid);
						} else {
							if (!TextUtils.isEmpty(mIsFromPush) && mIsFromPush.equals("YES")
									&& !"1".equals(mShowType)) {
								NewsUrl = CmdHelper.getPushUrl(NewsViewActivity.this, NewsOid);
							} else {
								NewsUrl = CmdHelper.getNewsUrl(NewsViewActivity.this, NewsOid, saveObj.NewsModelType,
										LoadMoreCount);
							}
						}
						LoadUrl(NewsUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Stops the pull indicator and stamps the refresh label once the page has
					// loaded.
					mPullWebView.onRefreshComplete();

					setLastUpdateTime();
				}
			});
			if (mIsSurvey) {
				NewsUrl = CmdHelper.getSurveyUrl(NewsViewActivity.this, NewsOid);
			} else {
				if (!TextUtils.isEmpty(mIsFromPush) && mIsFromPush.equals("YES") && !"1".equals(mShowType)) {
					NewsUrl = CmdHelper.getPushUrl(NewsViewActivity.this, NewsOid);
				} else {
					NewsUrl = CmdHelper.getNewsUrl(NewsViewActivity.this, NewsOid, saveObj.NewsModelType, LoadMoreCount);
				}
			}
			LoadUrl(NewsUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Praise type "1" only reads the current counts; with this type a failed reply shows no
		// toast.
		SupportNews(saveObj.NewsId, "1");
	}

	@Override
	public void onBackPressed() {
		// After a vote, the three button texts, which hold the counts, are joined with commas, for
		// example "10,4,2", and set as the result before super.onBackPressed finishes the
		// activity.
		if (mIsSurveyVote) {
			setSurveyVoteResult(mBtnSurveySatisfied.getText() + "," + mBtnSurveyGeneric.getText() + ","
					+ mBtnSurveyDissatisfied.getText());
		}
		super.onBackPressed();
	}

	// 是否wifi连接状态判断
	private boolean isWifiConnect() {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checks only the Wi-Fi connection; a connected mobile network still counts as not Wi-Fi
		// here.
		return mWifi.isConnected();
	}

	// 显示提示框
	private void showTipDialog(final String VideoUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(NewsViewActivity.this);

		builder.setMessage(R.string.network_not_wifi_tip);
		builder.setTitle(R.string.dialog_title);

		// Confirming starts the player the same way PlayVideo does on Wi-Fi; cancelling just
		// closes the dialog.
		builder.setPositiveButton(R.string.dialog_button_OK, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final Intent deptintent = new Intent(NewsViewActivity.this, VideoPlayerActivity.class);
				deptintent.putExtra("VideoUrl", VideoUrl);
				startActivity(deptintent);
			}
		});

		builder.setNegativeButton(R.string.dialog_button_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	private void initPictureData(final String newsGuid) {
		// Runs on the UI thread when the image-list reply arrives; a null list leaves the gallery
		// empty.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;

				mTopPicNewsList = (List<TopPicNews>) obj.resultList;

				if (mTopPicNewsList != null) {
					mPageMax = mTopPicNewsList.size();
					// Shows the first picture's caption and counter and notifies the adapter so
					// the pager creates its pages.
					updatePictureLayout(0);
				}
			}
		};

		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				CmdEntity entity = null;
				// mShowType is sent with the request, so the image list depends on how the item
				// was opened.
				entity = BizNews.GetNewsImagesCmd(newsGuid, mShowType, NewsViewActivity.this);
				RealResultEntity objEntity = CmdHelper.GetResult(entity, NewsViewActivity.this);
				return objEntity;
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	private void updatePictureLayout(int position) {
		// Caption comes from the picture at this position and the counter is one-based, for
		// example position 2 of 5 shows "3/5".
		TopPicNews entity = mTopPicNewsList.get(position);
		mTextContent.setText(entity.NewsDesc);
		mTextPager.setText((position + 1) + "/" + mPageMax);

		mPicAdapter.notifyDataSetChanged();
	}

	private void initPictureLayout() {
		// Hides the title bar and the WebView area and shows the picture layout instead.
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		titleLayout.setVisibility(View.GONE);

		RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		webLayout.setVisibility(View.GONE);

		RelativeLayout picLayout = (RelativeLayout) findViewById(R.id.picLayout);
		picLayout.setVisibility(View.VISIBLE);

		mTextPraise = (TextView) picLayout.findViewById(R.id.textPraise);
		mTextCriticism = (TextView) picLayout.findViewById(R.id.textCriticism);
		mTextShare = (TextView) picLayout.findViewById(R.id.textShare);
		mTextCollect = (TextView) picLayout.findViewById(R.id.textCollection);
		mTextFontSize = (TextView) picLayout.findViewById(R.id.textFontSize);

		// Font size does not apply to pictures and collecting is hidden in this mode; the other
		// labels get white icons and text for the gallery background.
		mTextFontSize.setVisibility(View.GONE);

		mTextCollect.setVisibility(View.GONE);
		Drawable drawableCollect = getResources().getDrawable(R.drawable.icon_collection_white);
		mTextCollect.setCompoundDrawablesWithIntrinsicBounds(drawableCollect, null, null, null);
		mTextCollect.setTextColor(getResources().getColor(R.color.color_white_foreground));

		Drawable drawablePraise = getResources().getDrawable(R.drawable.icon_praise_white);
		mTextPraise.setCompoundDrawablesWithIntrinsicBounds(drawablePraise, null, null, null);
		mTextPraise.setTextColor(getResources().getColor(R.color.color_white_foreground));

		Drawable drawableCriticism = getResources().getDrawable(R.drawable.icon_criticism_white);
		mTextCriticism.setCompoundDrawablesWithIntrinsicBounds(drawableCriticism, null, null, null);
		mTextCriticism.setTextColor(getResources().getColor(R.color.color_white_foreground));

		Drawable drawableShare = getResources().getDrawable(R.drawable.icon_share_white);
		mTextShare.setCompoundDrawablesWithIntrinsicBounds(drawableShare, null, null, null);
		mTextShare.setTextColor(getResources().getColor(R.color.color_white_foreground));

		mTextContent = (TextView) findViewById(R.id.textContent);
		mTextPager = (TextView) findViewById(R.id.textPager);

		mPicView = (ViewPager) findViewById(R.id.picView);

		mPicAdapter = new ImagePagerAdapter();
		mPicView.setAdapter(mPicAdapter);
		mPicView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				Log.d("Page", "onPageSelected: " + page);
				updatePictureLayout(page);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initSepcialNewsData(final String newsGuid) {
		// The reply replaces the adapter's data with the list for the requested page and redraws
		// the list.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;

				@SuppressWarnings("unchecked")
				List<NewsEntity> dataList = (List<NewsEntity>) obj.resultList;
				mSpecialNewsDataList = dataList;

				mSpecialNewsAdapter.refreshData(mSpecialNewsDataList);
				mSpecialNewsAdapter.notifyDataSetChanged();
			}
		};

		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				CmdEntity entity = null;
				// The page number is read when the task runs, so it reflects the latest onRefresh
				// or onLoadMore change.
				entity = BizNews.GetZTNewsCmd(newsGuid, String.valueOf(mSpecialListPage), NewsViewActivity.this);
				RealResultEntity objEntity = CmdHelper.GetResult(entity, NewsViewActivity.this);
				return objEntity;
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	private void updateSepcialNewsTitle(String title, String content, String imagePath) {
		mTextTitle.setText(title);
		mTextLead.setText(content);
		try {
			// The title image is fetched only when the system config's IsShowPic is "1"; otherwise
			// the default icon is shown, and any exception is printed and leaves the texts set.
			if (((BizGlobal) getApplicationContext()).getSystemConfig().IsShowPic.equals("1")) {
				mImageTitle.setImageDrawable(SyncImageLoader.loadImageFromUrl(this, imagePath));
			} else {
				mImageTitle.setImageResource(R.drawable.newsdefaulticon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSepcialNewsLayout() {
		RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		webLayout.setVisibility(View.GONE);

		btnSc.setVisibility(View.GONE);

		RelativeLayout specialNewsLayout = (RelativeLayout) findViewById(R.id.specialNewsLayout);
		specialNewsLayout.setVisibility(View.VISIBLE);

		mImageTitle = (ImageView) specialNewsLayout.findViewById(R.id.imageTitle);
		mTextTitle = (TextView) specialNewsLayout.findViewById(R.id.textTitle);
		mTextLead = (TextView) specialNewsLayout.findViewById(R.id.textLead);

		mSpecialNewsList = (PullDownView) specialNewsLayout.findViewById(R.id.listSpecialNews);
		// Replaces the WebView area with the special-news list, whose pull-down and load-more
		// reload data for mNewsGuid.
		mSpecialNewsList.enableAutoFetchMore(true, 1);
		mSpecialNewsList.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				mSpecialListPage = 1;
				initSepcialNewsData(mNewsGuid);
			}

			@Override
			public void onLoadMore() {
				mSpecialListPage++;
				initSepcialNewsData(mNewsGuid);
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The adapter gets the screen width in pixels together with the list and the news type.
		mSpecialNewsAdapter = new NewsAdapter(NewsViewActivity.this, mSpecialNewsDataList, mNewsType, metrics.widthPixels);

		ListView listView = mSpecialNewsList.getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		// A transparent cache colour hint keeps the ListView from drawing a solid colour behind
		// rows while scrolling.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setAdapter(mSpecialNewsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's entry is read from mSpecialNewsDataList at the same position
				// and passed as JSON, so the list and the adapter's data must stay in step.
				ViewHolder vh = (ViewHolder) view.getTag();

				Intent deptintent = new Intent(NewsViewActivity.this, NewsViewActivity.class);
				deptintent.putExtra("NewsOid", vh.NewsOid);
				deptintent.putExtra("NewsType", "2");
				deptintent.putExtra("NewsModelType", mNewsType);
				deptintent.putExtra("ListNews", JsonHelper.toJSON(mSpecialNewsDataList.get(position)));

				startActivity(deptintent);
			}
		});
	}

	/**
	 * Month-day hour:minute with no year, used for the pull-to-refresh label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullWebView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero means no time and gives an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	// 收藏新闻方法
	private void scnews() {
		BizGlobal bizglobal = (BizGlobal) getApplicationContext();

		// Only logged-in users can collect; the item is converted back to a NewsEntity and saved
		// under the current user's id.
		if (bizglobal.getIsLogin()) {
			try {
				String userOid = BizUser.GetUserInfo(NewsViewActivity.this).UserId;
				boolean ret = BizNews.SaveFavoriteNews(NewsViewActivity.this, convert(saveObj), userOid);
				// A false return shows no toast; only an exception shows the failure message.
				if (ret) {
					Toast.makeText(NewsViewActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(NewsViewActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(NewsViewActivity.this, "请先登录，才能收藏新闻", Toast.LENGTH_LONG).show();
		}
	}

	// 数据重新填充
	public static NewsEntity convert(TopPicNews obj) {
		NewsEntity entity = new NewsEntity();
		entity.NewsId = obj.NewsId;
		entity.NewsTitle = obj.NewsTitle;
		entity.NewsImgPath = obj.NewsImgPath;
		entity.NewsTopContent = obj.NewsDesc;
		entity.NewsPubTime = obj.NewsPubTime;
		entity.IsCanSay = obj.IsCanSay;
		entity.NewsModelType = obj.NewsModelType;
		return entity;
	}

	/**
	 * 新闻支持
	 * 
	 * @param newsGuid
	 * @param praiseType
	 */
	private void SupportNews(final String newsGuid, final String praiseType) {
		// The reply string is expected as "praise,criticism", for example "12,3" gives 12 praises
		// and 3 criticisms; a null string leaves both at 0 and, for any type other than "1",
		// toasts a message that depends on mNewsType.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				RealResultEntity obj = (RealResultEntity) msg.obj;
				int countPraise = 0;
				int countCriticism = 0;

				if (obj.resultEntity.ResultStr == null) {
					if (!"1".equals(praiseType)) {
						if (mNewsType != 1) {
							Toast.makeText(NewsViewActivity.this, R.string.sevice_exception, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(NewsViewActivity.this, R.string.update_later, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					String[] temp = obj.resultEntity.ResultStr.split(",");
					countPraise = Integer.parseInt(temp[0]);
					countCriticism = Integer.parseInt(temp[1]);
				}
				// Both labels use the same format string with their own count.
				mTextPraise.setText(getString(R.string.news_praise, countPraise));
				mTextCriticism.setText(getString(R.string.news_praise, countCriticism));
			}
		};

		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				// praiseType is "1" to read, "2" to praise and "3" to criticise, as the callers in
				// this class pass it.
				CmdEntity entity = BizNews.UpdateNewsSupport(NewsViewActivity.this, newsGuid, praiseType,
						String.valueOf(mNewsType));
				RealResultEntity objEntity = CmdHelper.GetResult(entity, NewsViewActivity.this);
				return objEntity;
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	/**
	 * 踩
	 * 
	 * @param view
	 */
	public void criticismNews(View view) {
		SupportNews(saveObj.NewsId, "3");
	}

	/**
	 * 赞
	 * 
	 * @param view
	 */
	public void praiseNews(View view) {
		SupportNews(saveObj.NewsId, "2");
	}

	/**
	 * 分享
	 * 
	 * @param view
	 */
	public void shareNews(View view) {
		BizGlobal bizglobal = (BizGlobal) getApplicationContext();
		String picUrl = BitmapUtils.getDefaultIconUri(getResources());
		// Shares the title, the description formatted into the share text, the default icon and
		// the URL loaded last.
		bizglobal.share(saveObj.NewsTitle, getString(R.string.news_share_text, saveObj.NewsDesc, ""), picUrl, null,
				NewsUrl);
	}

	/**
	 * 收藏
	 * 
	 * @param view
	 */
	public void collectNews(View view) {
		scnews();
	}

	/**
	 * 更多操作
	 * 
	 * @param view
	 */
	public void changeFontSize(View view) {
		// The chosen index selects from FONT_SIZE, so FONT_CONTENT and FONT_SIZE must keep the
		// same length and order: 0 smaller, 1 normal, 2 larger.
		DialogTool.createListDialog2(NewsViewActivity.this, 0, "更多操作", FONT_CONTENT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				settings.setTextSize(FONT_SIZE[which]);
				dialog.dismiss();
			}
		}).show();
	}

	private void LoadUrl(final String url) {
		try {

			// The URL is stored and message 0 is sent from a worker thread; the handle Handler
			// then performs the load on the UI thread.
			new Thread() {
				public void run() {
					NewsUrl = url;
					handle.sendEmptyMessage(0);
				}
			}.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// R ids are not constants, so no switch
		if (v.getId() == R.id.btn_opinion_survey_satisfied) {
			// Vote types are "1" satisfied, "2" generic and "3" dissatisfied.
			showVerificationDialog("1");
		} else if (v.getId() == R.id.btn_opinion_survey_generic) {
			showVerificationDialog("2");
		} else if (v.getId() == R.id.btn_opinion_survey_dissatisfied) {
			showVerificationDialog("3");
		}

	}

	private void vote(final String supportType, final String verificationId, final String verificationCode) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Whatever the server message says, it is shown, the counts are fetched again and
				// the vote is marked so Back returns the counts.
				RealResultEntity obj = (RealResultEntity) msg.obj;
				Toast.makeText(NewsViewActivity.this, obj.resultEntity.ResultStr, Toast.LENGTH_LONG).show();
				requestData(saveObj.NewsId);
				mIsSurveyVote = true;
			}
		};

		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				// The captcha id and the user's input are sent with the vote type for this item.
				CmdEntity cmd = BizNews.getSurveyVoteCmd(NewsViewActivity.this, saveObj.NewsId, supportType,
						verificationId, verificationCode);
				RealResultEntity objEntity = CmdHelper.GetResult(cmd, NewsViewActivity.this);
				return objEntity;
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	/**
	 * 请求民意调查投票数据
	 * 
	 * @param newsOid
	 */
	private void requestData(final String newsOid) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;
				// The reply is expected as "satisfied,generic,dissatisfied", for example "10,4,2";
				// each count becomes the text of its button, which is what onBackPressed later
				// reads back.
				String[] voteData = obj.resultEntity.ResultStr.split(",");
				mBtnSurveySatisfied.setText(voteData[0]);
				mBtnSurveyGeneric.setText(voteData[1]);
				mBtnSurveyDissatisfied.setText(voteData[2]);
			}
		};

		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				CmdEntity cmd = BizNews.getSurveyVoteNumberCmd(NewsViewActivity.this, newsOid);
				RealResultEntity objEntity = CmdHelper.GetResult(cmd, NewsViewActivity.this);
				return objEntity;
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	/**
	 * 传递投票结果给上一个界面
	 * 
	 * @param dataStr
	 */
	private void setSurveyVoteResult(String dataStr) {
		// The counts string goes to the caller under "data" with RESULT_OK.
		Intent data = new Intent();
		data.putExtra("data", dataStr);
		setResult(RESULT_OK, data);
	}

	private void showVerificationDialog(final String voteType) {
		LayoutInflater inflator = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(NewsViewActivity.this);
		View view = inflator.inflate(R.layout.vote_verification_dialog_layout, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		final EditText input = (EditText) view.findViewById(R.id.et_vote_verification_input);
		final ImageView codeImage = (ImageView) view.findViewById(R.id.iv_vote_verification_pic);
		View refresh = view.findViewById(R.id.iv_vote_verification_refresh);
		View btnCancel = view.findViewById(R.id.tv_vote_verification_cancel);
		View btnConfirm = view.findViewById(R.id.tv_vote_verification_confirm);

		// A captcha is requested as soon as the dialog is built, and the refresh icon fetches a
		// new one.
		requestVerificationCode(codeImage);

		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestVerificationCode(codeImage);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String verificationCode = input.getText().toString();
				// Voting needs typed input and a captcha id; if neither a current nor an earlier
				// captcha was fetched, the id is empty and the vote is refused with a toast.
				if (TextUtils.isEmpty(verificationCode)) {
					Toast.makeText(NewsViewActivity.this, getString(R.string.news_survey_input_verification),
							Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(mVerificationId)) {
					Toast.makeText(NewsViewActivity.this, getString(R.string.news_survey_get_verification_failure),
							Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					vote(voteType, mVerificationId, verificationCode);
				}
			}
		});
		dialog.show();
	}

	private void requestVerificationCode(final ImageView codeImageView) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealResultEntity obj = (RealResultEntity) msg.obj;
				// A missing reply, entity or string shows the failure toast and keeps any earlier
				// mVerificationId and image.
				if (obj == null || obj.resultEntity == null || TextUtils.isEmpty(obj.resultEntity.ResultStr)) {
					Toast.makeText(NewsViewActivity.this, getString(R.string.news_survey_get_verification_failure),
							Toast.LENGTH_LONG).show();
				} else {
					// 前32位为验证码ID，其余为Base64编码的验证码图片
					mVerificationId = obj.resultEntity.ResultStr.substring(0, 32);
					Bitmap bitmap = base64ToBitmap(obj.resultEntity.ResultStr.substring(32));
					codeImageView.setImageBitmap(bitmap);
				}
			}
		};

		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				CmdEntity cmd = BizNews.getSurveyVoteVerificationCmd(NewsViewActivity.this);
				RealResultEntity objEntity = CmdHelper.GetResult(cmd, NewsViewActivity.this);
				return objEntity;
			}
		}, new Callback<RealResultEntity>() {

			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	private Bitmap base64ToBitmap(String base64Data) {
		// Decodes with default flags; BitmapFactory returns null when the bytes are not a
		// decodable image, which leaves the ImageView without a picture.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}

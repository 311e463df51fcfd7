/*
 * Shows one news item: header text comes from the NewsEntity passed in the extras, and the body is
 * loaded into a pull-to-refresh WebView from a URL built by CmdHelper. initBundle fills mCategory,
 * mNewsEntity, mIsFromPush and mModelType. onCreate then runs initView, which sets the title,
 * wires the buttons, the WebView client and the "ZgyWeb" script bridge, and ends in bindView to
 * load page 0. Pulling past the end loads the next page. requestPaise sends a support request:
 * type "1" runs once at start to fetch the counts, and "2"/"3" run on the praise and criticism
 * taps; each reply refreshes both counters. Links on the loaded page's host stay in the WebView,
 * and other links are handed to the system.
 */
package com.solrovel.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.VideoPlayerActivity;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.view.ExtendWebView;
import com.solrovel.view.SimpleToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class NewsNormalActivity extends BasePresenterActivity {
    /**
     * Extra keys shared by the getBundle builders and initBundle.
     */
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_NEWS_ENTITY = "newsEntity";
    public static final String EXTRA_IS_FROM_PUSH = "isFromPush";

    private String mCategory = null;
    private NewsEntity mNewsEntity = null;
    private boolean mIsFromPush = false;

    private TextView mTitleView = null;
    private TextView mSubtitleView = null;
    private TextView mFromView = null;
    private TextView mTimeView = null;

    private Button mBtnWriteComment = null;
    private TextView mCommentNumView = null;
    private TextView mPraiseView = null;
    private TextView mCriticismView = null;
    /**
     * Serves both as the default model type and as the extra key under which the modelType variant
     * of getBundle stores its value.
     */
    public static final String MODEL_TYPE = "1";
    /**
     * initBundle overwrites this with bundle.getString(MODEL_TYPE), which is null when the extra
     * was never put; initView then falls back to the generic title.
     */
    private String mModelType = MODEL_TYPE;

    private ImageView mCollectionView = null;
    private ImageView mFontSizeView = null;
    private ImageView mShareView = null;

    private PullToRefreshWebView mWebView = null;
    /**
     * Page index passed to loadWebView: reset to 0 by bindView and pre-incremented on each pull,
     * so the first pull loads page 1.
     */
    private int mPage = 0;
    /**
     * Host of the last URL loaded by loadWebView; isPageHost compares link hosts against it.
     */
    private String mPageHost = null;

    /**
     * Without a push flag, getBoolean later yields false; without a model type, mModelType becomes
     * null.
     */
    public static Bundle getBundle(String category, NewsEntity newsEntity) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putSerializable(EXTRA_NEWS_ENTITY, newsEntity);

        return bundle;
    }

    public static Bundle getBundle(String category, NewsEntity newsEntity,String modelType) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putSerializable(EXTRA_NEWS_ENTITY, newsEntity);
        // The key is the constant MODEL_TYPE, which initBundle reads back.
        bundle.putString(MODEL_TYPE, modelType);

        return bundle;
    }


    public static Bundle getBundle(String category, NewsEntity newsEntity, boolean isFromPush) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putSerializable(EXTRA_NEWS_ENTITY, newsEntity);
        bundle.putBoolean(EXTRA_IS_FROM_PUSH, isFromPush);

        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_normal_activity);

        initView();
        // Type "1" only fetches the current counts; onSuccess shows no toast for an empty result
        // in this case.
        requestPaise("1");
    }

    @Override
    protected void initBundle() {
        Bundle bundle = getIntent().getExtras();
        // With no extras every field keeps its default, and bindView then loads nothing because
        // mNewsEntity stays null.
        if (bundle != null) {
            mCategory = bundle.getString(EXTRA_CATEGORY);
            mNewsEntity = (NewsEntity) bundle.getSerializable(EXTRA_NEWS_ENTITY);
            mIsFromPush = bundle.getBoolean(EXTRA_IS_FROM_PUSH);
            mModelType = bundle.getString(MODEL_TYPE);

        }
    }

    @Override
    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.tv_news_title);
        mSubtitleView = (TextView) findViewById(R.id.tv_news_subtitle);
        mFromView = (TextView) findViewById(R.id.tv_news_from);
        mTimeView = (TextView) findViewById(R.id.tv_news_time);

        mBtnWriteComment = (Button) findViewById(R.id.btn_news_write_comment);
        mCommentNumView = (TextView) findViewById(R.id.tv_news_comment);
        mPraiseView = (TextView) findViewById(R.id.tv_news_praise);
        mCriticismView = (TextView) findViewById(R.id.tv_news_criticism);

        mCollectionView = (ImageView) findViewById(R.id.iv_news_collection);
        mFontSizeView = (ImageView) findViewById(R.id.iv_news_font_size);
        mShareView = (ImageView) findViewById(R.id.iv_news_share);

        mWebView = (PullToRefreshWebView) findViewById(R.id.wv_news);
        // Title rules: a null model type gets the generic title; category "2" picks by model type
        // "1", "2" or "3", and other values leave the title unset; any other category gets the
        // fixed platform title.
        if(mModelType == null)
        {
        	setActionBarTitle("详情查看");
        }
        else if (mCategory.equals("2"))
        {
        	if(mModelType.equals("1"))
        	{
        		setActionBarTitle(getString(R.string.news));
        	}
        	else if (mModelType.equals("2"))
        	{
        		setActionBarTitle(getString(R.string.lz));
        	}
        	else if(mModelType.equals("3"))
        	{
        		setActionBarTitle(getString(R.string.jq));
        	}
        }
        else
        {
        	setActionBarTitle("市州平台");
        }
        // Runs after the branches above so that a push always overrides their title.
        if(mIsFromPush == true)
        {
        	setActionBarTitle("推送详情");
        }
        mBtnWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mPraiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	requestPaise("2");
            }
        });

        mCriticismView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	requestPaise("3");
            }
        });

        mCollectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	collection();
            }
        });

        mFontSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 1. 定义字体变量
            	final WebSettings.TextSize FONT_SIZE[] = {WebSettings.TextSize.SMALLER,
            	    WebSettings.TextSize.NORMAL,WebSettings.TextSize.LARGER};
            	// 生成列表对话框并显示
            	String title = "更多操作";
            	String[] items = getResources().getStringArray(R.array.news_normal_font);
            	DialogTool.createListDialog2(mActivity, 0, title, items, 
            	new DialogInterface.OnClickListener() {
            	    @Override
            	    public void onClick(DialogInterface dialog, int which) {
            	        //按所选项切换字体大小
            	        ((ExtendWebView)mWebView.getRefreshableView()).getSettings().setTextSize(FONT_SIZE[which]);
            	        dialog.dismiss();
            	    }               
            	}).show();
            }
            
           
        });

        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content;
                // Both branches send the same text and differ only in the image: a bundled default
                // icon URI when the news has no image, otherwise the news image path.
                if(TextUtils.isEmpty(mNewsEntity.NewsImgPath)){
                    String picUrl = BitmapUtils.getDefaultIconUri(getResources());
                    content = getString(R.string.news_share_text, mNewsEntity.NewsTopContent, ((ExtendWebView)mWebView.getRefreshableView()).getUrl());
                    mBizGlobal.share(mNewsEntity.NewsTitle,content, picUrl, null, ((ExtendWebView)mWebView.getRefreshableView()).getUrl());
                } else {
                    content = getString(R.string.news_share_text, mNewsEntity.NewsTopContent, ((ExtendWebView)mWebView.getRefreshableView()).getUrl());
                    mBizGlobal.share(mNewsEntity.NewsTitle,content, null, mNewsEntity.NewsImgPath, ((ExtendWebView)mWebView.getRefreshableView()).getUrl());
                }
            }
        });

        // Only pulling up from the bottom triggers onRefresh, which appends paging.
        mWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadWebView(++mPage);
            }
        });

        mWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error replaces the page with the bundled error page.
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host links load inside the WebView, and other URLs go to ACTION_VIEW; with
                // no app to handle them the click is dropped. Returning true stops the WebView
                // from navigating on its own.
                if (isPageHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull indicator after every finished load, the error page included.
                mWebView.onRefreshComplete();
            }
        });

        mWebView.getRefreshableView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        
        // Page script reaches this object as "ZgyWeb"; on API 17 and above only methods marked
        // @JavascriptInterface are callable from script.
        mWebView.getRefreshableView().addJavascriptInterface(new Object(){
    
        	public void clickOnAndroid(double GPSX,double GPSY){
            	
            }
            @JavascriptInterface
            public void PlayVideo(String url)
            {
            	// Wi-Fi plays at once; any other connection asks first through showTipDialog.
            	if(isWifiConnect())
            	{
            		startActivity(mActivity, VideoPlayerActivity.class, VideoPlayerActivity.getBundle(url));
            	}
            	else
            	{
            		// 页面的调用在JavaBridge线程，对话框只能在UI线程创建
            		runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            				showTipDialog(url);
            			}
            		});
            	}
               
            }
            @JavascriptInterface
            public void doLink(String NewsOid,String NewsModelType)
            {
            	// NewsOid is decrypted into the JSON of a NewsEntity. Model type "2" opens
            	// SpecialListActivity and any other value opens another NewsNormalActivity with
            	// the same category. Any exception is swallowed, so a bad payload opens nothing.
            	if(TextUtils.equals("2",NewsModelType)){
            		try {
            			NewsEntity special = JsonHelper.parseObject(SymmetricMethod.decryptString(NewsOid), NewsEntity.class);
            			startActivity(mActivity, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory, special.NewsId, special.NewsImgPath, special.NewsTitle));
            		}catch(Exception e){}
            	}else{
            		try {
            			startActivity(mActivity, NewsNormalActivity.class, getBundle(mCategory, JsonHelper.parseObject(SymmetricMethod.decryptString(NewsOid), NewsEntity.class)));
            		}catch(Exception e){}
                    			
            	}
               
            }
           
        }, "ZgyWeb");
        
        WebSettings webSettings = mWebView.getRefreshableView().getSettings();
        // JavaScript must be on for the bridge; overview mode plus wide viewport fit the page to
        // the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Runs last so the client, bridge and settings are in place before the first load.
        bindView();
    }

    @Override
    protected void bindView() {
        if (mNewsEntity != null) {
            mTitleView.setText(mNewsEntity.NewsTitle);
            mSubtitleView.setText(mNewsEntity.NewsTopContent);
            mFromView.setText(mNewsEntity.NewsFrom);
            // Shortens the publish time to minutes.
            mTimeView.setText(cutSec(mNewsEntity.NewsPubTime));

            mPage = 0;
            loadWebView(mPage);
        }
    }
    /**
     * 截掉 日期 时间到分
     */
    public String cutSec(String newsPubTime) {
    	// Example: "10:25:30" splits into ["10","25","30"] and returns "10:25"; anything before
    	// the first colon is kept whole. The input must contain at least one colon.
    	String[] str = newsPubTime.split(":");
		return str[0]+":"+str[1];
	}


	private void loadWebView(int page) {
    	String url = null;
    	// URL choice: a push in category "1" uses the news URL with the entity's own model type
    	// and page; any other push uses the push URL, which takes no page; a non-push passes
    	// mCategory as the type argument of the news URL.
    	if(mIsFromPush == true){
    		if(TextUtils.equals("1",mCategory)){
    			url = CmdHelper.getNewsUrl(mActivity, mNewsEntity.NewsId, mNewsEntity.NewsModelType, page);
    		}
    		else
    		{
    			
    			url = CmdHelper.getPushUrl(mActivity, mNewsEntity.NewsId);

    		}
    	}else{
    	    url = CmdHelper.getNewsUrl(mActivity, mNewsEntity.NewsId, mCategory, page);

    	}
        // The host is recorded before loading so that link clicks on this page are compared
        // against it.
        if (url != null) {
            mPageHost = Uri.parse(url).getHost();
        }
        
        mWebView.getRefreshableView().loadUrl(url);
      
    }

    private boolean isPageHost(String url) {
        // Before any load, and for URLs whose parse yields no host, every link counts as foreign
        // and goes to ACTION_VIEW; hosts compare case-insensitively.
        if (url == null || mPageHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(mPageHost);
    }

    @Override
    protected boolean handleBackPressed() {
        // Back first steps through the WebView history; false hands the press back to the caller.
        if (mWebView.getRefreshableView().canGoBack()) {
            mWebView.getRefreshableView().goBack();
            return true;
        }
        return false;
    }

    private void collection() {
       // Saving a favourite requires a logged-in user.
       if (mBizGlobal.getIsLogin()) {

            try {
                String userOid = null;

                    // An exception from the user lookup or the save shows the failure toast; a
                    // false return from SaveFavoriteNews shows nothing.
                    userOid = BizUser.GetUserInfo(mActivity).UserId;

             if (BizNews.SaveFavoriteNews(mActivity, mNewsEntity, userOid)) {
                SimpleToast.showToast(mActivity, "收藏成功");
             }
            } catch (Exception e) {
                SimpleToast.showToast(mActivity, "收藏失败");
            }
        } else {
            SimpleToast.showToast(mActivity, "请先登录，才能收藏新闻");
        }



    }
    private void requestPaise(final String praiseType){

		// The request is built from the news id, the type and the category and sent through
		// mConnectHelper; the counters are updated in the callback.
		mConnectHelper.requestData(BizNews.UpdateNewsSupport(mActivity, mNewsEntity.NewsId, praiseType,mCategory), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);

				//返回点赞数等
				int countPraise = 0;
				int countCriticism = 0;

				// An empty result keeps both counts at 0; for the "2"/"3" taps a toast is also
				// shown, its text depending on whether the category is "1".
				if (TextUtils.isEmpty(entity.ResultStr))
				{
					if (!"1".equals(praiseType))
					{
						if(TextUtils.equals(mCategory, "1")){
							SimpleToast.showToast(mActivity,getString(R.string.update_later));
						}else{
							SimpleToast.showToast(mActivity,getString(R.string.sevice_exception));
						}
					}
				}
				else
				{
					// Expects "praise,criticism", e.g. "12,3" gives 12 and 3.
					String[] temp = entity.ResultStr.split(",");
					countPraise = Integer.parseInt(temp[0]);
					countCriticism = Integer.parseInt(temp[1]);
				}

				mPraiseView.setText(getString(R.string.news_praise, countPraise));
				// Both labels use the same news_praise format string.
				mCriticismView.setText(getString(R.string.news_praise, countCriticism));
			}

			// On failure the labels keep their previous text.
			@Override
			public void onFailure(ResponseFailure failure) {
			}
		});

	}
    /**
     * 判断WiFi
     */
    private boolean isWifiConnect()
    {
    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// True only when the Wi-Fi network info reports connected; mobile data returns false.
    	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
    	if (mWifi.isConnected()) 
    	{
    		return true;
    	} 
    	return false;
    }
    /**
     * 进入播放器  alert
     */
    private void showTipDialog(final String videoUrl)
	{
		   // OK dismisses and then opens the player with videoUrl; Cancel only dismisses.
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	       builder.setMessage(R.string.network_not_wifi_tip);  
	       builder.setTitle(R.string.dialog_title);  
	       builder.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {  
	           @Override  
	           public void onClick(DialogInterface dialog, int which) {  
	               dialog.dismiss();  
	               startActivity(mActivity, VideoPlayerActivity.class, VideoPlayerActivity.getBundle(videoUrl));
	           }  
	       });  
	       builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {  
	           @Override  
	           public void onClick(DialogInterface dialog, int which) {  
	               dialog.dismiss();  
	           }  
	       });  
	  
	      builder.create().show(); 
		
	}
}

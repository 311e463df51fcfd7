/*
 * Hosts a web page in a WebView and turns calls from that page into app navigation. The URL and
 * the context values (category, title, government ids) come from the fragment arguments, and the
 * WebView loads that URL. Links on the same host stay in the WebView, and links to any other host
 * go to an external activity. A JSInterface is exposed to page scripts as "ZgyWeb". OpenDetail and
 * OpenModel post work through a shared Handler. OpenDetail fetches and decrypts a news record,
 * then opens an activity chosen by its type. OpenModel swaps in a MainFragment on the back stack.
 */
package com.solrovel.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrovel.R;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.VoteActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.view.SimpleToast;

/**
 * Web页面公共类
 *
 */
public class WebFragment2 extends BasePresenterFragment {

    /**
     * Argument key that both getBundle and initBundle use for the page address.
     */
    public static final String EXTRA_URL = "url";
    public static final int FROM_PAGE_OTHERS = 0;
    
    /** web文章详细   NewsType: 1 */
    public static final int NEWS_TYPE_NORMAL = 1;
    /** 专题详细   NewsType: 2 */
    public static final int NEWS_TYPE_SPECIAL = 2;
    /** 专题文章详细   NewsType: 3 */
    public static final int NEWS_TYPE_SPECIAL_NORMAL = 3;
    /**图解文章   NewsType: 4*/
    public static final int NEWS_TYPE_PICTURE = 4;
    /**专题图解文章   NewsType: 5*/
    public static final int NEWS_TYPE_SPECIAL_PICTURE = 5;
    /**独家曝光   NewsType: 6*/
    public static final int NEWS_TYPE_POPULARIZE = 6;
    /**专题独家曝光   NewsType: 7*/
    public static final int NEWS_TYPE_SPECIAL_POPULARIZE = 7;
    /**网上投票   NewsType: 8*/
    public static final int NEWS_TYPE_VOTE = 8;
    /**图文视频直播   NewsType: 9*/
    public static final int NEWS_TYPE_ONLINE = 9;
    /**图文视频直播（独家曝光）   NewsType: 10*/
    public static final int NEWS_TYPE_ONLINE_POPULARIZE = 10;
    
    /**
     * This default only survives when there are no arguments at all, because initBundle assigns
     * getString's result, which is null for a missing key.
     */
    private String mCategory = "2";
    private String mTitle = null;
    private String mGovernmentOid = null;
    private String mGovernmentGuidPath = null;
    private int mFromPage = FROM_PAGE_OTHERS;
    /** 访问者：web页面 */
    private WebView mWebView = null;
    /** 访问地址 */
    private String mUrl = null;

    /** 构造参数 */
    public static Bundle getBundle(String url) {
        // Only the URL is set, so initBundle later reads null for category, title and the
        // government values, and 0 for from_page.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        return bundle;
    }

    @Override
    protected void initBundle() {
        // Must run before onCreateView, since mUrl is loaded there and compared against in link
        // handling.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(EXTRA_URL);
            mCategory = bundle.getString("category");
            mTitle = bundle.getString("title");
            mGovernmentOid = bundle.getString("government_oid");
            mGovernmentGuidPath = bundle.getString("government_guid_path");
            mFromPage = bundle.getInt("from_page");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_activity, container, false);
        mWebView = (WebView) view.findViewById(R.id.wv_web_main);
        // Scripts must run for the page to reach the ZgyWeb bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Every load goes to the network instead of reusing cached content.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach the JSInterface under the global name ZgyWeb.
        mWebView.addJavascriptInterface(new JSInterface(this), "ZgyWeb");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有与首页同一网站的页面在此打开（页面可调用ZgyWeb），外站链接交给浏览器
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                    // Loading in place keeps the page in this WebView's history, so
                    // handleBackPressed can return to it.
                    view.loadUrl(url);
                } else {
                    try {
                        // A link whose host differs from mUrl's host is handed to whatever app
                        // handles ACTION_VIEW, and if none exists the link is silently ignored.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                // Returning true tells the WebView the app handled the URL itself in both
                // branches, so it does not load it again.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Loads the address taken from the arguments by initBundle.
        mWebView.loadUrl(mUrl);
        return view;
    }

    @Override
    public boolean handleBackPressed() {
        boolean flag = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            flag = true;
        }

        return flag;
    }



    /** 访问者：去下一级Fragment */
    private void goToNextFragment(String oid) {
        // Builds a MainFragment with category "1" and the title and government values carried
        // over, and passes oid as currentID.
        MainFragment mainFragment = new MainFragment();
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bd = MainFragment.getBundle("1", mTitle, mGovernmentOid, mGovernmentGuidPath, 0);
        bd.putString("currentID", oid);
        mainFragment.setArguments(bd);
        ft.replace(R.id.fl_fragment_container, mainFragment);
        // With the back stack entry, pressing back pops MainFragment and shows this page again.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Created at construction, so posted work runs on the thread that built the fragment.
     */
    Handler handler = new Handler();

    /**
     * Posts the request instead of running it directly, so the fetch and the later activity start
     * happen on the handler's thread.
     */
    public void OpenDetail(final String oid) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                getNewsDeital(oid);
            }
        });

    }

    /** 访问者：去不同的界面 */
    private void goToGovFragment(NewsEntity obj) {
        // 1 is passed as the fallback. Any value without its own case, including 1, 3, 6, 7 or
        // anything unlisted, goes to the default branch. For example, "4" opens
        // NewsPictureActivity.
        int type = ConvertUtils.stringToInt(obj.NewsType, 1);
        switch (type) {
            case NEWS_TYPE_ONLINE:
            case NEWS_TYPE_ONLINE_POPULARIZE:
                // Both live types pass the record's OnlineUrl along with its id, image and title.
                startActivity(mFragment, NewsOnlineActivity.class,
                        NewsOnlineActivity.getBundle(obj.NewsId, obj.OnlineUrl, obj.NewsImgPath, obj.NewsTitle));
                break;
            case NEWS_TYPE_PICTURE://图片新闻
            case NEWS_TYPE_SPECIAL_PICTURE: //专题图片新闻
                startActivity(mFragment, NewsPictureActivity.class, NewsPictureActivity.getBundle(mCategory, obj.NewsId));
                break;
            case NEWS_TYPE_VOTE: //网上投票
                startActivity(mFragment, VoteActivity.class, VoteActivity.getBundle(obj.NewsId));
                break;
            case NEWS_TYPE_SPECIAL://专题
                startActivity(mFragment, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory, obj.NewsId, obj.NewsImgPath, obj.NewsTitle));
                break;
            // NEWS_TYPE_NORMAL 一般新闻
            // NEWS_TYPE_SPECIAL_NORMAL 专题文章
            // NEWS_TYPE_POPULARIZE 独家曝光
            // NEWS_TYPE_SPECIAL_POPULARIZE 专题独家曝光
            default:
                // Normal, special-normal and popularize types get the whole entity rather than
                // just its id.
                startActivity(mFragment, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory, obj));
                break;
        }
    }

    /**
     * Posted to the handler like OpenDetail, so the fragment transaction runs on the handler's
     * thread.
     */
    public void OpenModel(final String oid) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                goToNextFragment(oid);
            }
        });

    }

    // 新闻详细
    private void getNewsDeital(String oid) {
        // Flow: request the news record by oid, decrypt the returned ResultStr, parse it, then
        // route by type.
        CmdEntity request = BizUser.getNewsInfo(oid);
        mConnectHelper.requestData(request, new ResponseCallback() {

            @Override
            public void onSuccess(String json) {
                ResultEntity result = mConnectHelper.getData(json, ResultEntity.class);
                // An empty ResultStr ends the callback without any message to the user.
                if (json == null || TextUtils.isEmpty(result.ResultStr)) {
                    return;
                }
                try {
                    // The payload is encrypted and must be decrypted before JSON parsing. Any
                    // exception from decrypting, parsing or navigating is only printed.
                    String ResultStr = SymmetricMethod.decryptString(result.ResultStr);
                    NewsEntity obj = JsonHelper.parseObject(ResultStr, NewsEntity.class);
                    goToGovFragment(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                // Only transport or server failures reach the user, as a toast.
                SimpleToast.showToast(getActivity(), failure.getFailureDesc());
            }
        });
    }

}

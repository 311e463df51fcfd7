/*
 * Checks NewsNormalActivity, the detail screen a normal news row opens. It covers the title and
 * time, the server page its web view loads, the praise and criticism counts, favourites shown in
 * ShowFavoriteActivity, the share chooser, the next page on pulling up, and the ZgyWeb JavaScript
 * bridge that plays videos and opens specials. Each test takes its NewsEntity from the first
 * headline page through news(), so the detail gets the same object a list click passes on. Bridge
 * methods are called by reflection on a separate thread, as a page would call them, and the main
 * looper is then idled to run what they post.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.ShowFavoriteActivity;
import com.solrovel.TestKit;
import com.solrovel.VideoPlayerActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.InternetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

// 新闻详情：网页及其下一页、赞/踩（20008）、本地收藏与“我的收藏”、分享、页面（JavaScript）调用的视频
@RunWith(RobolectricTestRunner.class)
public class NewsNormalActivityTest extends TestKit {

    private final BizGlobal app = app();

    /** A news of the headline list, as the list passes it on. */
    static NewsEntity news(String title) {
        // Fetches page 1 of the headlines synchronously and returns the first entry with exactly
        // this title; a title not on that page fails the test with an AssertionError naming it.
        for (Object o : CmdHelper.GetResult(BizNews.GetNewsCmd(HEADLINES, "1", app()), app()).resultList) {
            if (((NewsEntity) o).NewsTitle.equals(title)) {
                return (NewsEntity) o;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void showsThePageAndCountsAndPraises() throws Exception {
        NewsEntity entity = news("本周末全市晴好");
        final NewsNormalActivity activity = open(NewsNormalActivity.class, NewsNormalActivity.getBundle("2", entity, "1"));
        assertEquals(activity.getString(R.string.news), ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText());
        assertEquals("本周末全市晴好", ((TextView) activity.findViewById(R.id.tv_news_title)).getText());
        assertEquals("2024-05-16 08:00", ((TextView) activity.findViewById(R.id.tv_news_time)).getText());

        // 网页：服务器上这条新闻的页面
        String url = shadowOf(web(activity)).getLastLoadedUrl();
        // The loaded URL must be the one CmdHelper.getNewsUrl builds for this news ID, category
        // "2" and page 0, and the page it names must show the title.
        assertEquals(CmdHelper.getNewsUrl(activity, entity.NewsId, "2", 0), url);
        assertTrue(InternetHelper.httpGet(url).contains("本周末全市晴好"));

        // 赞/踩：打开时取数，点赞后加一
        final TextView praise = (TextView) activity.findViewById(R.id.tv_news_praise);
        waitUntil(() -> praise.getText().length() > 0);
        int before = Integer.parseInt(praise.getText().toString());
        String criticism = ((TextView) activity.findViewById(R.id.tv_news_criticism)).getText().toString();
        praise.performClick();
        waitUntil(() -> praise.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(criticism, ((TextView) activity.findViewById(R.id.tv_news_criticism)).getText().toString());
    }

    @Test
    public void favouriteNeedsLoginAndIsListed() throws Exception {
        NewsNormalActivity activity = open(NewsNormalActivity.class, NewsNormalActivity.getBundle("2", news("图书馆延长开放时间"), "1"));
        app.setIsLogin(false);
        activity.findViewById(R.id.iv_news_collection).performClick();
        assertEquals("请先登录，才能收藏新闻", ShadowToast.getTextOfLatestToast());

        UserInfo user = new UserInfo();
        user.UserId = "C1000000-0000-0000-0000-000000000001";
        user.UserMobile = "13800000001";
        // The saved user gives the favourite an owner; with login set, the same click now stores
        // the news.
        BizUser.SaveUserInfo(activity, user);
        app.setIsLogin(true);
        activity.findViewById(R.id.iv_news_collection).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        ShowFavoriteActivity favourites = open(ShowFavoriteActivity.class, new android.os.Bundle());
        ListView list = (ListView) favourites.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the stored favourite must rebuild the detail intent with the saved entity and
        // its category "2".
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(favourites).getNextStartedActivity();
        NewsEntity again = (NewsEntity) detail.getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY);
        assertEquals("图书馆延长开放时间", again.NewsTitle);
        assertEquals("2", detail.getStringExtra(NewsNormalActivity.EXTRA_CATEGORY));
    }

    @Test
    public void fromANewsRowSharesPagesOnAndPlaysTheVideoThePageCalls() throws Exception {
        syncColumns();
        MainActivity main = open(MainActivity.class, MainActivity.getBundle(0));
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.prlv_main_fragment)).getRefreshableView();
        waitUntil(() -> dataRows(rows) > 0);
        final NewsEntity entity = news("视频：春季马拉松鸣枪开跑");
        // Searches past the header views for the row with the video news title, so the detail
        // opens through the list's own click handling.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            if (entity.NewsTitle.equals(((NewsEntity) rows.getItemAtPosition(i)).NewsTitle)) {
                rows.performItemClick(null, i, i);
                break;
            }
        }
        // next(main, ...) returns the intent the row click started, and the detail activity is
        // built from it.
        NewsNormalActivity activity = Robolectric.buildActivity(NewsNormalActivity.class, next(main, NewsNormalActivity.class)).setup().get();
        activity.findViewById(R.id.iv_news_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the URL the web view loaded, so sharing passes on the current
        // page address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(shadowOf(web(activity)).getLastLoadedUrl()));

        // 上拉：服务器的下一页
        String first = InternetHelper.httpGet(shadowOf(web(activity)).getLastLoadedUrl());
        // The page loaded before the pull was fetched just above, so its content can be compared
        // with the next page.
        MainActivityTest.pull((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) activity.findViewById(R.id.wv_news),
                com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        String second = InternetHelper.httpGet(shadowOf(web(activity)).getLastLoadedUrl());
        assertTrue(second, second.contains("视频：春季马拉松鸣枪开跑") && !second.equals(first));

        // 页面的“播放”链接在 JavaBridge 线程调用 ZgyWeb.PlayVideo(url)；非 WiFi 先确认，WiFi 直接播放
        assertTrue(web(activity).getSettings().getJavaScriptEnabled());
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("ZgyWeb");
        final Method play = bridge.getClass().getMethod("PlayVideo", String.class);
        assertTrue(play.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        play.setAccessible(true);
        // This first call runs without WiFi, so a confirm dialog appears; only its positive button
        // starts the player with the given address.
        fromPage(() -> play.invoke(bridge, "视频地址"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("视频地址", next(activity, VideoPlayerActivity.class).getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_URL));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Once WiFi is marked connected, the next call starts the player at once with no dialog to
        // confirm.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        fromPage(() -> play.invoke(bridge, entity.OnlineUrl));
        assertEquals(entity.OnlineUrl, next(activity, VideoPlayerActivity.class).getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_URL));
    }

    /** A page's call: on the web view's bridge thread, then what it posts to the UI thread runs. */
    private static void fromPage(java.util.concurrent.Callable<?> call) throws Exception {
        // A one-element array carries an exception out of the lambda, because a local variable the
        // lambda writes to must be effectively final.
        final Exception[] failed = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                call.call();
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        // join waits for the call to finish. Any exception is then rethrown on the test thread,
        // and the main looper is idled so posted UI work runs before the asserts.
        bridge.join();
        if (failed[0] != null) {
            throw failed[0];
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLinkToASpecialOpensThatSpecial() throws Exception {
        NewsNormalActivity activity = open(NewsNormalActivity.class, NewsNormalActivity.getBundle("2", news("本周末全市晴好"), "1"));
        NewsEntity special = news("专题：2024年民生实事");
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("ZgyWeb");
        Method link = bridge.getClass().getMethod("doLink", String.class, String.class);
        link.setAccessible(true);
        // doLink receives the special entity as encrypted JSON plus a category, which is the form
        // a page link passes; the special list must open with that special's title.
        link.invoke(bridge, com.solrovel.connection.SymmetricMethod.encryptString(com.solrovel.helper.JsonHelper.toJSON(special)), "2");
        Intent list = next(activity, SpecialListActivity.class);
        assertEquals("专题：2024年民生实事", list.getStringExtra(NewsFragment.EXTRA_SPECIAL_TITLE));
    }

    static android.webkit.WebView web(Activity activity) {
        // The detail web view sits inside a PullToRefreshWebView, and its refreshable view is the
        // WebView the checks read.
        return ((com.handmark.pulltorefresh.library.PullToRefreshWebView) activity.findViewById(R.id.wv_news)).getRefreshableView();
    }
}

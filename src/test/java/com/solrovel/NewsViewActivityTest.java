/*
 * Robolectric tests for the news detail screen and the special-topic list, each opened with the
 * extras a list row sends. headline fetches the first headline of a given NewsType through the
 * command the list uses. openFromList wraps that headline as NewsOid, NewsType "2", NewsModelType
 * 2 and its JSON under ListNews. The tests cover a picture news' pager and praise count, a topic
 * list opening one of its news, and saving a favourite. They also follow a page link through the
 * ZgyWeb bridge without the first screen losing its own news.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.biz.BizNews;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// ui.NewsFragment 打开的旧版界面：新闻详情（图片 20005、赞/踩 20008）、专题（20006）
@RunWith(RobolectricTestRunner.class)
public class NewsViewActivityTest extends TestKit {

    /** The first headline of this NewsType, as the list gets it. */
    private static NewsEntity headline(String newsType) {
        // CmdHelper.GetResult returns the parsed result directly. Rows of other types are skipped
        // and the first match wins.
        for (Object o : CmdHelper.GetResult(BizNews.GetNewsCmd(HEADLINES, "1", app()), app()).resultList) {
            if (newsType.equals(((NewsEntity) o).NewsType)) {
                return (NewsEntity) o;
            }
        }
        throw new AssertionError(newsType);
    }

    /** Opens the detail as a row of ui.NewsFragment does: NewsOid, NewsType "2", NewsModelType, ListNews. */
    private static NewsViewActivity openFromList(NewsEntity news) {
        Intent intent = new Intent(app(), NewsViewActivity.class).putExtra("NewsOid", news.NewsId)
                .putExtra("NewsType", "2").putExtra("NewsModelType", 2).putExtra("ListNews", JsonHelper.toJSON(news));
        return Robolectric.buildActivity(NewsViewActivity.class, intent).setup().get();
    }

    @Test
    public void pictureNewsShowsItsPicturesAndCounts() throws Exception {
        NewsViewActivity activity = openFromList(headline("4"));
        final TextView pager = (TextView) activity.findViewById(R.id.textPager);
        // "1/3" is the pager label for the first of three pictures, so waiting for it shows the
        // picture request has come back.
        waitUntil(() -> "1/3".equals(pager.getText().toString()));
        assertEquals("城墙", ((TextView) activity.findViewById(R.id.textContent)).getText());
        final TextView praise = (TextView) activity.findViewById(R.id.textPraise);
        // Only the form of the praise text is checked: it must become a number once the counts
        // load.
        waitUntil(() -> praise.getText().toString().matches("\\d+"));
    }

    @Test
    public void specialTopicListsItsNewsAndOpensThem() throws Exception {
        // ui.NewsFragment 的专题行：ListNews、NewsModelType
        Intent intent = new Intent(app(), ZTNewsActivity.class)
                .putExtra("ListNews", JsonHelper.toJSON(headline("2"))).putExtra("NewsModelType", 2);
        ZTNewsActivity activity = Robolectric.buildActivity(ZTNewsActivity.class, intent).setup().get();
        assertEquals("十件民生实事进展", ((TextView) activity.findViewById(R.id.txtInfo)).getText());
        final ListView rows = ((PullDownView) activity.findViewById(R.id.pullDownView1)).getListView();
        // Counting only the rows between headers and footers isolates the topic's three news.
        waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3);
        int first = rows.getHeaderViewsCount();
        assertEquals("民生实事之一：加装电梯", ((NewsEntity) rows.getItemAtPosition(first)).NewsTitle);
        // performItemClick takes the adapter position, headers included, and the detail screen it
        // opens receives that news item's id.
        rows.performItemClick(null, first, first);
        Intent detail = next(activity, NewsViewActivity.class);
        assertEquals("D1000000-0000-0000-0000-000000000013", detail.getStringExtra("NewsOid"));
    }

    @Test
    public void savesTheNewsWithItsPictureAndFollowsPageLinks() throws Exception {
        NewsEntity news = headline("1");
        NewsViewActivity activity = openFromList(news);
        com.solrovel.entity.UserInfo user = new com.solrovel.entity.UserInfo();
        user.UserId = "C1000000-0000-0000-0000-000000000001";
        // A saved user and the login flag are set directly, so the favourite action runs as a
        // logged-in user.
        com.solrovel.biz.BizUser.SaveUserInfo(activity, user);
        app().setIsLogin(true);
        activity.findViewById(R.id.textCollection).performClick();
        // The saved favourite keeps the picture path of the list item it came from.
        assertEquals(news.NewsImgPath, BizNews.GetFavoriteNews(activity).get(0).NewsImgPath);

        // 页面里的新闻链接调用 ZgyWeb.doLink(加密的新闻, 类型)
        Object bridge = org.robolectric.Shadows.shadowOf(((com.solrovel.controls.PullToRefreshWebView) activity
                .findViewById(R.id.pull_webview)).getRefreshableView()).getJavascriptInterface("ZgyWeb");
        // getMethod finds the public doLink. WebView exposes to page script only methods annotated
        // with JavascriptInterface, which the next assertion checks.
        java.lang.reflect.Method link = bridge.getClass().getMethod("doLink", String.class, String.class);
        org.junit.Assert.assertTrue(link.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // setAccessible lets reflection call into the bridge object even when its class is not
        // public.
        link.setAccessible(true);
        // The link argument is the news JSON encrypted with SymmetricMethod. The started screen
        // receives plain JSON under ListNews, so doLink decrypts it before opening the news.
        link.invoke(bridge, com.solrovel.connection.SymmetricMethod.encryptString(JsonHelper.toJSON(headline("4"))), "1");
        Intent linked = next(activity, NewsViewActivity.class);
        assertEquals(JsonHelper.toJSON(headline("4")), linked.getStringExtra("ListNews"));

        // back from the linked article, the first one's buttons still act on the first news
        Robolectric.buildActivity(NewsViewActivity.class, linked).setup();
        activity.findViewById(R.id.textCollection).performClick();
        // There is still exactly one favourite, the first news, so the second click neither saved
        // the linked news nor added a duplicate.
        assertEquals(1, BizNews.GetFavoriteNews(activity).size());
        assertEquals(news.NewsId, BizNews.GetFavoriteNews(activity).get(0).NewsId);
    }
}

/*
 * Opens the screens a news row can lead to, each through its own getBundle, and checks what they
 * load. These are a picture news paged by a ViewPager with an index, caption and praise counter; a
 * special list filled with its member news; and the online page. The online page loads the address
 * it is given or, without one, a page the server renders for that news ID.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.entity.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 列表点开的其他新闻界面：图片新闻（20005）、专题列表（20006）、在线直播
@RunWith(RobolectricTestRunner.class)
public class NewsItemScreensTest extends TestKit {
    static final String PICTURES = "D1000000-0000-0000-0000-000000000004";
    static final String SPECIAL = "D1000000-0000-0000-0000-000000000003";

    @Test
    public void pictureNewsPagesThroughItsPicturesAndPraises() throws Exception {
        final NewsPictureActivity activity = open(NewsPictureActivity.class, NewsPictureActivity.getBundle("2", PICTURES));
        final TextView index = (TextView) activity.findViewById(R.id.tv_news_picture_index);
        waitUntil(() -> index.getText().toString().equals("1/3"));
        assertEquals("城墙", ((TextView) activity.findViewById(R.id.tv_news_picture_content)).getText());
        assertEquals("图集：古城春色", ((TextView) activity.findViewById(R.id.tv_news_picture_title)).getText());
        ((ViewPager) activity.findViewById(R.id.vp_news_picture)).setCurrentItem(2);
        // Item 2 is the third picture, and the index and caption are already updated when
        // setCurrentItem returns, without a wait.
        assertEquals("3/3", index.getText().toString());
        assertEquals("护城河", ((TextView) activity.findViewById(R.id.tv_news_picture_content)).getText());

        final TextView criticism = (TextView) activity.findViewById(R.id.tv_new_picture_criticism);
        // The counter text stays empty until its count arrives; the click must then add exactly
        // one.
        waitUntil(() -> criticism.getText().length() > 0);
        int before = Integer.parseInt(criticism.getText().toString());
        criticism.performClick();
        waitUntil(() -> criticism.getText().toString().equals(String.valueOf(before + 1)));
    }

    @Test
    public void specialListShowsItsMembers() throws Exception {
        SpecialListActivity activity = open(SpecialListActivity.class,
                SpecialListActivity.getBundle("2", SPECIAL, "http://127.0.0.1/Pics/n03.jpg", "专题：2024年民生实事"));
        assertEquals("专题：2024年民生实事", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText());
        // The list exists only after the fragment holding it is added, so the lookup is retried
        // until it is non-null.
        waitUntil(() -> activity.findViewById(R.id.prlv_main_fragment) != null);
        final ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.prlv_main_fragment)).getRefreshableView();
        waitUntil(() -> dataRows(rows) == 3);
        // Besides the first title, the rendered rows must include the picture news that has only
        // two pictures.
        assertEquals("民生实事之一：加装电梯", ((NewsEntity) rows.getItemAtPosition(rows.getHeaderViewsCount())).NewsTitle);
        // 只有两张图的图片新闻：第三张显示空图
        assertTrue(rows(rows).contains("民生实事之二：口袋公园（图）"));
        // 专题里的图片新闻打开图片界面
        assertEquals(NewsPictureActivity.class.getName(), click(activity, rows, "5").getComponent().getClassName());
    }

    @Test
    public void onlineNewsOpensItsAddressOrItsPage() throws Exception {
        NewsOnlineActivity live = open(NewsOnlineActivity.class,
                NewsOnlineActivity.getBundle("D1000000-0000-0000-0000-000000000006", "http://127.0.0.1/live", null, "直播：市政府新闻发布会"));
        assertEquals("直播：市政府新闻发布会", ((TextView) live.findViewById(R.id.tv_actionbar_title)).getText());
        // The second getBundle argument is the address; when it is given, the web view loads
        // exactly that URL.
        assertEquals("http://127.0.0.1/live", shadowOf((android.webkit.WebView) live.findViewById(R.id.wv_web_main)).getLastLoadedUrl());

        NewsOnlineActivity page = open(NewsOnlineActivity.class,
                NewsOnlineActivity.getBundle("D1000000-0000-0000-0000-000000000007", null, null, "在线科普：急救常识"));
        // With a null address, the loaded URL is fetched over HTTP and must contain the title, so
        // it points at a page served for this news ID.
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_web_main)).getLastLoadedUrl();
        assertTrue(com.solrovel.helper.InternetHelper.httpGet(url).contains("在线科普：急救常识"));
    }
}

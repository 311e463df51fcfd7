/*
 * Opens MainActivity on a chosen tab after syncing columns and checks the news tab end to end: the
 * column pager, the first page of rows and the header picture, paging by pulling up, replacing by
 * pulling down, and which screen a row click starts for each news type. pull() simulates a gesture
 * by setting the widget's private mode field and calling its refresh listener directly, so the
 * fragment's real refresh code runs without touch input. network() switches connectivity, and
 * every check waits with waitUntil because the rows arrive asynchronously.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.entity.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

// 主界面新闻页签：服务器的栏目、新闻列表与头图、分页、点击按类型打开
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestKit {

    /**
     * Columns are synced before every open so the tabs and pager are built from the server's
     * column list.
     */
    private MainActivity open(int tab) throws Exception {
        syncColumns();
        return open(MainActivity.class, MainActivity.getBundle(tab));
    }

    @Test
    public void newsTabShowsColumnsListHeaderAndPages() throws Exception {
        MainActivity activity = open(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_frame);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("头条", pager.getAdapter().getPageTitle(0));
        assertEquals("本地", pager.getAdapter().getPageTitle(1));

        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.prlv_main_fragment);
        final ListView rows = list.getRefreshableView();
        // 10 rows is the full first page that GetResultTest also reads.
        waitUntil(() -> dataRows(rows) == 10);
        // The first data item comes after the header views, where the header picture sits.
        assertEquals("城市轨道交通三号线今日开通", ((NewsEntity) rows.getItemAtPosition(rows.getHeaderViewsCount())).NewsTitle);
        // 头图：20003 的置顶新闻
        waitUntil(() -> ((TextView) rows.findViewById(R.id.tv_news_list_top_title)).getText().length() > 0);

        // 上拉加载第二页（追加）；再上拉已过最后一页（服务器不回列表）：刷新结束，列表不变
        pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> dataRows(rows) == 12);
        // This pull asks for a page past the end. The list must stop refreshing and keep its 12
        // rows, so an empty reply neither clears nor extends it.
        pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> !list.isRefreshing());
        assertEquals(12, dataRows(rows));
        // 滚过整页（行类型 1..10 都要回收），再下拉刷新回到第一页（替换）
        for (int i = 0; i < 40; i++) {
            rows.scrollListBy(100);
        }
        pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
        waitUntil(() -> dataRows(rows) == 10);

        // 点击按新闻类型打开不同界面
        Intent normal = click(activity, rows, "1");
        // click returns the intent a row of the given news type started: 1 opens the normal
        // detail, 2 a special list, 4 pictures and 9 the online page.
        assertEquals(NewsNormalActivity.class.getName(), normal.getComponent().getClassName());
        assertEquals("1", normal.getStringExtra(NewsNormalActivity.MODEL_TYPE)); // 新闻栏目的类型（详情页标题“新闻”）
        assertEquals(SpecialListActivity.class.getName(), click(activity, rows, "2").getComponent().getClassName());
        assertEquals(NewsPictureActivity.class.getName(), click(activity, rows, "4").getComponent().getClassName());
        Intent online = click(activity, rows, "9");
        assertEquals(NewsOnlineActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("D1000000-0000-0000-0000-000000000006", online.getExtras().getString(NewsOnlineActivity.EXTRA_NEWS_ID));

        // 本地栏目：不认识的新闻类型按普通新闻显示，行照常回收
        pager.setCurrentItem(1);
        // The local column's list lives in the second fragment's own view, so it is looked up
        // there rather than through the activity.
        final PullToRefreshListView local = ((CommonNavigationAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.prlv_main_fragment);
        waitUntil(() -> dataRows(local.getRefreshableView()) == 2);
        for (int i = 0; i < 10; i++) {
            local.getRefreshableView().scrollListBy(100);
        }
        pull(local, PullToRefreshBase.Mode.PULL_FROM_START);
        waitUntil(() -> !local.isRefreshing());
    }

    @Test
    public void failedPullEndsAndKeepsItsPage() throws Exception {
        MainActivity activity = open(0);
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.prlv_main_fragment);
        final ListView rows = list.getRefreshableView();
        waitUntil(() -> dataRows(rows) == 10);
        // 断网时上拉：提示，刷新结束；网络恢复后上拉取的仍是第二页
        network(false);
        pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> !list.isRefreshing());
        assertEquals(activity.getString(R.string.connection_error_no_response), ShadowToast.getTextOfLatestToast());
        network(true);
        pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> dataRows(rows) == 12);

        // 两会页签（NewNewsFragment）：断网上拉、过最后一页上拉，刷新都结束
        ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        waitUntil(() -> firstTitle(activity) != null && firstTitle(activity).startsWith("两会"));
        final PullToRefreshListView other = (PullToRefreshListView) activity.findViewById(R.id.prlv_main_fragment);
        network(false);
        pull(other, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> !other.isRefreshing());
        network(true);
        pull(other, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> !other.isRefreshing());
    }

    @Test
    public void shoppingTabIndexStaysOnTheNewsTab() throws Exception {
        MainActivity activity = open(MainActivity.TAB_SHOPPING);
        assertEquals(0, ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherNewsTabsShowTheirColumns() throws Exception {
        MainActivity activity = open(0);
        android.widget.TabHost tabs = (android.widget.TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(2).performClick();
        waitUntil(() -> firstTitle(activity) != null && firstTitle(activity).startsWith("两会"));
        assertEquals("两会", ((ViewPager) activity.findViewById(R.id.vp_main_frame)).getAdapter().getPageTitle(0));
        tabs.getTabWidget().getChildAt(3).performClick();
        waitUntil(() -> firstTitle(activity) != null && firstTitle(activity).startsWith("警情"));
        assertEquals("警情", ((ViewPager) activity.findViewById(R.id.vp_main_frame)).getAdapter().getPageTitle(0));
    }

    @Test
    public void deviceCheckOffersTheNewVersion() throws Exception {
        open(0);
        // The upgrade dialog appears some time after opening, once the device check reply arrives.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.getTitle().toString().endsWith("版本升级(2.0)"));
        assertEquals("新版客户端\r\n修复已知问题", dialog.getMessage().toString());
    }

    private static String firstTitle(MainActivity activity) {
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.prlv_main_fragment)).getRefreshableView();
        // Returns null while the list has no data rows, so callers can poll it before loading
        // ends.
        return dataRows(rows) == 0 ? null : ((NewsEntity) rows.getItemAtPosition(rows.getHeaderViewsCount())).NewsTitle;
    }

    /** A finished pull gesture: the list is refreshing in that mode and its refresh listener runs. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase<?> list, PullToRefreshBase.Mode mode) throws Exception {
        // Setting the private mCurrentMode first lets the refresh code read the wanted direction,
        // as it would after a real gesture.
        Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        current.setAccessible(true);
        current.set(list, mode);
        // The library's setRefreshing(false) enters the refreshing state without scrolling, so
        // isRefreshing() stays true until the code under test ends the refresh.
        list.setRefreshing(false);
        // Invoking the stored listener runs the fragment's refresh code for the mode set above.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<View>) listener.get(list)).onRefresh((PullToRefreshBase<View>) list);
    }
}

/*
 * Tests the news search screen, opened with an empty Bundle as MainFragment does. The same grid
 * first shows hot words as plain strings, then shows search results as NewsEntity rows. search()
 * types into the box and taps the search button. settle() polls with real sleeps while advancing
 * the main looper, so replies from the background and the grid's relayout both take effect before
 * the asserts. Tapping a result must open the activity for that news type, and a hot word tapped
 * before results arrive must search again rather than open an earlier result.
 */
package com.solrovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.entity.NewsEntity;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.main.NewsOnlineActivity;
import com.solrovel.main.NewsPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// 新闻搜索：热门词（20038）、按关键字搜索（20037）、点击结果按类型打开
@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest extends TestKit {

    private NewsSearchActivity activity;
    private GridView grid;

    private void open() throws Exception {
        // MainFragment 的搜索框以空 Bundle 打开
        activity = open(NewsSearchActivity.class, new android.os.Bundle());
        grid = (GridView) activity.findViewById(R.id.gridView2);
    }

    /** Lets the reply arrive and the grid lay out again, as the screen would. */
    private void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs at most 300 rounds: a 10 ms real sleep lets the reply arrive, then 20 ms of looper
        // time runs its callbacks. The final assert fails the test if the condition never holds.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    private void search(String text) throws Exception {
        ((TextView) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.textView8).performClick();
    }

    private String title(int row) {
        // Only valid once the grid shows results; hot-word rows are Strings and would make this
        // cast fail.
        return ((NewsEntity) grid.getItemAtPosition(row)).NewsTitle;
    }

    @Test
    public void suggestionsShowAndSearchByOne() throws Exception {
        open();
        settle(() -> grid.getCount() > 0);
        assertEquals("交通", grid.getItemAtPosition(0));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping a hot word copies it into the box and searches with it, so the first row becomes
        // a NewsEntity.
        settle(() -> grid.getCount() > 0 && grid.getItemAtPosition(0) instanceof NewsEntity);
        assertEquals("交通", ((TextView) activity.findViewById(R.id.editText)).getText().toString());
        assertEquals("交通局：端午假期出行提示", title(0));
    }

    @Test
    public void searchesAgainAndOpensResultsByType() throws Exception {
        open();
        search("");
        // An empty keyword only shows a prompt.
        assertEquals("请输入您要搜索的关键字", ShadowToast.getTextOfLatestToast());

        search("科普");
        // The adapter and the grid must both report 2, so the grid has taken the new data and not
        // just the adapter.
        settle(() -> grid.getAdapter().getCount() == 2 && grid.getCount() == 2);
        assertEquals("科普：夏季防溺水知识", title(0));
        assertEquals("在线科普：急救常识", title(1));
        // 第二次搜索替换结果（上一屏的各类行都要回收）
        search("古城");
        settle(() -> grid.getCount() == 1);
        assertEquals("图集：古城春色", title(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // An album result opens NewsPictureActivity.
        next(activity, NewsPictureActivity.class);

        search("晴好");
        settle(() -> grid.getCount() == 1 && title(0).equals("本周末全市晴好"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = next(activity, NewsNormalActivity.class);
        // A plain news result passes the entity itself as a serializable extra.
        assertEquals("本周末全市晴好", ((NewsEntity) detail.getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY)).NewsTitle);
    }

    @Test
    public void scrollsThroughResultsOfEveryType() throws Exception {
        // 结果里有在线科普（类型10）、应用不认识的类型11和只有两张图的图集：用方向键一行行往下看完
        open();
        // The full-width colon appears in many titles, giving more than 10 results of mixed types.
        search("：");
        settle(() -> grid.getCount() > 10 && grid.getChildCount() > 0);
        assertEquals("图集：湿地候鸟", title(0));
        grid.requestFocus();
        // One DPAD-down per item moves focus to the end, so every row type is bound while
        // scrolling; the last visible position must reach count - 1.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(grid.getCount() - 1, grid.getLastVisiblePosition());
        // 在线科普照样按网络链接打开
        for (int i = 0; i < grid.getCount(); i++) {
            if ("在线科普：急救常识".equals(title(i))) {
                // Clicks by position with no view, which is enough for this item.
                grid.performItemClick(null, i, i);
            }
        }
        next(activity, NewsOnlineActivity.class);
    }

    @Test
    public void tapsWhileASearchIsOnItsWay() throws Exception {
        open();
        settle(() -> grid.getCount() > 0);
        // 清空搜索框时结果还没回来：回来的结果点了照样打开
        search("科普");
        ((TextView) activity.findViewById(R.id.editText)).setText("");
        settle(() -> grid.getCount() == 2 && grid.getItemAtPosition(0) instanceof NewsEntity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        next(activity, NewsNormalActivity.class);

        // 结果回来前点热门词：按热门词搜索，不打开上一次的结果
        ((TextView) activity.findViewById(R.id.editText)).setText("");
        search("晴好");
        // Before the 晴好 results arrive, row 0 is still the hot word, so the tap fills in 交通 and no
        // activity starts.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("交通", ((TextView) activity.findViewById(R.id.editText)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Opens the channel editor with MainFragment's bundle and moves channels between the "mine" and
 * "other" grids by clicking items. After back it checks the RESULT_OK result and the saved lists
 * from BizNews.getNewsModel, where the third argument is 1 for the mine list and 0 for the other
 * list.
 */
package com.solrovel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.biz.BizNews;
import com.solrovel.entity.NewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// 频道编辑：点击栏目在“我的/其他”间移动，返回时保存显示与排序
@RunWith(RobolectricTestRunner.class)
public class NewsChannelActivityTest extends TestKit {

    private static List<String> names(List<NewsModel> models) {
        List<String> l = new ArrayList<String>();
        for (NewsModel m : models) {
            l.add(m.ModelName);
        }
        return l;
    }

    private static void move(GridView grid, int position) {
        // getChildAt counts only on-screen children, so the child index is the position minus the
        // first visible position; idling 2 seconds lets the move's delayed work run.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void movedChannelsAreSavedOnBack() throws Exception {
        syncColumns();
        // MainFragment 的筛选按钮：getBundle(null, null, "", "1")，请求码 10001
        NewsChannelActivity activity = open(NewsChannelActivity.class, NewsChannelActivity.getBundle(null, null, "", "1"));
        GridView mine = (GridView) activity.findViewById(R.id.userGridView);
        GridView other = (GridView) activity.findViewById(R.id.otherGridView);
        // The synced columns start with 3 in mine and 1 in other.
        assertEquals(3, mine.getCount());
        assertEquals(1, other.getCount());

        move(other, 0);   // 投票 -> 我的栏目末尾
        move(mine, 0);    // 头两项固定
        move(mine, 2);    // 民意调查 -> 其他
        // Mine goes 3 → 4 after the first move; clicking a fixed item changes nothing; the third
        // move brings it back to 3.
        assertEquals(3, mine.getCount());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Order is kept: the moved-in 投票 is saved last in the mine list.
        assertEquals(java.util.Arrays.asList("头条", "本地", "投票"), names(BizNews.getNewsModel(activity, false, 1, "1")));
        assertEquals(java.util.Arrays.asList("民意调查"), names(BizNews.getNewsModel(activity, false, 0, "1")));
    }
}

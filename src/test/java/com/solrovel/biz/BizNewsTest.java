/*
 * Robolectric test for how BizNews stores news columns on the device. SaveNewsModel writes a list
 * of columns together with a version, and getNewsModel reads them back filtered by column type and
 * by selected, unselected or all, sorted by each column's order. The test then changes one
 * column's checked state and another's position and saves a new version of the same columns, to
 * show that the user's choices survive the refresh.
 */
package com.solrovel.biz;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solrovel.entity.NewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BizNewsTest {

    /**
     * Builds a column in which only the order index, id, type and default flag vary; the display
     * fields are fixed, and the name is derived from the id.
     */
    private static NewsModel model(String index, String oid, String type, String isDefault) {
        NewsModel m = new NewsModel();
        m.IndexId = index;
        m.ModelOid = oid;
        m.ModelName = "name-" + oid;
        m.IsShowTime = "1";
        m.IsVote = "0";
        m.VoteType = "0";
        m.ModelType = type;
        m.IsDefault = isDefault;
        return m;
    }

    private static List<String> oids(List<NewsModel> list) {
        List<String> r = new ArrayList<String>();
        for (NewsModel m : list) {
            r.add(m.ModelOid);
        }
        return r;
    }

    @Test
    public void savedColumnsComeBackFilteredAndSorted() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Four columns: "g" has type "1" and so drops out of every type-"2" query, and "b" has
        // IsDefault "0".
        BizNews.SaveNewsModel(new ArrayList<NewsModel>(Arrays.asList(
                model("3", "c", "2", "1"), model("1", "a", "2", "1"),
                model("2", "b", "2", "0"), model("4", "g", "1", "1"))), ctx, "v7");

        // Only the defaults "a" and "c" are selected, in IndexId order 1 then 3, even though "c"
        // was saved first.
        assertEquals(Arrays.asList("a", "c"), oids(BizNews.getNewsModel(ctx, false, BizNews.TYPE_SELECTED, "2")));
        assertEquals(Arrays.asList("a", "c"), oids(BizNews.getNewsModel(ctx, true, BizNews.TYPE_SELECTED, "2")));
        assertEquals(Arrays.asList("b"), oids(BizNews.getNewsModel(ctx, false, BizNews.TYPE_UNSELECTED, "2")));
        // TYPE_ALL returns every type-"2" column, whatever its selected state, sorted by index:
        // a(1), b(2), c(3).
        assertEquals(Arrays.asList("a", "b", "c"), oids(BizNews.getNewsModel(ctx, false, BizNews.TYPE_ALL, "2")));

        // 频道编辑：勾选和排序
        BizNews.SetNewsModelChecked(ctx, "b", true);
        // With "b" now checked and "c" moved to position 0, the selected order becomes c, a, b.
        BizNews.SetNewsModelSort(ctx, "c", 0);
        assertEquals(Arrays.asList("c", "a", "b"), oids(BizNews.getNewsModel(ctx, false, BizNews.TYPE_SELECTED, "2")));
        // Saving the columns also stores the version as NewsVersion in the system config.
        assertEquals("v7", new BizSystem().GetSystemConfig(ctx).NewsVersion);

        // 栏目刷新（新版本）：勾选和排序不变
        BizNews.SaveNewsModel(new ArrayList<NewsModel>(Arrays.asList(
                model("1", "a", "2", "1"), model("2", "b", "2", "0"), model("3", "c", "2", "1"))), ctx, "v8");
        // The v8 list carries the original flags and indexes, yet "b" stays selected and "c" stays
        // first.
        assertEquals(Arrays.asList("c", "a", "b"), oids(BizNews.getNewsModel(ctx, false, BizNews.TYPE_SELECTED, "2")));
    }
}

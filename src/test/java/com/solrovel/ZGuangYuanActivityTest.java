/*
 * Robolectric test for the guide screen, which pages through pictures before the main screen. One
 * test checks that the guide has five pages with a matching indicator row, and that the last
 * page's button opens MainActivity and stores ShowPic "0" so the guide is not shown again. The
 * other test edits the cached system config before the screen is built, so that most picture slots
 * are empty, and checks the page count that results.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.solrovel.biz.BizSystem;
import com.solrovel.entity.SystemConfigEntity;
import com.solrovel.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

// 引导页：应用里没有打开它的地方，这里直接打开；最后一页"进入"记下不再播放并打开主界面
@RunWith(RobolectricTestRunner.class)
public class ZGuangYuanActivityTest extends TestKit {

    @Test
    public void lastPageEntersMainAndStopsGuide() throws Exception {
        // An explicit intent is given because nothing in the app starts this screen.
        ZGuangYuanActivity guide = Robolectric.buildActivity(ZGuangYuanActivity.class,
                new Intent(app(), ZGuangYuanActivity.class)).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        assertEquals(5, pages.getAdapter().getCount());
        // Each page has one indicator child, so both counts must agree.
        assertEquals(5, ((ViewGroup) guide.findViewById(R.id.viewGroup)).getChildCount());

        pages.setCurrentItem(4, false);
        // Runs the pending main-looper work so that the pager lays out the pages around item 4
        // before their buttons are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) { // the shown pages; only the last one's "进入" acts
            pages.getChildAt(i).findViewById(R.id.txt_SearchText).performClick();
        }
        next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        // The flag is read back from storage and not from the in-memory config, which proves it
        // was persisted.
        assertEquals("0", new BizSystem().GetSystemConfig(app()).ShowPic);
    }

    @Test
    public void picturePagesSkipAnEmptyPicture() throws Exception {
        SystemConfigEntity config = app().getSystemConfig();
        // The cached config is changed before the activity is built, because the screen reads its
        // pictures while it is created.
        config.ShowPic = "1";
        config.Pic1 = config.Pic3 = config.Pic4 = config.Pic5 = "";
        config.Pic2 = new File(app().getCacheDir(), "ad2.jpg").getPath(); // no file: Robolectric decodes none
        ZGuangYuanActivity guide = Robolectric.buildActivity(ZGuangYuanActivity.class,
                new Intent(app(), ZGuangYuanActivity.class)).setup().get();
        // With four of the five picture slots empty, the guide is expected to show exactly one
        // page.
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.guidePages)).getAdapter().getCount());
    }
}

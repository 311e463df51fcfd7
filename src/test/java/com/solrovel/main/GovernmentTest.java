package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.entity.ZWModelEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// 政务：主界面政务页（级别/单位）→ 单位首页（30011 图片和列表）→ 单位栏目（30008）；单位的桌面快捷方式
@RunWith(RobolectricTestRunner.class)
public class GovernmentTest extends TestKit {

    @Before
    public void sync() throws Exception {
        syncColumns();
    }

    /** The unit cell (FilterItemItem tagged with its ZWModelEntity) named so. */
    static View unit(View root, String name) {
        if (root.getTag() instanceof ZWModelEntity && name.equals(((ZWModelEntity) root.getTag()).ModelName)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = unit(((ViewGroup) root).getChildAt(i), name);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void governmentTabShowsUnitsAndOpensAUnitIndex() throws Exception {
        MainActivity activity = open(MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
        View tab = activity.findViewById(R.id.fl_main_container);
        String shown = texts(tab);
        assertTrue(shown, shown.startsWith("政务|市交通运输局|市环境保护局|东城区|"));

        unit(tab, "市交通运输局").performClick();
        final View unitPage = activity.findViewById(R.id.fl_fragment_container);
        waitUntil(() -> rows(unitPage).contains("交通局：出租车投诉办理情况"));
        assertTrue(texts(unitPage), texts(unitPage).startsWith("市交通运输局|添加到桌面|政|政策法规|交通局：端午假期出行提示|"));

        // 单位下的栏目（网格）→ 栏目新闻（30008）
        GridView grid = (GridView) unitPage.findViewById(R.id.tab_main_indicator_g);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitUntil(() -> rows(unitPage).contains("政策法规：网约车管理办法"));
    }

    @Test
    public void shortcutOfAUnitOpensItFromTheHomeScreen() throws Exception {
        MainActivity activity = open(MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
        unit(activity.findViewById(R.id.fl_main_container), "市交通运输局").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_actionbar_government_shortcut).performClick();
        assertEquals("已在桌面创建快捷方式", ShadowToast.getTextOfLatestToast());

        Intent install = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(142, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        ResolveInfo target = app().getPackageManager().resolveActivity(shortcut, 0);
        assertEquals(GovernmentActivity.class.getName(), target.activityInfo.name);

        // 桌面点快捷方式：GovernmentActivity 显示该单位的栏目和新闻
        GovernmentActivity gov = Robolectric.buildActivity(GovernmentActivity.class, shortcut).setup().get();
        final View page = gov.findViewById(R.id.fl_fragment_container);
        waitUntil(() -> rows(page).contains("政策法规：网约车管理办法"));
        assertTrue(texts(page), texts(page).startsWith("市交通运输局党建|"));

        // 在单位页再添加到桌面时图标下载不到（断网）：用应用图标
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        network(false);
        gov.findViewById(R.id.tv_actionbar_government_shortcut).performClick();
        assertEquals("已在桌面创建快捷方式", ShadowToast.getTextOfLatestToast());
        install = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(142, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
    }
}

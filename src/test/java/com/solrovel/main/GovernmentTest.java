/*
 * Walks the government tab of MainActivity: the level and unit cells, the unit index with its
 * pictures and news rows, the column grid under a unit, and the home-screen shortcut made for a
 * unit. Unit cells are found by searching the view tree for a tag holding a ZWModelEntity with the
 * wanted name. Shortcuts are seen as broadcasts with the launcher's install action. One test
 * registers the Launcher provider so the app can see which shortcut names already exist. Columns
 * are synced before each test.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.List;

// 政务：主界面政务页（级别/单位）→ 单位首页（30011 图片和列表）→ 单位栏目（30008）；单位的桌面快捷方式
@RunWith(RobolectricTestRunner.class)
public class GovernmentTest extends TestKit {

    @Before
    public void sync() throws Exception {
        syncColumns();
    }

    /** The unit cell (FilterItemItem tagged with its ZWModelEntity) named so. */
    static View unit(View root, String name) {
        // Searches depth-first with children in index order, so the first matching cell in layout
        // order wins; it returns null when no view in the tree carries that name.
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
        // The texts are joined with "|", so this prefix fixes both the tab title and the order of
        // the first units.
        assertTrue(shown, shown.startsWith("政务|市交通运输局|市环境保护局|东城区|"));

        unit(tab, "市交通运输局").performClick();
        final View unitPage = activity.findViewById(R.id.fl_fragment_container);
        waitUntil(() -> rows(unitPage).contains("交通局：出租车投诉办理情况"));
        assertTrue(texts(unitPage), texts(unitPage).startsWith("市交通运输局|添加到桌面|政|政策法规|交通局：端午假期出行提示|"));
        // 没有图片的图集、不认识的新闻类型也照常成行，刷新时照常回收
        assertTrue(rows(unitPage), rows(unitPage).contains("交通局：新公交站台图集|") && rows(unitPage).contains("交通局：路况语音播报|"));
        final PullToRefreshListView list = unitPage.findViewById(R.id.prlv_main_fragment);
        // Scrolling far down recycles the rows, including the picture-less album and the unknown
        // news type, before the pull refresh rebuilds the list.
        for (int i = 0; i < 20; i++) {
            list.getRefreshableView().scrollListBy(100);
        }
        MainActivityTest.pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
        waitUntil(() -> !list.isRefreshing());

        // 单位下的栏目（网格）→ 栏目新闻（30008）
        GridView grid = (GridView) unitPage.findViewById(R.id.tab_main_indicator_g);
        // The clicked view comes from the grid's own adapter; clicking the first column loads its
        // news into the same unit page container.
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

        // The last broadcast is the install request the shortcut button just sent.
        Intent install = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // The icon is expected to be 142 pixels wide here and again below, where the app icon
        // replaces a unit picture that cannot be downloaded.
        assertEquals(142, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Resolving the shortcut's intent through the package manager shows that it starts
        // GovernmentActivity.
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

    /** The shortcuts the app asked the launcher to make. */
    static List<Intent> shortcuts() {
        // Goes through every broadcast the app sent, in order, and keeps only install-shortcut
        // requests.
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    /** The launcher's favourites as the shortcut check reads them: a row for each shortcut sent to it. */
    public static class Launcher extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row holds two values, the name and null, so this works only for a two-column
            // projection. args[0] is the shortcut name looked up, and a name sent twice yields two
            // rows.
            MatrixCursor rows = new MatrixCursor(projection);
            for (Intent sent : shortcuts()) {
                if (args[0].equals(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                    rows.addRow(new Object[] {args[0], null});
                }
            }
            return rows;
        }

        /**
         * Only query returns data; the other methods return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shortcutIsMadeOnceEvenWithoutItsPicture() throws Exception {
        // Registers a package with the launcher's settings authority and read permission, then
        // creates Launcher under it, so a query on that authority reaches Launcher.query.
        ProviderInfo favorites = new ProviderInfo();
        favorites.authority = "launcher.settings";
        favorites.readPermission = "com.android.launcher.permission.READ_SETTINGS";
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = favorites.packageName = "com.android.launcher";
        launcher.providers = new ProviderInfo[] {favorites};
        shadowOf(app().getPackageManager()).installPackage(launcher);
        Robolectric.buildContentProvider(Launcher.class).create(favorites);

        MainActivity activity = open(MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
        unit(activity.findViewById(R.id.fl_main_container), "市环境保护局").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View button = activity.findViewById(R.id.tv_actionbar_government_shortcut);
        // With downloads denied, the unit picture cannot load. The finally block turns downloads
        // back on even if the click throws, because the ImageLoader instance is shared by later
        // code.
        ImageLoader.getInstance().denyNetworkDownloads(true); // 单位图片加载不到：用应用图标
        try {
            button.performClick();
        } finally {
            ImageLoader.getInstance().denyNetworkDownloads(false);
        }
        assertEquals("已在桌面创建快捷方式", ShadowToast.getTextOfLatestToast());
        assertEquals(142, ((Bitmap) shortcuts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        // 再点：桌面已有同名快捷方式
        button.performClick();
        assertEquals("桌面快捷方式已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shortcuts().size());
    }

    @Test
    public void unitIndexEndsItsLoadingWithoutNewsOrNetwork() throws Exception {
        // 没有新闻和图片的单位：空布局（可重试），不再一直加载
        MainActivity activity = open(MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
        unit(activity.findViewById(R.id.fl_main_container), "市环境保护局").performClick();
        final View empty = activity.findViewById(R.id.fl_fragment_container);
        waitUntil(() -> texts(empty).contains("没有获取到数据|重试|"));

        // 下拉刷新时网络断开：提示并结束刷新
        activity = open(MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
        // A fresh MainActivity is opened so the second half starts from the tab rather than from
        // the empty unit page.
        unit(activity.findViewById(R.id.fl_main_container), "市交通运输局").performClick();
        final View page = activity.findViewById(R.id.fl_fragment_container);
        waitUntil(() -> rows(page).contains("交通局：出租车投诉办理情况"));
        final PullToRefreshListView list = page.findViewById(R.id.prlv_main_fragment);
        network(false);
        MainActivityTest.pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
        // The refresh fails asynchronously, so the test waits for any toast and then checks its
        // text and that the list is no longer refreshing.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("服务器没有响应，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isRefreshing());
    }
}

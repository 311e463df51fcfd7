/*
 * Robolectric tests for NewsActivity opened with ModelType "1". They cover the column tabs, each
 * column's fragment list and header pictures, survey sorting and filtering, and the drawer rows
 * that need a login. Columns are synced before each test. list taps a tab and then waits until
 * that column's fragment has a view, so every check runs against the live list.
 * headerRowsAfterPullAndByKeys edits StubServer's stored news through reflection and restores it
 * in a finally block.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.controls.PullDownView;
import com.solrovel.ui.VoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

// 旧版主界面NewsActivity：栏目标签、ui.NewsFragment的新闻列表（2/20003、2/20004）和调查列表（2/20012-20014），
// 以及侧滑菜单DrawerView（自动登录1/10009、登录后才能打开的入口）。应用里没有打开它的地方，这里按它读取的extra打开。
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends TestKit {

    @Before
    public void columns() throws Exception {
        syncColumns();
    }

    /**
     * Building and setting up in one step means the screen has been created, started and resumed
     * before a test touches it.
     */
    private static NewsActivity open() {
        return Robolectric.buildActivity(NewsActivity.class,
                new Intent(app(), NewsActivity.class).putExtra("ModelType", "1")).setup().get();
    }

    /** Taps the column's tab and gives the list of its fragment once shown. */
    private static ListView list(final NewsActivity screen, final int tab) throws Exception {
        ((ViewGroup) screen.findViewById(R.id.mRadioGroup_content)).getChildAt(tab).performClick();
        // The tab index is also the index into the column models, and the chosen model's id is
        // what identifies the column's fragment.
        final String oid = BizNews.getNewsModel(app(), false, 1, "1").get(tab).ModelOid;
        // A one-element array lets the lambda record the match, because a lambda can only capture
        // effectively final locals.
        final Fragment[] shown = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Fragments for other columns can already exist, so the match is by model id. A
                // fragment counts only once its view has been created.
                if (oid.equals(f.getArguments().getString("news_model_oid")) && f.getView() != null) {
                    shown[0] = f;
                }
            }
            return shown[0] != null;
        });
        // The fragment's root view is the PullDownView that holds the list.
        return ((com.solrovel.controls.PullDownView) shown[0].getView()).getListView();
    }

    @Test
    public void columnNewsAndPictureHeader() throws Exception {
        final NewsActivity screen = open();
        assertEquals("头条|本地|民意调查|", texts(screen.findViewById(R.id.mRadioGroup_content)));
        final ListView rows = list(screen, 0);
        // The test waits for one header row for the picture pager, plus enough adapter items that
        // real news rows follow it.
        waitUntil(() -> rows.getHeaderViewsCount() == 1 && rows.getAdapter().getCount() > 2);
        assertTrue(texts(rows.getAdapter().getView(1, null, rows)).startsWith("城市轨道交通三号线今日开通|"));

        // a header picture opens the news page with the picture news
        ViewPager header = (ViewPager) rows.getAdapter().getView(0, null, rows).findViewById(R.id.viewpager);
        // Because the list has a header, its adapter is a HeaderViewListAdapter, which returns the
        // header's own view for position 0. So this clicks the page the list really shows.
        header.getChildAt(0).performClick();
        Intent detail = next(screen, NewsViewActivity.class);
        assertEquals("1", detail.getStringExtra("NewsType"));
        assertTrue(detail.getStringExtra("TopicNews").contains("城市轨道交通三号线今日开通"));
    }

    /** The stand-in's own copy of a seeded news item: changing it is that news changing on the server. */
    @SuppressWarnings("unchecked")
    private static JsonObject seeded(String newsId) throws Exception {
        // Reads StubServer's private static store and its news list by reflection. The returned
        // object is the one the server serves, so edits change later responses until they are put
        // back.
        Field field = StubServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        field = store.getClass().getDeclaredField("news");
        field.setAccessible(true);
        for (JsonObject news : (List<JsonObject>) field.get(store)) {
            if (newsId.equals(news.get("NewsId").getAsString())) {
                return news;
            }
        }
        // An id missing from the store fails the test, naming that id.
        throw new AssertionError(newsId);
    }

    private static ViewPager header(ListView rows) {
        // Position 0 is the header row only while a header exists, which callers check before
        // using this.
        return (ViewPager) rows.getAdapter().getView(0, null, rows).findViewById(R.id.viewpager);
    }

    private static void pull(ListView rows) {
        PullDownView pull = (PullDownView) rows.getParent();
        // Drives the pull-down handlers directly. A pull of 10000 followed by release starts the
        // refresh the test then waits on.
        pull.onPullDown(10000);
        pull.onRelease();
    }

    private static void press(ListView rows, int key) {
        rows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        rows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // Idling the main looper makes sure anything the key presses queued on the main thread has
        // run before the test checks which activity started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerRowsAfterPullAndByKeys() throws Exception {
        final NewsActivity screen = open();
        final ListView rows = list(screen, 0);
        // Two header pages mean two seeded news items carry Top. Removing Top from one leaves one
        // page, and removing it from both leaves no header row.
        waitUntil(() -> rows.getHeaderViewsCount() == 1 && header(rows).getAdapter().getCount() == 2);
        // 服务器撤下一张头条图片后下拉刷新：列表换上新的图片头；都撤下后不再有图片头
        JsonObject first = seeded("D1000000-0000-0000-0000-000000000001");
        JsonObject second = seeded("D1000000-0000-0000-0000-000000000002");
        second.remove("Top");
        try {
            pull(rows);
            waitUntil(() -> header(rows).getAdapter().getCount() == 1);
            first.remove("Top");
            pull(rows);
            waitUntil(() -> rows.getHeaderViewsCount() == 0);
        } finally {
            // Top is restored in finally because the store is a static field and later tests
            // expect the seeded headlines.
            first.addProperty("Top", true);
            second.addProperty("Top", true);
        }

        // 方向键到调查列表最上面再按确定：排序/筛选头不是一行调查，打开的是第一个调查
        final ListView surveys = list(screen, 2);
        // Five items: the sort and filter header, three surveys and the footer, the same count
        // surveyListSortedAndFiltered relies on.
        waitUntil(() -> surveys.getAdapter().getCount() == 5);
        surveys.requestFocus();
        press(surveys, KeyEvent.KEYCODE_DPAD_UP);
        press(surveys, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent survey = next(screen, VoteActivity.class);
        assertEquals("E1000000-0000-0000-0000-000000000001", survey.getStringExtra(VoteActivity.EXTRA_NEWS_ID)); // 您对公交服务满意吗？
    }

    @Test
    public void surveyListSortedAndFiltered() throws Exception {
        final NewsActivity screen = open();
        final ListView rows = list(screen, 2);
        waitUntil(() -> rows.getAdapter().getCount() == 5); // sort/filter header, 3 surveys, footer
        assertTrue(texts(rows.getAdapter().getView(1, null, rows)).startsWith("您对公交服务满意吗？|"));

        // The sort and filter controls live in the header row at position 0. Each opens a dialog
        // whose choice reloads the list, so the test waits for the new first row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_opinion_survey_tab_sort).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sort).clickOnItem(1); // 参与最多
        waitUntil(() -> texts(rows.getAdapter().getView(1, null, rows)).startsWith("您对政务服务中心满意吗？|"));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_opinion_survey_tab_filter).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // 已结束
        // Three items now: the header, the one ended survey and the footer.
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        assertTrue(texts(rows.getAdapter().getView(1, null, rows)).startsWith("您对去年冬季供暖满意吗？|"));
    }

    @Test
    public void drawerRowsNeedLoginThenAutoLoginAfterReturn() throws Exception {
        // Auto-login is switched off and the config is reloaded into the app, so the screen starts
        // logged out and the drawer rows stay gated.
        BizSystem.SetAutoLog(app(), "0");
        app().setIsLogin(false);
        app().setSystemConfig(new BizSystem().GetSystemConfig(app()));
        NewsActivity screen = open();
        // The drawer's views are looked up from the window's decor view, which holds them along
        // with the activity content.
        View menu = screen.getWindow().getDecorView();
        menu.findViewById(R.id.rlxx).performClick();
        assertEquals("请先登录，才能查看我的消息", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.btnLogin).performClick();
        // The login screen is started for a result, so the drawer learns of the login only through
        // receiveResult below.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

        // the phone login, then its result back to the drawer
        UserLoginActivity phone = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        type(phone, R.id.txtName, MOBILE);
        type(phone, R.id.txtPwd1, PASSWORD);
        click(phone, "登录");
        waitFinished(phone);
        // The hold is placed before the result is delivered, so the test can see the drawer while
        // the user refresh has not yet answered.
        hold(10009);
        shadowOf(screen).receiveResult(login, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertFalse(texts(menu.findViewById(R.id.tvUserInfo)).startsWith("欢迎您,张三")); // the drawer waits, not the screen
        release();
        waitUntil(() -> texts(menu.findViewById(R.id.tvUserInfo)).startsWith("欢迎您,张三"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.wdrw).getVisibility());
        // With the login done, the messages row and wdrw open their screens instead of showing the
        // login toast.
        menu.findViewById(R.id.rlxx).performClick();
        next(screen, ShowPushViewListActivity.class);
        menu.findViewById(R.id.wdrw).performClick();
        next(screen, UserTaskActivity.class);
    }
}

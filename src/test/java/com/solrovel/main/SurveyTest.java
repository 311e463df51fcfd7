/*
 * Exercises the survey and vote columns on MainActivity's news tab. Setup syncs columns and marks
 * the vote column as checked before MainActivity is built, so the column is among the pager's
 * pages. column() selects a page by its title and returns that fragment's view. Tests read the
 * list through rows(page); count() pulls the first 当前票数 number out of it, and vote() binds the
 * last data row as the adapter would and taps its vote button. The survey test reads
 * NewsViewActivity's private mVerificationId by reflection, to know when a new code picture has
 * come and to fetch the matching code from the outbox.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.account.ForgetPasswordActivity;
import com.solrovel.account.LoginActivity;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// 新闻页的调查（IsVote "1"，20012 列表，20016-20018 验证码投票）和投票（IsVote "2"，20024 筛选/搜索，20025 投票）栏目
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends TestKit {
    /**
     * Model id of the vote column, which setup marks as checked.
     */
    static final String VOTES = "A1000000-0000-0000-0000-000000000004";
    private MainActivity activity;

    @Before
    public void openNewsTab() throws Exception {
        syncColumns();
        BizNews.SetNewsModelChecked(app(), VOTES, true); // 频道编辑中加上“投票”栏目
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    /** Shows the news column with this title; its page. */
    private View column(String title) throws Exception {
        // Matches the page title, selects that page and idles the looper so the fragment's view
        // exists before getItem(i).getView() is read; a missing title fails the test.
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_frame);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return ((CommonNavigationAdapter) pager.getAdapter()).getItem(i).getView();
            }
        }
        throw new AssertionError("no column " + title);
    }

    @Test
    public void voteColumnFiltersSearchesAndVotes() throws Exception {
        final View page = column("投票");
        waitUntil(() -> rows(page).contains("最美社区评选：东湖社区"));
        // A row's fields are joined with "|": the title, a summary, then the vote-count label.
        assertTrue(rows(page), rows(page).contains("最美街道评选：南大街|绿树成荫|当前票数："));
        // Before any choice, the location filter shows 区域.
        assertEquals("区域", ((android.widget.TextView) page.findViewById(R.id.tvTitleLoction)).getText().toString());

        // 区域：城区
        page.findViewById(R.id.llLocation).performClick();
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        ListView choices = (ListView) pop.getContentView().findViewById(R.id.lvAddressPop);
        // Position 1 in the popup list is the 城区 choice. After the reload the 清水河 row is gone
        // while both urban rows remain.
        choices.performItemClick(null, 1, 1);
        waitUntil(() -> !rows(page).contains("清水河"));
        assertTrue(rows(page), rows(page).contains("东湖社区") && rows(page).contains("南大街"));

        // 标题搜索
        ((EditText) page.findViewById(R.id.edTitleKey)).setText("南大街");
        page.findViewById(R.id.llTitleSearch).performClick();
        waitUntil(() -> !rows(page).contains("东湖社区"));

        // 未登录投票 → 登录页；登录后投票 → 票数加一
        final int before = count(page);
        vote(page);
        waitUntil(() -> "请先登录后才可以进行投票".equals(ShadowToast.getTextOfLatestToast()));
        // The logged-out vote must have started LoginActivity.
        next(activity, LoginActivity.class);
        login();
        // 上拉过最后一页（服务器不回列表，刷新结束）后投票：重新载入的是第一页
        final PullToRefreshListView list = page.findViewById(R.id.prlv_main_fragment);
        MainActivityTest.pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        // The vote only runs once the pull from the end has finished refreshing.
        waitUntil(() -> !list.isRefreshing());
        vote(page);
        // The row's count must rise by exactly one after the list reloads.
        waitUntil(() -> count(page) == before + 1);
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPullOfTheVoteColumnEnds() throws Exception {
        final View page = column("投票");
        waitUntil(() -> rows(page).contains("南大街"));
        final PullToRefreshListView list = page.findViewById(R.id.prlv_main_fragment);
        // With the network off, pulling from the end still has to stop refreshing and show the
        // no-response string.
        network(false);
        MainActivityTest.pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(() -> !list.isRefreshing());
        assertEquals(activity.getString(R.string.connection_error_no_response), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voteWithoutBoundMobileAsksToBindIt() throws Exception {
        // 第三方登录的用户没有手机号
        com.solrovel.helper.CmdEntity sso = BizUser.getCmdEntity(app(), 10011);
        sso.ListParm.add(new PostParam("PlatFormName", "QQ", "A01"));
        sso.ListParm.add(new PostParam("UserId", "qq-1", "A01"));
        sso.ListParm.add(new PostParam("NickName", "QQ用户", "A01"));
        app().setUserOid(((ResultEntity) send(sso)).ResultList);

        final View page = column("投票");
        waitUntil(() -> rows(page).contains("南大街"));
        vote(page);
        waitUntil(() -> "请先绑定手机号后才可以进行投票".equals(ShadowToast.getTextOfLatestToast()));
        Intent bind = next(activity, ForgetPasswordActivity.class);
        // Bundle has no value equality, so its text form is compared with the bundle
        // getBundle(true) builds.
        assertEquals(ForgetPasswordActivity.getBundle(true).toString(), bind.getExtras().toString());
    }

    @Test
    public void surveyRowIsAnsweredWithTheCodeFromThePicture() throws Exception {
        final View page = column("民意调查");
        waitUntil(() -> rows(page).contains("您对公交服务满意吗？"));
        // Each option label ends in a space and is followed by its count: 满意 12, 一般 5, 不满意 3.
        assertTrue(rows(page), rows(page).contains("您对公交服务满意吗？|满意 |12|一般 |5|不满意 |3|"));

        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.prlv_main_fragment)).getRefreshableView();
        // Header views come first in ListView positions, so the first survey row sits at
        // getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        // The survey opens for a result; the same intent is answered later so that MainActivity
        // refreshes the row.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        final NewsViewActivity survey = Robolectric.buildActivity(NewsViewActivity.class, open).setup().get();
        final android.widget.Button generic = (android.widget.Button) survey.findViewById(R.id.btn_opinion_survey_generic);
        // The 一般 button shows its count, 5, once the survey has loaded.
        waitUntil(() -> "5".equals(generic.getText().toString()));

        // 空的、错的验证码：不计票
        android.app.Dialog dialog = answer(survey, generic);
        dialog.findViewById(R.id.tv_vote_verification_confirm).performClick();
        // Confirming an empty input shows the input-verification prompt.
        assertEquals(survey.getString(R.string.news_survey_input_verification), toast());
        ((EditText) dialog.findViewById(R.id.et_vote_verification_input)).setText(outbox(verificationId(survey)) + "9");
        dialog.findViewById(R.id.tv_vote_verification_confirm).performClick();
        assertEquals("验证码错误", toast());
        // 图片上的验证码：“一般”加一，服务器与列表中都是
        dialog = answer(survey, generic);
        ((EditText) dialog.findViewById(R.id.et_vote_verification_input)).setText(outbox(verificationId(survey)));
        dialog.findViewById(R.id.tv_vote_verification_confirm).performClick();
        assertEquals("投票成功", toast());
        waitUntil(() -> "6".equals(generic.getText().toString()));
        // Asks the server directly for the counts of that survey: a comma list in option order,
        // with 一般 now 6.
        assertEquals("12,6,3", ((ResultEntity) send(BizNews.getSurveyVoteNumberCmd(app(), "E1000000-0000-0000-0000-000000000001"))).ResultStr);

        survey.onBackPressed();
        // Passes the survey's result code and intent back to MainActivity, as the activity stack
        // would, so the list row shows 6.
        shadowOf(activity).receiveResult(open, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        assertTrue(rows(page), rows(page).contains("您对公交服务满意吗？|满意 |12|一般 |6|不满意 |3|"));
    }

    /** Taps the choice; the code dialog, once its picture (and id) has come. */
    private static android.app.Dialog answer(NewsViewActivity survey, View choice) throws Exception {
        // The id from before the tap is kept so the wait below only ends once a different,
        // non-null id has arrived.
        final String before = verificationId(survey);
        // Toasts are cleared so a later toast read sees only what this dialog produced.
        ShadowToast.reset();
        choice.performClick();
        waitUntil(() -> verificationId(survey) != null && !verificationId(survey).equals(before));
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String verificationId(NewsViewActivity survey) throws Exception {
        // Reflection reaches the private field; it is null until the first code picture is loaded.
        java.lang.reflect.Field id = NewsViewActivity.class.getDeclaredField("mVerificationId");
        id.setAccessible(true);
        return (String) id.get(survey);
    }

    @Test
    public void voteDetailVotesSharesAndRefreshesTheList() throws Exception {
        login();
        final View page = column("投票");
        waitUntil(() -> rows(page).contains("南大街"));
        final int before = count(page);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.prlv_main_fragment)).getRefreshableView();
        // Binds the first data row (the 南大街 one) and taps the row itself, which opens the detail
        // screen for a result.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick(); // 南大街
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        SurveyActivity detail = Robolectric.buildActivity(SurveyActivity.class, open).setup().get();
        assertEquals("投票", ((android.widget.TextView) detail.findViewById(R.id.tv_survey_title)).getText().toString());
        String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.wv_survey)).getLastLoadedUrl();
        // The detail screen loads H5/Survey.aspx with this row's id.
        assertTrue(url, url.endsWith("H5/Survey.aspx?Id=F1000000-0000-0000-0000-000000000003"));

        detail.findViewById(R.id.bt_toupiao).performClick();
        waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.iv_news_share).performClick();
        // The started activity is a wrapper whose EXTRA_INTENT holds the share intent.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the loaded URL followed by "&S=1".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(url + "&S=1"));

        // 返回列表后重新读取票数
        shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitUntil(() -> count(page) == before + 1);
    }

    /** The vote count shown in the first row. */
    private static int count(View page) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("当前票数：(\\d+)").matcher(rows(page));
        // Takes the first 当前票数 match in the rows' text, and returns -1 when no row shows a count.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** Taps 投票 on the last row (bound as the list binds it). */
    private static void vote(View page) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.prlv_main_fragment)).getRefreshableView();
        // The last data position is the count minus the footers minus one; for example, 1 header,
        // 3 rows and 1 footer give 5 - 1 - 1 = 3.
        int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
        list.getAdapter().getView(last, null, list).findViewById(R.id.bt_toupiao).performClick();
    }
}

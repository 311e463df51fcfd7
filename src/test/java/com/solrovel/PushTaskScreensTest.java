/*
 * Drives the message list, the task list and the task detail screens under Robolectric against the
 * test server that TestKit starts, using TestKit's helpers. Messages enter as pushes broadcast to
 * the app's receiver, and screens are built with setup(). Taps go through real views and dialogs,
 * and waitUntil runs the main looper until the server's replies land. The tests share only what
 * the app stores (pushes, login) and the task records the server keeps, and each test gets a fresh
 * ConnectHelper from TestKit.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solrovel.biz.BizPush;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.main.MainActivity;
import com.solrovel.main.NewsPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// 我的消息（推送列表）、我的任务（8/80002）、任务详情（8/80004）与处理（8/80005）
@RunWith(RobolectricTestRunner.class)
public class PushTaskScreensTest extends TestKit {

    /**
     * Two pushes of different kinds must both be listed, each row must open its own screen, and
     * clearing must empty both the list and the stored pushes.
     */
    @Test
    public void messageListOpensEntriesAndClears() throws Exception {
        // Task push: pushType "4" with newsType "1"; the next push swaps them and is expected to
        // open a picture screen instead.
        push(TASK1, "4", "1", "新任务：核查南大街占道经营");
        push("D1000000-0000-0000-0000-000000000004", "1", "4", "图集：古城春色");
        // as DrawerView / LoginBaseActvity open it
        ShowPushViewListActivity list = Robolectric.buildActivity(ShowPushViewListActivity.class,
                new Intent(app(), ShowPushViewListActivity.class)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        assertEquals(2, rows.getAdapter().getCount());
        String shown = texts(rows.getAdapter().getView(0, null, rows)) + texts(rows.getAdapter().getView(1, null, rows));
        // push() sends the title plus "内容" as the content, and texts() ends every text with "|",
        // so the task row must contain "新任务：核查南大街占道经营内容|".
        assertTrue(shown, shown.contains("新任务：核查南大街占道经营内容|") && shown.contains("【任务通知】"));

        // The test does not fix the row order, so each click is checked by the class it starts:
        // task rows must carry the pushed oid and FromPush "1".
        for (int i = 0; i < 2; i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
            Intent next = shadowOf(list).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(ShowTaskActivity.class.getName())) {
                assertEquals(TASK1, next.getStringExtra("PushOid"));
                assertEquals("1", next.getStringExtra("FromPush"));
            } else {
                assertEquals(NewsPictureActivity.class.getName(), next.getComponent().getClassName());
            }
        }

        // The action bar icon asks for confirmation first; after the positive button, idling the
        // main looper lets the clearing reach the adapter.
        list.findViewById(R.id.iv_actionbar_personal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, BizPush.GetPushMessage(app()).size());
    }

    /**
     * Needs a signed-in user because the task list is fetched for that user; it covers paging, the
     * processed tab and the date search.
     */
    @Test
    public void taskListByStateAndDates() throws Exception {
        login();
        final UserTaskActivity tasks = Robolectric.buildActivity(UserTaskActivity.class,
                new Intent(app(), UserTaskActivity.class)).setup().get();
        final ListView list = ((com.solrovel.controls.PullDownView) tasks.findViewById(R.id.pulldownview)).getListView();
        // Each count includes the footer row: 3 here is two pending tasks plus "查看更多".
        waitUntil(() -> list.getAdapter().getCount() == 3); // 2 pending + footer
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("核查南大街占道经营|群众反映南大街夜间占道经营，请核查处理。|", texts(first));
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TASK1, detail.getStringExtra("DeptModelNewsOid"));
        // The row's JD value must be passed unchanged to the detail screen.
        assertEquals("116.404", detail.getStringExtra("JD"));

        // "查看更多" asks for page 2 (none); the lists shown next start again from page 1
        final View more = list.getAdapter().getView(2, null, list);
        ((ViewGroup) more).getChildAt(0).performClick();
        // The footer's text returns to "查看更多|" once the page-2 request ends with no rows.
        waitUntil(() -> "查看更多|".equals(texts(more)));
        // processed tasks: none in the last month, one after widening the dates
        tasks.findViewById(R.id.btnHis).performClick();
        // A count of 1 is the footer alone, so no processed tasks fall in the default range.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        tasks.findViewById(R.id.btnSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) search.findViewById(R.id.datePicker1)).updateDate(2024, 3, 1);
        search.findViewById(R.id.button1).performClick();
        // Two rows now: one processed task plus the footer.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("清水河垃圾清理|"));
    }

    /**
     * Checks that a task opened from a notification shows a blank page while the fetch is held,
     * loads the reply page afterwards, and can be handled; it also checks that Back from a message
     * returns to the main screen and that a failed fetch loads no page.
     */
    @Test
    public void taskFromPushLoadsAndIsHandled() throws Exception {
        login();
        // as the push notification opens it
        Intent intent = new Intent(app(), ShowTaskActivity.class).putExtra("PushOid", TASK1)
                .putExtra("FromPush", "1").putExtra("FromMsg", "YES");
        // Holding the 80004 reply keeps the page empty until release(), so the assertion below
        // runs while the fetch is still pending.
        hold(80004);
        ShowTaskActivity task = Robolectric.buildActivity(ShowTaskActivity.class, intent).setup().get();
        WebView web = (WebView) task.findViewById(R.id.webView1);
        assertNull(shadowOf(web).getLastLoadedUrl()); // the screen is up while the task is fetched
        release();
        // The page is loaded only after the held reply arrives, and its URL must be the one
        // CmdHelper builds for this task.
        waitUntil(() -> CmdHelper.getShowReplyUrl(task, TASK1).equals(shadowOf(web).getLastLoadedUrl()));

        task.findViewById(R.id.btnDo).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editText1)).setText("已督促整改");
        ((RadioButton) dlg.findViewById(R.id.radio1)).setChecked(true);
        dlg.findViewById(R.id.button1).performClick();
        // The handling dialog posts the text and the chosen radio option; success is seen only
        // through the toast and then through the processed list.
        waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(processed().contains(TASK1));

        // from a message, Back leads to the main screen
        task.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // FromMsg "YES" is what makes Back start MainActivity here.
        next(task, MainActivity.class);

        // a task that can't be fetched shows no page, not the one of the task before
        ShowTaskActivity gone = Robolectric.buildActivity(ShowTaskActivity.class, new Intent(app(), ShowTaskActivity.class)
                .putExtra("PushOid", "T1000000-0000-0000-0000-00000000dead").putExtra("FromPush", "1")).setup().get();
        // A hidden BtnDh is the sign that the failed fetch has been handled; only then is "no URL
        // loaded" meaningful.
        waitUntil(() -> gone.findViewById(R.id.BtnDh).getVisibility() == View.INVISIBLE);
        assertNull(shadowOf((WebView) gone.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /**
     * Asks the server synchronously through CmdHelper.GetResult for tasks with the argument "1"
     * and empty date bounds, and joins each oid with a trailing comma, so contains(TASK1) checks
     * for membership.
     */
    @SuppressWarnings("unchecked")
    private static String processed() {
        StringBuilder b = new StringBuilder();
        for (MyTaskEntity t : (List<MyTaskEntity>) CmdHelper.GetResult(
                BizPush.GetMyTaskCmd(app(), "1", false, "", ""), app()).resultList) {
            b.append(t.oid).append(',');
        }
        return b.toString();
    }
}

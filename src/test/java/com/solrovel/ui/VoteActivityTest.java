/*
 * Drives the vote screen for one poll from start to finish. The test waits for the poll header and
 * option rows, then taps an option while signed out and expects a login toast and a move to
 * LoginActivity. It then signs in, taps the same option again and expects the count to go up by
 * one. The vote helper taps a row, checks the confirm message, presses the positive button and
 * runs the main looper. The same ListView reference is read before and after the vote, so the new
 * count has to show up in that list.
 */
package com.solrovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// 投票（20009 投票信息，20010 投一个选项）：未登录转登录，登录后票数加一
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest extends TestKit {

    static final String POLL = "V1000000-0000-0000-0000-000000000001";

    @Test
    public void voteNeedsLoginThenCountsTheOption() throws Exception {
        VoteActivity activity = open(VoteActivity.class, VoteActivity.getBundle(POLL));
        final ListView list = (ListView) activity.findViewById(R.id.lv_vote_layout);
        // The expected strings join each row's texts with '|'. Waiting for the 12-vote row first
        // makes sure the poll reply has been bound before the header is read.
        waitUntil(() -> rows(list).contains("张警官（交警支队）|12票|"));
        String shown = texts(list);
        // The shown text is also the failure message, so a mismatch prints what the list held.
        // startsWith pins the header rows and leaves the option rows after them free.
        assertTrue(shown, shown.startsWith("年度十佳公仆网络投票|开始时间：2024-05-01|结束时间：2024-06-30|每人每天可投一票。|总票数：42|"));

        vote(list, 1);
        waitUntil(() -> "请先登录后再投票".equals(ShadowToast.getTextOfLatestToast()));
        next(activity, LoginActivity.class);

        login();
        vote(list, 1);
        // A move from 12 to 13 shows that exactly one vote was added after login.
        waitUntil(() -> rows(list).contains("张警官（交警支队）|13票|"));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps an option and confirms the dialog. */
    private static void vote(ListView list, int position) {
        // performItemClick is passed the row's child view, so position must be among the rows laid
        // out on screen. The position is also used as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定投票给“张警官（交警支队）”吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the toast and the list update
        // can be awaited next.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

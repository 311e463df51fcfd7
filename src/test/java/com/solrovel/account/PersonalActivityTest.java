/*
 * Robolectric tests for the personal centre. Signed in, each labelled entry must open its own
 * screen, and "我的回复" must load the user's reply page, which is also fetched over HTTP. Signed out,
 * every entry except the settings must show a toast asking the user to sign in and must start
 * nothing. Further tests cover logout at both ends, the share chooser text, and naming a
 * recommender once per device. The recommend helper walks the two dialogs of that flow, the number
 * entry and then the confirmation, and it waits between them because each one appears
 * asynchronously.
 */
package com.solrovel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.MyReplyActivity;
import com.solrovel.R;
import com.solrovel.ShowFavoriteActivity;
import com.solrovel.ShowPushViewListActivity;
import com.solrovel.SystemSetActivity;
import com.solrovel.TestKit;
import com.solrovel.biz.BizGlobal;
import com.solrovel.helper.InternetHelper;
import com.solrovel.main.RebellionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// 个人中心：各入口打开各自的界面、未登录时的提示、退出登录、分享、推荐人
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest extends TestKit {

    private static PersonalActivity signedIn() throws Exception {
        // signIn returns the intent the login flow hands on, so the personal centre is built
        // already signed in.
        return Robolectric.buildActivity(PersonalActivity.class, signIn(MOBILE, PASSWORD)).setup().get();
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        BizGlobal global = app();
        PersonalActivity personal = signedIn();
        // Pairs each entry label with the screen class it must start.
        Object[][] entries = {{"我的收藏", ShowFavoriteActivity.class}, {"我的消息", ShowPushViewListActivity.class},
                {"个人中心", PersonalInfoActivity.class}, {"意见建议", RebellionActivity.class},
                {"我的回复", MyReplyActivity.class}, {"系统设置", SystemSetActivity.class}};
        for (Object[] e : entries) {
            click(personal, (String) e[0]);
            // The unchecked cast is needed because the table stores its classes as Object.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) e[1],
                    next(personal, (Class<?>) e[1])).setup().get();
            assertFalse(screen.isFinishing());
            if (screen instanceof MyReplyActivity) {
                // the replies the signed-in user gave to his tasks
                String url = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
                // The page address ends with the signed-in user's Oid, so it shows only that
                // user's replies.
                assertTrue(url.endsWith("TaskReply.aspx?Id=" + global.getUserOid()));
                // Fetches the same page over HTTP and checks that it contains the expected text.
                assertTrue(InternetHelper.httpGet(url).contains("已清理完毕"));
            }
        }

        // Clears the earlier dialogs, so that getLatestDialog returns the QR-code dialog.
        ShadowDialog.reset();
        click(personal, "二维码");
        AlertDialog qr = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("扫描二维码下载客户端", ((TextView) qr.findViewById(R.id.textMessage)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void entriesNeedALoginExceptTheSettings() throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The logout button stays hidden while no one is signed in.
        assertEquals(View.GONE, personal.findViewById(R.id.btn_personal_unregister).getVisibility());
        String[][] entries = {{"我的收藏", "请先登录，才能查看我的收藏"}, {"我的消息", "请先登录，才能查看我的消息"},
                {"个人中心", "请先登录，才能进行个人中心的操作"}, {"意见建议", "请先登录，才能进行意见建议操作"},
                {"我的回复", "请先登录，才能查看回复信息"}};
        for (String[] e : entries) {
            click(personal, e[0]);
            assertEquals(e[1], toast());
            // A null next intent proves that the entry started no screen.
            assertNull(shadowOf(personal).getNextStartedActivity());
        }
        click(personal, "系统设置");
        // The settings are the one entry open without a login.
        next(personal, SystemSetActivity.class);
    }

    @Test
    public void logoutSignsOutHereAndAtTheServer() throws Exception {
        final BizGlobal global = app();
        final PersonalActivity personal = signedIn();
        click(personal, "退出登录");
        // Logout finishes asynchronously, so the test waits for the flag to drop before checking
        // the screen.
        waitUntil(() -> !global.getIsLogin());
        assertEquals("立即登录", ((TextView) personal.findViewById(R.id.tv_personal_name)).getText().toString());
        assertEquals(View.GONE, personal.findViewById(R.id.btn_personal_unregister).getVisibility());
        // Automatic login is turned off, so the next start does not sign the user back in.
        assertEquals("0", global.getSystemConfig().isAutoLog);

        // the server no longer knows the user as signed in
        Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        // Opening the profile now asks for a login, which is expected only if the server reports
        // the user as signed out.
        assertEquals("请先登录", toast());
    }

    @Test
    public void shareOffersTheDownloadLink() throws Exception {
        final BizGlobal global = app();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        click(personal, "分享");
        final Intent[] chooser = new Intent[1];
        // The chooser is started from the application context, so it is read from the shadow of
        // global; the assignment inside the condition keeps the intent that was found.
        waitUntil(() -> (chooser[0] = shadowOf(global).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the server's download address.
        assertEquals("我在用掌门户看新闻、办政务，下载地址：" + global.getServerDownIP(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recommenderIsNamedOncePerDevice() throws Exception {
        BizGlobal global = app();
        // A fresh device id for each run, so this device has not recommended anyone yet.
        global.setMachineIMEI("device-" + System.nanoTime());
        PersonalActivity personal = signedIn();
        String other = newUser("abc123");
        recommend(personal, MOBILE);
        // Recommending the number that is already registered as MOBILE is refused.
        assertEquals("该手机号码已经注册", toast());
        recommend(personal, "13000000000");
        // A malformed number is refused.
        assertEquals("手机号码不正确", toast());
        recommend(personal, other);
        assertEquals("推荐成功", toast());
        click(personal, "推荐");
        // After one success the dialog no longer opens, and the device is told it was already
        // recommended.
        assertEquals("您已经被推荐过了", toast());
    }

    private static void recommend(PersonalActivity personal, String phone) throws Exception {
        ShadowDialog.reset();
        click(personal, "推荐");
        // The dialog appears asynchronously, so the test waits before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types into the first EditText found in the dialog's view tree, since the dialog has no
        // field id to look up.
        first(input.getWindow().getDecorView(), EditText.class).setText(phone);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a dialog other than the input one appears, which is the confirmation.
        waitUntil(() -> ShadowDialog.getLatestDialog() != input);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation quotes the number back, as a check before anything is sent.
        assertEquals("确定推荐手机号码 " + phone + " 吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}

/*
 * Tests sign-in through WeChat. fromWeChat taps the login screen's WeChat button and takes the
 * WXEntryActivity intent it queues, which is then started as the reply. On success the tests
 * expect the toast "登录成功", PersonalActivity with only FLAG_ACTIVITY_CLEAR_TOP, a logged-in app and
 * a saved user whose id matches. When the auth code extra is replaced with one the server rejects,
 * the tests expect the failure toast, no next activity and no login.
 */
package com.zaldanex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrovel.TestKit;
import com.solrovel.UserLoginActivity;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 微信登录：微信带授权码打开本界面，换取令牌和用户信息后登录（1/19009）
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends TestKit {

    /** The answer WeChat delivers after the login screen's 微信登录 button. */
    private static Intent fromWeChat() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, "微信登录");
        return next(login, WXEntryActivity.class);
    }

    @Test
    public void weChatUserSignsInAndSeesThePersonalCentre() throws Exception {
        BizGlobal global = app();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat()).setup().get();
        waitFinished(wx);
        assertEquals("登录成功", toast());
        // assertEquals on the whole flags value means CLEAR_TOP has to be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(wx, PersonalActivity.class).getFlags());
        assertTrue(global.getIsLogin());
        assertEquals("微信用户", BizUser.GetUserInfo(wx).ExtColumn1);
        // The saved user's id must be the same one the application reports as logged in.
        assertEquals(global.getUserOid(), BizUser.GetUserInfo(wx).UserId);
    }

    @Test
    public void codeTheWeChatApiRejectsEndsWithAMessage() throws Exception {
        BizGlobal global = app();
        // putExtra replaces the auth code the reply carries, which sends the token exchange down
        // its rejected path.
        Intent intent = fromWeChat().putExtra("_wxapi_sendauth_resp_token", "expired-code");
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        waitFinished(wx);
        assertEquals("登录失败，请重试！", toast());
        // Nothing is started on failure, and the app stays logged out.
        assertNull(shadowOf(wx).getNextStartedActivity());
        assertFalse(global.getIsLogin());
    }
}

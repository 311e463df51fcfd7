/*
 * Robolectric tests that run LoginBaseActvity's user panel inside a small host activity and check
 * it against server data. One test makes the saved user stale, holds the refresh reply and checks
 * that both the panel and the local record update once the reply is released. It then checks that
 * this account is refused a log-out. The other test logs a new account out from the panel, then
 * follows the same link, which now offers registration, and the login button.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 旧版侧边栏登录区（LoginBaseActvity.onLoginCreate）：自动登录时刷新用户（1/10009）、注销后可注册
@RunWith(RobolectricTestRunner.class)
public class LoginBaseActvityTest extends TestKit {

    /** A screen with the sidebar's user panel, set up the way the base class expects. */
    public static class Host extends LoginBaseActvity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.userlayout);
            onLoginCreate();
        }
    }

    @Test
    public void autoLoginRefreshesTheUserFromTheServer() throws Exception {
        BizGlobal global = app();
        signIn(MOBILE, PASSWORD);
        UserInfo stale = BizUser.GetUserInfo(global);
        stale.ExtColumn1 = "旧名字";
        BizUser.UpdateLocalUser(global, stale);
        // The login flag is cleared while a user is still saved, so opening the screen has to log
        // in again. The stale name proves that the name shown comes from the refresh.
        global.setIsLogin(false);

        hold(10009);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final TextView name = (TextView) host.findViewById(R.id.tvUserInfo);
        assertEquals("", name.getText().toString()); // the screen is up while the refresh waits for the server
        release();
        // The name changes only after release, and the saved record is checked too, so the refresh
        // updated both the screen and local storage.
        waitUntil(() -> "张三".equals(name.getText().toString()));
        assertTrue(global.getIsLogin());
        assertEquals("张三", BizUser.GetUserInfo(host).ExtColumn1);
        assertEquals(View.VISIBLE, host.findViewById(R.id.wdrw).getVisibility());

        // Once logged in, the login button leads to the personal screen, and the tvReg link
        // becomes the log-out action, which this account may not use.
        host.findViewById(R.id.btnLogin).performClick();
        next(host, PersonalActivity.class);
        host.findViewById(R.id.tvReg).performClick();
        assertEquals("单位用户不允许注销", toast());
        assertTrue(global.getIsLogin());
    }

    @Test
    public void loggedOutPanelOffersRegistration() throws Exception {
        BizGlobal global = app();
        signIn(newUser("base12"), "base12");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final TextView reg = (TextView) host.findViewById(R.id.tvReg);
        waitUntil(() -> "注销>>".equals(reg.getText().toString())); // the auto-login refresh has landed
        reg.performClick();
        // Logging out clears both the login flag and the saved auto-login setting, setting it to
        // "0".
        assertFalse(global.getIsLogin());
        assertEquals("0", global.getSystemConfig().isAutoLog);

        // The same tvReg link now leads to registration, so its role follows the login state.
        host.findViewById(R.id.tvReg).performClick();
        next(host, UserRegActivity.class);
        host.findViewById(R.id.btnLogin).performClick();
        next(host, UserLoginActivity.class);
    }
}

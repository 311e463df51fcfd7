/*
 * Robolectric tests for the newer login screen, which is reached by tapping the avatar in the
 * personal centre. The first test gets a wrong password refused, then signs in and checks that the
 * screen hands back to PersonalActivity, which now shows the user's name and the logout button.
 * The second test registers a new number from the login screen, then delivers the registration
 * result back to the login screen by hand, because only that result makes it close.
 */
package com.solrovel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 登录页（个人中心头像进入）：密码错误再正确、注册后返回
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestKit {

    @Test
    public void wrongThenRightPasswordOpensThePersonalCentre() throws Exception {
        BizGlobal global = app();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // While signed out, the name field shows the sign-in prompt in place of a user name.
        assertEquals("立即登录", ((TextView) personal.findViewById(R.id.tv_personal_name)).getText().toString());
        personal.findViewById(R.id.iv_personal_header).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(personal, LoginActivity.class)).setup().get();

        type(login, R.id.et_input_phone, MOBILE);
        type(login, R.id.et_input_password, "654321");
        click(login, "登录");
        assertEquals("密码错误", toast());
        // A wrong password leaves the screen open and the user signed out.
        assertFalse(login.isFinishing());
        assertFalse(global.getIsLogin());

        type(login, R.id.et_input_password, PASSWORD);
        click(login, "登录");
        waitFinished(login);
        assertEquals("登录成功", toast());
        assertTrue(global.getIsLogin());
        // A successful login also turns on automatic login in the cached system config.
        assertEquals("1", global.getSystemConfig().isAutoLog);
        assertEquals("张三", BizUser.GetUserInfo(login).ExtColumn1);

        Intent intent = next(login, PersonalActivity.class);
        // The intent carries only CLEAR_TOP, so the existing personal centre is brought back with
        // nothing stacked above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        personal = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        assertEquals("张三", ((TextView) personal.findViewById(R.id.tv_personal_name)).getText().toString());
        // The logout button is shown only to a signed-in user.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.btn_personal_unregister).getVisibility());
    }

    @Test
    public void registeredUserIsSignedInAndTheLoginScreenCloses() throws Exception {
        BizGlobal global = app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "注册");
        Intent intent = next(login, RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String mobile = newMobile();
        // MOBILE is already registered, so the first attempt must be refused.
        type(register, R.id.et_input_phone, MOBILE);
        type(register, R.id.et_input_password, "abc");
        type(register, R.id.et_input_password_again, "abc");
        click(register, "注册");
        assertEquals("该手机号已注册", toast());

        // Only the phone changes; the "abc" passwords typed earlier are still in place.
        type(register, R.id.et_input_phone, mobile);
        click(register, "注册");
        waitFinished(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(global.getIsLogin());
        assertEquals(mobile, BizUser.GetUserInfo(register).UserMobile);

        // Robolectric does not route results between the screens, so the result is delivered here
        // by hand; RESULT_OK makes the login screen close.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }
}

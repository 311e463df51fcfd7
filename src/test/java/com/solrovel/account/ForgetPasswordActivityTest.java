/*
 * Robolectric tests for the SMS-code screen, which serves two purposes. Opened from the login
 * screen it resets a forgotten password; opened from the profile it binds a phone to an account
 * that has none, such as a WeChat login. The verify helper runs the shared part of the flow, which
 * is asking for a code, reading it from the outbox and moving on to ResetPasswordActivity. Each
 * test then sets a password there and proves it by signing in again. BizGlobal's login flag is
 * cleared by hand before each re-login, so that the sign-in really goes through the server.
 */
package com.solrovel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.zaldanex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 忘记密码（登录页进入）与绑定手机（个人信息进入）：短信验证码、校验、设置密码
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends TestKit {

    /** Asks for the SMS code, enters it and goes on to ResetPasswordActivity. */
    private static ResetPasswordActivity verify(final ForgetPasswordActivity forget, String mobile) throws Exception {
        type(forget, R.id.et_input_phone, mobile);
        click(forget, "获取验证码");
        // The code button is disabled once the request has gone out, so after this wait the outbox
        // is expected to hold the code for this number.
        waitUntil(() -> !forget.findViewById(R.id.tv_get_verification_code).isEnabled());
        type(forget, R.id.et_input_verification_code, outbox(mobile));
        click(forget, "下一步");
        // The next screen can only be built from the intent this screen starts after a correct
        // code, so the helper waits for it to finish first.
        waitFinished(forget);
        return Robolectric.buildActivity(ResetPasswordActivity.class, next(forget, ResetPasswordActivity.class)).setup().get();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        BizGlobal global = app();
        // Creates a fresh account with the given password and returns its number, so each run
        // starts from a known password.
        String mobile = newUser("old111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "忘记密码");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                next(login, ForgetPasswordActivity.class)).setup().get();
        assertEquals("忘记密码", title(forget));

        // An unregistered number is refused before any code is sent.
        type(forget, R.id.et_input_phone, "13900000000");
        click(forget, "获取验证码");
        assertEquals("该手机号未注册", toast());
        type(forget, R.id.et_input_phone, mobile);
        // A wrong code keeps the user on this screen so that they can try again.
        type(forget, R.id.et_input_verification_code, "x");
        click(forget, "下一步");
        assertEquals("验证码错误", toast());
        assertFalse(forget.isFinishing());

        ResetPasswordActivity reset = verify(forget, mobile);
        assertEquals("重置密码", title(reset));
        type(reset, R.id.et_input_password, "new222");
        type(reset, R.id.et_input_password_again, "new223");
        click(reset, "确定");
        // A mismatch is shown as an error on the second field, not as a toast, and nothing is
        // sent.
        assertEquals("两次输入的密码不一致", ((EditText) reset.findViewById(R.id.et_input_password_again)).getError().toString());
        type(reset, R.id.et_input_password_again, "new222");
        click(reset, "确定");
        waitFinished(reset);
        assertEquals("密码重置成功", toast());
        // Returns to the personal centre, clearing the screens stacked above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(reset, PersonalActivity.class).getFlags());
        assertTrue(global.getIsLogin());
        assertEquals(mobile, BizUser.GetUserInfo(reset).UserMobile);

        // Clearing the flag forces a real sign-in, which only works if the server stored the new
        // password.
        global.setIsLogin(false);
        signIn(mobile, "new222");
        assertTrue(global.getIsLogin());
    }

    @Test
    public void weChatUserBindsAPhoneFromPersonalInfo() throws Exception {
        BizGlobal global = app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Signs in through the WeChat entry screen, which gives an account with no phone.
        click(login, "微信登录");
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, next(login, WXEntryActivity.class)).setup().get();
        waitFinished(wx);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, next(wx, PersonalActivity.class)).setup().get();
        personal.findViewById(R.id.iv_personal_header).performClick();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                next(personal, PersonalInfoActivity.class)).setup().get();
        final TextView phone = (TextView) info.findViewById(R.id.tv_personal_phone);
        // The profile fills in asynchronously; "绑定手机" in the phone field means that no phone is
        // bound yet.
        waitUntil(() -> "绑定手机".equals(phone.getText().toString()));

        phone.performClick();
        ForgetPasswordActivity bind = Robolectric.buildActivity(ForgetPasswordActivity.class,
                next(info, ForgetPasswordActivity.class)).setup().get();
        // The same activity is titled for binding when it is opened from the profile.
        assertEquals("绑定手机", title(bind));
        String mobile = newMobile();
        ResetPasswordActivity set = verify(bind, mobile);
        // For a bound phone the next screen sets a first password instead of resetting one.
        assertEquals("设置密码", title(set));
        type(set, R.id.et_input_password, "wx1234");
        type(set, R.id.et_input_password_again, "wx1234");
        click(set, "确定");
        waitFinished(set);
        assertEquals("密码设置成功", toast());
        assertEquals(mobile, BizUser.GetUserInfo(set).UserMobile);

        // the bound phone and new password sign in to the WeChat account
        global.setIsLogin(false);
        signIn(mobile, "wx1234");
        // The name is still the WeChat one, which shows that the phone sign-in reached the same
        // account.
        assertEquals("微信用户", BizUser.GetUserInfo(set).ExtColumn1);
    }
}

/*
 * Robolectric tests for the older login screen that is opened from the side menu. They drive it
 * through the shared TestKit helpers: typing into fields, clicking buttons by their label, waiting
 * for the screen to finish and reading back the last toast. After each step they check the login
 * flag held by the BizGlobal application and the user that BizUser saved. Phone and password
 * login, the forgot-password dialog, a disabled account, Weibo login and registration are each
 * tried against the live server that sign-in and registration talk to.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.ResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// 旧版登录页（侧边栏进入）：手机号密码登录、找回密码提示、微博登录、注册
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends TestKit {

    @Test
    public void phoneLoginNeedsAValidNumberAndTheRightPassword() throws Exception {
        BizGlobal global = app();
        // The value set here must come back word for word inside the forgot-password message
        // checked below.
        global.setMachineIMEI("860000000000001");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.txtName, "14700000001");
        type(login, R.id.txtPwd1, PASSWORD);
        click(login, "登录");
        // The number is rejected before any request goes out, so the login flag stays untouched.
        assertEquals("请输入正确的手机号码", toast());

        // Clears the dialogs seen so far, so that getLatestDialog returns the forgot-password
        // dialog and not one left from earlier.
        ShadowDialog.reset();
        click(login, "忘记密码");
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        assertEquals("请联系管理员找回密码，本机识别码：860000000000001", tip.getText().toString());

        type(login, R.id.txtName, MOBILE);
        type(login, R.id.txtPwd1, "654321");
        click(login, "登录");
        // A registered number with the wrong password gives a generic failure toast and leaves the
        // user signed out.
        assertEquals("登录失败，请重试", toast());
        assertFalse(global.getIsLogin());

        type(login, R.id.txtPwd1, PASSWORD);
        click(login, "登录");
        // Login runs off the main thread, so the toast and the flag can only be checked once the
        // screen has finished.
        waitFinished(login);
        assertEquals("登录成功", toast());
        assertTrue(global.getIsLogin());
        assertEquals("张三", BizUser.GetUserInfo(login).ExtColumn1);
    }

    @Test
    public void disabledAccountIsNotSignedIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.txtName, "13800000009"); // 王五, UserState "0"
        type(login, R.id.txtPwd1, PASSWORD);
        click(login, "登录");
        assertEquals("您的账号被停用，无法登录", toast());
        assertFalse(app().getIsLogin());
        // The disabled user's name must not have been saved locally, even for a moment.
        assertNotEquals("王五", BizUser.GetUserInfo(login).ExtColumn1);
        // The screen must not report success to whoever opened it.
        assertNotEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void weiboAccountSignsIn() throws Exception {
        BizGlobal global = app();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, "微博登录");
        waitFinished(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(global.getIsLogin());
        UserInfo user = BizUser.GetUserInfo(login);
        assertEquals("微博用户", user.ExtColumn1);
        // 36 characters is the length of a hyphenated GUID string, such as the one saved in
        // BizUserTest.
        assertEquals(36, user.UserId.length());
        assertEquals("0", user.UserType); // 侧边栏按用户类型决定能否注销
        // 需要用户的命令（个人信息 19012）有应答
        ResultEntity info = (ResultEntity) send(BizUser.getCmdEntity(global, 19012));
        // The encrypted reply is passed as the failure message, so a failing run shows what the
        // server sent back.
        assertTrue(info.ResultStr, SymmetricMethod.decryptString(info.ResultStr).contains(user.UserId));
    }

    @Test
    public void registrationSignsInAndClosesBothScreens() throws Exception {
        BizGlobal global = app();
        // The controller is kept so that the login screen can later be paused and resumed as if
        // the user had come back to it.
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        click(controller.get(), "注册");
        UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class,
                next(controller.get(), UserRegActivity.class)).setup().get();
        String mobile = newMobile();
        type(reg, R.id.txtname, mobile);
        type(reg, R.id.txtpwd1, "reg123");
        // The second password differs by one character, so registration must stop at the match
        // check.
        type(reg, R.id.txtpwd2, "reg124");
        type(reg, R.id.txtnicname, "小李");
        type(reg, R.id.txtmail, "li@example.com");
        click(reg, "注册");
        assertEquals("两次输入的密码不一致", toast());

        type(reg, R.id.txtpwd2, "reg123");
        click(reg, "注册");
        waitFinished(reg);
        assertEquals("注册成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(global.getIsLogin());
        UserInfo user = BizUser.GetUserInfo(reg);
        assertEquals(mobile, user.UserMobile);
        assertEquals("小李", user.ExtColumn1);

        // back on the login screen, which closes once signed in
        controller.pause().resume();
        // The login screen sees on resume that the user is now signed in and closes itself.
        assertTrue(controller.get().isFinishing());
    }
}

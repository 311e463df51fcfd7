/*
 * Robolectric test for the local user and login flags in the Robolectric application, which is a
 * BizGlobal. It saves a UserInfo and sets the registered and auto-login flags through BizSystem,
 * then reloads the global's cached system config from storage so that reads through the global see
 * the new values. Logout is modelled by turning auto-login off and reloading again. The saved user
 * stays readable after that.
 */
package com.solrovel.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.solrovel.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BizUserTest {

    @Test
    public void savedUserIsReadBackAndLoggedOut() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The Robolectric application is the app's BizGlobal, so the cast gives access to its
        // cached config.
        BizGlobal global = (BizGlobal) ctx;
        // BizGlobal.onCreate已建表并读入配置
        assertNotNull(global.getSystemConfig());

        // 登录：保存用户、注册和自动登录标志
        UserInfo user = new UserInfo();
        user.UserId = "0f8fad5b-d9cb-469f-a165-70867728950e";
        user.UserMobile = "13800000000";
        user.UserState = "1";
        user.IsCanSay = "1";
        user.ExtColumn1 = "张三";
        user.ExtColumn2 = "z@example.com";
        user.UserImgUrl = "http://img/1.png";
        user.UserType = "2";
        // The user, the registered flag and the auto-login flag are written to storage; the
        // global's cached config does not change yet.
        BizUser.SaveUserInfo(ctx, user);
        BizSystem.SetUserReged(ctx);
        BizSystem.SetAutoLog(ctx, "1");
        // Without this reload the global would still hold the config read in onCreate, and the
        // checks below would see the old flags.
        global.setSystemConfig(new BizSystem().GetSystemConfig(ctx));

        UserInfo read = BizUser.GetUserInfo(ctx);
        assertEquals(user.UserId, read.UserId);
        assertEquals("13800000000", read.UserMobile);
        assertEquals("张三", read.ExtColumn1);
        assertEquals("z@example.com", read.ExtColumn2);
        assertEquals("http://img/1.png", read.UserImgUrl);
        assertEquals("2", read.UserType);
        assertEquals("1", global.getSystemConfig().IsReg);
        assertEquals("1", global.getSystemConfig().isAutoLog);

        // 退出：关闭自动登录后重新读取配置
        BizSystem.SetAutoLog(ctx, "0");
        global.setSystemConfig(new BizSystem().GetSystemConfig(ctx));
        assertEquals("0", global.getSystemConfig().isAutoLog);
        // Turning off auto-login does not delete the saved user; it can still be read by its id.
        assertEquals(user.UserId, BizUser.GetUserInfo(ctx).UserId);
    }
}

/*
 * Robolectric tests for the profile screen. The open helper signs in, moves from the personal
 * centre to the profile and waits for the asynchronous load. The tests change the nickname and the
 * picture and then reopen the profile to see the server's copy. They also cover saving a Weibo
 * account that has no phone, the menu logout that unit users may not use, and changing the
 * password through ResetPasswordActivity. Picture picking is simulated by handing the screen the
 * gallery and crop results itself, in order, because each result makes the screen start the next
 * step.
 */
package com.solrovel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.UserLoginActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

// 个人资料（个人中心进入）：读取、改昵称和头像后保存、菜单注销、修改密码
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest extends TestKit {

    /** Signs in as a new user and opens the profile from the personal centre, once it has loaded. */
    private static PersonalInfoActivity open(String mobile, String password) throws Exception {
        // The activity is built from the intent signIn returns, so it opens already signed in.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, signIn(mobile, password)).setup().get();
        click(personal, "个人中心");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                next(personal, PersonalInfoActivity.class)).setup().get();
        final TextView phone = (TextView) info.findViewById(R.id.tv_personal_phone);
        // The phone field is empty until the profile arrives from the server, which makes it the
        // signal that loading is done.
        waitUntil(() -> phone.getText().length() > 0);
        return info;
    }

    @Test
    public void profileIsSavedWithTheNewPicture() throws Exception {
        String mobile = newUser("pic123");
        PersonalInfoActivity info = open(mobile, "pic123");
        assertEquals(mobile, ((TextView) info.findViewById(R.id.tv_personal_phone)).getText().toString());
        // A user made by newUser is expected to carry this default nickname.
        assertEquals("新用户", ((EditText) info.findViewById(R.id.et_personl_name)).getText().toString());
        // The old address is kept so the new upload can be shown to have replaced it.
        String before = BizUser.GetUserInfo(info).UserImgUrl;

        // 更换头像: from the gallery, then cropped
        ShadowDialog.reset();
        click(info, "更换头像");
        // Item 1 of the picture dialog is the gallery choice, which starts an ACTION_PICK request.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real PNG is written to disk so that the screen can open the picked file Uri.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Handing back the pick result makes the screen start a crop request, which is read next.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries the bitmap in the "data" extra; 300 by 200 is scaled to a 200 by
        // 200 square.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createScaledBitmap(picture, 200, 200, true)));

        type(info, R.id.et_personl_name, "新昵称");
        click(info, "保存");
        waitFinished(info);
        assertEquals("保存成功", toast());
        UserInfo saved = BizUser.GetUserInfo(info);
        assertEquals("新昵称", saved.ExtColumn1);
        // Saving uploaded the picture, so the stored address changed.
        assertNotEquals(before, saved.UserImgUrl);

        // the server keeps both: the profile read again shows them
        PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        final EditText name = (EditText) again.findViewById(R.id.et_personl_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("新昵称", name.getText().toString());
        assertEquals(saved.UserImgUrl, BizUser.GetUserInfo(again).UserImgUrl);
        // The saved address points into the server's head-image folder.
        assertTrue(saved.UserImgUrl.contains("UserHeadImages/"));
    }

    @Test
    public void profileWithoutAPhoneKeepsItUnbound() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, "微博登录");
        waitFinished(login);
        // Built with no intent, the profile relies on the Weibo login made just above.
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        final TextView phone = (TextView) info.findViewById(R.id.tv_personal_phone);
        waitUntil(() -> phone.getText().length() > 0);
        assertEquals("绑定手机", phone.getText().toString());
        click(info, "保存");
        waitFinished(info);
        // the profile read again from the server: still no phone
        PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        waitUntil(() -> ((TextView) again.findViewById(R.id.tv_personal_phone)).getText().length() > 0);
        // Saving did not invent a phone, so the mobile stays an empty string on the server.
        assertEquals("", BizUser.GetUserInfo(again).UserMobile);
    }

    @Test
    public void menuLogsOutAllButUnitUsers() throws Exception {
        BizGlobal global = app();
        PersonalInfoActivity info = open(MOBILE, PASSWORD);
        info.findViewById(R.id.tv_actionbar_menu).performClick();
        // MOBILE is a unit user, so the menu refuses logout and the session remains.
        assertEquals("单位用户不允许注销", toast());
        assertTrue(global.getIsLogin());

        info = open(newUser("out123"), "out123");
        info.findViewById(R.id.tv_actionbar_menu).performClick();
        // An ordinary user is logged out by the menu, and the screen closes.
        assertTrue(info.isFinishing());
        assertFalse(global.getIsLogin());
        // Automatic login is stored as off, so the next start will not sign in again.
        assertEquals("0", new BizSystem().GetSystemConfig(info).isAutoLog);
    }

    @Test
    public void passwordIsChangedFromTheProfile() throws Exception {
        String mobile = newUser("old123");
        PersonalInfoActivity info = open(mobile, "old123");
        click(info, "修改密码");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                next(info, ResetPasswordActivity.class)).setup().get();
        type(reset, R.id.et_input_password, "new456");
        type(reset, R.id.et_input_password_again, "new456");
        click(reset, "确定");
        waitFinished(reset);
        assertEquals("密码重置成功", toast());
        // Signing in with the new password checks that the server stored it.
        signIn(mobile, "new456");
    }
}

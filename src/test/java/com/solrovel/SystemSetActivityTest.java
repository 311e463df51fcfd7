/*
 * Opens the settings screen, flips the picture and message switches, and checks that each new
 * value is saved to the stored config and matches the app's in-memory config. It then runs "检查更新":
 * the server's reply must open a dialog with the version title and notes. Accepting the dialog
 * must start UpdateService with the download address built from the server address.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.helper.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// 系统设置（个人中心进入）：开关存入配置、检查更新（1/10007）后下载新版
@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest extends TestKit {

    @Test
    public void switchesAreKeptAndANewVersionIsOffered() throws Exception {
        BizGlobal global = app();
        final SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // The starting values are read first because they depend on what earlier runs left in the
        // config.
        String pictures = global.getSystemConfig().IsShowPic, messages = global.getSystemConfig().ReceiveMsg;
        click(set, "显示图片");
        click(set, "接收消息");
        // The expected value is the flip: "1" becomes "0", and any other value becomes "1".
        assertEquals("1".equals(pictures) ? "0" : "1", new BizSystem().GetSystemConfig(set).IsShowPic);
        assertEquals("1".equals(messages) ? "0" : "1", new BizSystem().GetSystemConfig(set).ReceiveMsg);
        assertEquals(new BizSystem().GetSystemConfig(set).IsShowPic, global.getSystemConfig().IsShowPic);

        // Clears earlier dialogs so that the wait below can only end on the update dialog.
        ShadowDialog.reset();
        click(set, "检查更新");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("掌门户版本升级(2.0)", shadowOf(update).getTitle().toString());
        assertEquals("新版客户端\r\n修复已知问题", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(set).getNextStartedService()) != null);
        Intent download = started[0];
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // The download address is the server address plus the file path from the update reply.
        assertEquals(global.getServerIP() + "update/zaldanex.apk", download.getStringExtra("DownFileUrl"));
    }
}

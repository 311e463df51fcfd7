/*
 * Robolectric tests for PostInfoActivity, the report form. Before each test, columns are synced
 * and the screen is built and set up, and the controller is kept so a test can destroy the screen.
 * choose taps a field and picks an item from the dialog it opens; submit taps the action-bar menu.
 * The tests cover a full report with a camera photo as the server receives it, and the location
 * switch showing and clearing a fix. They also check that a report sent before any fix leaves no
 * location listener behind, and the order of the form's validation messages.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// 我要爆料（旧版，同步提交）：行业、单位、类型、拍照上传、提交 30006；发送位置；表单规则
@RunWith(RobolectricTestRunner.class)
public class PostInfoActivityTest extends TestKit {
    private ActivityController<PostInfoActivity> controller;
    private PostInfoActivity activity;

    @Before
    public void open() throws Exception {
        syncColumns();
        controller = Robolectric.buildActivity(PostInfoActivity.class, new Intent(app(), PostInfoActivity.class)).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void choose(int field, int item) {
        activity.findViewById(field).performClick();
        // The latest dialog is the one the tap just opened, so every pick must follow its own tap.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    private void submit() {
        activity.findViewById(R.id.tv_actionbar_menu).performClick();
    }

    @Test
    public void reportWithPhotoReachesTheServer() throws Exception {
        choose(R.id.txt_xy, 1);
        // The industry is chosen first because the department choice depends on it, as the toast
        // in formRules shows.
        choose(R.id.item_dept, 0);
        choose(R.id.item_type, 1);
        assertEquals("县区|东城区|报料", text(R.id.txt_xy) + "|" + text(R.id.item_dept) + "|" + text(R.id.item_type));
        type(activity, R.id.txt_Name, "李四");
        type(activity, R.id.txt_Num, "13900000002");
        type(activity, R.id.txt_Title, "路面塌陷");
        type(activity, R.id.txt_Desc, "东城区人民路路面塌陷");

        // 拍照：相机把照片写到指定的文件
        activity.findViewById(R.id.btn_camera).performClick();
        // The camera is started for a result, with EXTRA_OUTPUT naming the file to fill; the test
        // writes that file itself, as a camera would.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo);
        // A 1600 by 1200 JPEG at quality 90 gives the screen a real image file to load and upload.
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, since with EXTRA_OUTPUT the photo exists only in the
        // file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("共添加了1张照片,长按照片可直接删除", text(R.id.txt_pics));

        submit();
        // Submitting ends by finishing the screen, so waiting for isFinishing waits for the post
        // to complete.
        waitUntil(() -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // post looks up the report received with this title. Its department, type and picture
        // count must match the choices made above.
        JsonObject post = post("Title", "路面塌陷");
        assertEquals("B1000000-0000-0000-0000-000000000021", post.get("DeptModelOid").getAsString());
        assertEquals("报料", post.get("PostType").getAsString());
        assertEquals("1", post.get("picsCount").getAsString());
    }

    @Test
    public void locationFixIsShownAndClearedWhenSwitchedOff() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the switch goes on, so turning the switch on finds a
        // usable provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CompoundButton send = (CompoundButton) activity.findViewById(R.id.switchButton1); // 发送位置
        send.setChecked(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the screen's listener before the
        // label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前位置：30.5,114.25", text(R.id.tv_tousu_dingwei));
        send.setChecked(false);
        // Turning the switch off empties the label rather than leaving the last fix on screen.
        assertEquals("", text(R.id.tv_tousu_dingwei));
    }

    @Test
    public void reportBeforeAFixIsSentAndTheScreenStopsLocating() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((CompoundButton) activity.findViewById(R.id.switchButton1)).setChecked(true);
        choose(R.id.item_type, 0);
        type(activity, R.id.txt_Name, "李四");
        type(activity, R.id.txt_Num, "13900000002");
        type(activity, R.id.txt_Title, "井盖缺失");
        type(activity, R.id.txt_Desc, "人民路井盖缺失");
        // No fix has arrived when the report is sent, and the submit still completes with the
        // success toast.
        submit();
        waitUntil(() -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // Zero listeners after destroy shows the screen removed its location updates when it
        // closed.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void formRules() throws Exception {
        activity.findViewById(R.id.item_dept).performClick();
        // The department can't be picked until an industry has been chosen, and the screen says so
        // with a toast.
        assertEquals("请先选择一个行业", ShadowToast.getTextOfLatestToast());
        // Validation stops at the first failing rule, so each submit shows the next message as
        // fields are filled: type, then title, title length, and finally content.
        submit();
        assertEquals("请选择一个上报类型", ShadowToast.getTextOfLatestToast());
        choose(R.id.item_type, 0);
        type(activity, R.id.txt_Name, "李四");
        type(activity, R.id.txt_Num, "13900000002");
        submit();
        assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt_Title, "路面");
        submit();
        // Two characters is too short for the 3 to 10 rule in the message; the four characters
        // typed next pass.
        assertEquals("主题不能不能少于3个字多与10个字", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt_Title, "路面塌陷");
        submit();
        // With a valid title, the next rule checked is the description, which is still empty here.
        assertEquals("内容不能为空，且不长超过500个字", ShadowToast.getTextOfLatestToast());
    }
}

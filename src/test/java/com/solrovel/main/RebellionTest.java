/*
 * Drives the complaint screen through Robolectric. Each test first syncs columns and then builds a
 * set-up RebellionActivity. It fills the form through the views and checks the toasts, whether the
 * activity finishes, and what the server recorded. submit() taps the action-bar menu item and
 * drains the main looper, so local form-rule toasts can be read right after it, while server
 * replies still need waitUntil. pickPicture() writes a real JPEG and hands it back as the
 * gallery's answer, which adds a thumbnail to ll_images. The upload test routes only
 * UploadInfo.ashx through a local socket that never replies, so it can measure how long the tap
 * takes and what a failed upload does.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 意见建议（投诉爆料）：选行业和单位、加照片（上传 UploadInfo.ashx）、提交（30006）；表单规则和服务器的错误
@RunWith(RobolectricTestRunner.class)
public class RebellionTest extends TestKit {
    private RebellionActivity activity;

    @Before
    public void open() throws Exception {
        // Columns are synced before the activity is built, so they are in place when the screen is
        // created.
        syncColumns();
        activity = Robolectric.buildActivity(RebellionActivity.class, new Intent(app(), RebellionActivity.class)).setup().get();
    }

    private void submit() {
        activity.findViewById(R.id.tv_actionbar_menu).performClick();
        // Idling runs the work the click posted, so a synchronous validation toast is already set
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a picture in the gallery (request 2) as the gallery app would answer. */
    private void pickPicture() throws Exception {
        // A real 1024x768 JPEG, compressed at quality 90, gives the activity a file it can decode.
        File file = new File(activity.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        activity.findViewById(R.id.btn_local).performClick();
        // The click must have started an ACTION_PICK for a result; that same intent is answered
        // with RESULT_OK and the file URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Finds the item by exact text in the latest dialog's list and clicks the first match; an
     * AssertionError stops the test rather than choosing nothing.
     */
    private static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void complaintWithUnitAndPictureReachesTheServer() throws Exception {
        UserInfo user = login();
        activity.findViewById(R.id.iv_xiala).performClick();
        // Choosing the industry brings up a second list holding its units, so two calls in a row
        // pick both levels.
        choose("市直部门");
        choose("市交通运输局");
        // The label shows the industry and the unit separated by one space.
        assertEquals("市直部门 市交通运输局", ((TextView) activity.findViewById(R.id.item_dept)).getText().toString());
        type(activity, R.id.txt_Name, "张三");
        type(activity, R.id.txt_Num, "13800000001");
        type(activity, R.id.txt_Desc, "交通路口信号灯损坏");
        pickPicture();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_images)).getChildCount());

        submit();
        // The activity finishes only after the submission is answered, so waiting on isFinishing
        // covers the whole asynchronous round trip.
        waitUntil(() -> activity.isFinishing());
        assertEquals("提交成功，我们会及时跟进处理", ShadowToast.getTextOfLatestToast());
        // The recorded submission is found by its description; it must carry the chosen unit, the
        // logged-in user's id and a picture count of "1".
        JsonObject post = post("PostValue", "交通路口信号灯损坏");
        assertEquals("B1000000-0000-0000-0000-000000000011", post.get("DeptModelOid").getAsString());
        assertEquals(user.UserId, post.get("UserOid").getAsString());
        assertEquals("1", post.get("picsCount").getAsString());
    }

    @Test
    public void pictureUploadWaitsInTheBackgroundAndItsFailureStopsTheSubmit() throws Exception {
        login();
        type(activity, R.id.txt_Name, "张三");
        type(activity, R.id.txt_Num, "13800000001");
        type(activity, R.id.txt_Desc, "南门路灯不亮");
        pickPicture();
        // 图片上传连得上却不应答（慢网）：点提交后界面不等
        final ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The accept thread adds sockets while the test thread reads the list, hence a thread-safe
        // list.
        final List<Socket> held = new CopyOnWriteArrayList<Socket>();
        // The loop ends when slow.close() makes accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    held.add(slow.accept());
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        // The JVM-wide selector sends only paths ending in UploadInfo.ashx to the silent socket as
        // an HTTP proxy; all other requests go direct and still reach the server.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().endsWith("UploadInfo.ashx")
                        ? new Proxy(Proxy.Type.HTTP, slow.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        long start = System.currentTimeMillis();
        submit();
        // The tap must return within 5 seconds although the upload never answers, so the upload is
        // not waited for on the main thread.
        assertTrue(System.currentTimeMillis() - start < 5000);

        // 上传失败：提示，不提交
        waitUntil(() -> held.size() == 1);
        // Closing the listener and the held connection makes the pending upload fail.
        slow.close();
        held.get(0).close();
        waitUntil(() -> "图片上传失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        String posts = outbox("posts");
        // The outbox may hold no posts at all; either way, this description must not have been
        // posted.
        assertTrue(posts == null || !posts.contains("南门路灯不亮"));
    }

    @Test
    public void formRulesAndServerErrorsAreShown() throws Exception {
        // Each submit shows only the first rule that fails, so the test fixes one field per step:
        // empty name, then a 1-character name (outside 2–5), then a 7-digit phone, then an empty
        // description.
        submit();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt_Name, "张");
        submit();
        assertEquals("姓名不能少于2个字多于5个字", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt_Name, "张三");
        type(activity, R.id.txt_Num, "1380000");
        submit();
        assertEquals("联系手机不能为空，且长度必须为11位数字", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt_Num, "13800000001");
        submit();
        assertEquals("内容不能为空，且不长超过500个字", ShadowToast.getTextOfLatestToast());

        // 长按照片删除
        pickPicture();
        LinearLayout images = (LinearLayout) activity.findViewById(R.id.ll_images);
        // A long press on the thumbnail removes it from ll_images.
        images.getChildAt(0).performLongClick();
        assertEquals(0, images.getChildCount());

        // 只有空格的内容由服务器拒绝，提示其原因
        type(activity, R.id.txt_Desc, "   ");
        submit();
        waitUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}

/*
 * Covers the push receiver's two paths. registerJPushId makes the client broadcast a registration
 * id, which must end up in the outbox under the device IMEI. For custom messages, text that is not
 * JSON is dropped, while the JSON messages sent with push() are stored by BizPush and each raises
 * a notification. Each notification's content intent opens the screen that fits its message.
 */
package com.solrovel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solrovel.ShowTaskActivity;
import com.solrovel.TestKit;
import com.solrovel.biz.BizPush;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.main.NewsPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

// 极光推送：注册编号上传（1/19001）；自定义消息存入tgypush并在通知栏提示
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest extends TestKit {

    @Test
    public void registrationIdReachesServer() throws Exception {
        // MainActivity starts the push client this way; the client answers with the id broadcast
                CmdHelper.registerJPushId(app());
        // After registration, the id is read back from the jpush_standin preferences under
        // registration_id.
        final String regId = app().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE)
                .getString("registration_id", null);
        // The upload happens asynchronously, so the outbox is polled until it holds the same id.
        waitUntil(() -> regId.equals(outbox(app().getMachineIMEI())));
    }

    @Test
    public void customMessageIsStoredAndNotified() throws Exception {
        // 不是JSON的消息不存
        Intent text = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName());
        // It is sent before the two JSON messages, so a stored count of 2 shows it was skipped.
        app().sendBroadcast(text.putExtra(JPushInterface.EXTRA_MESSAGE, "今晚系统维护"));
        shadowOf(Looper.getMainLooper()).idle();
        push(TASK1, "4", "1", "新任务：核查南大街占道经营");
        push("D1000000-0000-0000-0000-000000000004", "1", "4", "图集：古城春色");

        List<NewsEntity> stored = BizPush.GetPushMessage(app());
        assertEquals(2, stored.size());
        // Storage order is not relied on; the task row is picked by its NewsId.
        NewsEntity row = stored.get(0).NewsId.equals(TASK1) ? stored.get(0) : stored.get(1);
        assertEquals("新任务：核查南大街占道经营内容", row.NewsTopContent);
        assertEquals(4, row.IncludeVideo);
        // Null means no stored message is still waiting to be shown.
        assertNull("both marked shown", BizPush.GetShowNoticeMessage(app()));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        // Notifications are listed in push order. The task one opens ShowTaskActivity with the
        // PushOid and FromMsg "YES"; the album one opens NewsPictureActivity.
        Intent task = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ShowTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(TASK1, task.getStringExtra("PushOid"));
        assertEquals("YES", task.getStringExtra("FromMsg"));
        Intent pictures = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals(NewsPictureActivity.class.getName(), pictures.getComponent().getClassName());
    }
}

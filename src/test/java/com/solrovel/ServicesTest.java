/*
 * Exercises three services the app starts: the ad picture download, the timer that turns a stored
 * push into a notification, and the new-version download. DownAdService is created by Robolectric,
 * and onHandleIntent is then called directly, so its work finishes on the test thread before the
 * next line. The other two are started through startCommand, and their results are awaited with
 * waitUntil, which runs the main looper. Checks go through the stored state in BizSystem/BizPush
 * and through Robolectric's shadows of notifications and started intents.
 */
package com.solrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solrovel.biz.BizPush;
import com.solrovel.biz.BizSystem;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.UpdateService;
import com.solrovel.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

// 启动页启动的服务：广告图片（9/90009）与广告页、定时消息提示、下载新版本
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends TestKit {

    /**
     * The pictures must be stored, shown once by the picture screen (which empties the list), and
     * not fetched again for the same version.
     */
    @Test
    public void adPicturesAreKeptThenShownOnce() throws Exception {
        // WelcomeActivity starts it with a plain intent
        Intent intent = new Intent(app(), DownAdService.class);
        // Calling onHandleIntent directly makes the download complete before GetADPics is read.
        Robolectric.buildIntentService(DownAdService.class, intent).create().get().onHandleIntent(intent);
        List<String> pics = BizSystem.GetADPics(app());
        assertEquals(2, pics.size());
        assertTrue(new File(pics.get(0)).length() > 0);

        // SplashActivity opens the picture screen while GetADPics has pictures
        ShowPicsActivity screen = Robolectric.buildActivity(ShowPicsActivity.class,
                new Intent(app(), ShowPicsActivity.class)).setup().get();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.ScrollLayout)).getAdapter().getCount());
        // Opening the screen consumes the stored pictures, so a second start of the app would not
        // show them.
        assertEquals(0, BizSystem.GetADPics(app()).size());
        screen.findViewById(R.id.startBtn).performClick();
        next(screen, MainActivity.class);
        assertTrue(screen.isFinishing());

        // the same version is not fetched again
        Robolectric.buildIntentService(DownAdService.class, intent).create().get().onHandleIntent(intent);
        // A second run with the same ad version stores nothing, so the list stays empty.
        assertEquals(0, BizSystem.GetADPics(app()).size());
    }

    @Test
    public void timerNotifiesUnshownMessage() throws Exception {
        ResultEntity pushed = new ResultEntity();
        // ResultList is encrypted with SymmetricMethod, as the server sends it, because
        // SavePushInfo stores a ResultEntity as it comes from the network.
        pushed.ResultList = SymmetricMethod.encryptString("[{\"NewsId\":\"M1\",\"NewsTitle\":\"停水通知\","
                + "\"NewsTopContent\":\"明日城北停水\",\"NewsPubTime\":\"2024-05-20 08:00:00\",\"NewsType\":\"1\","
                + "\"IncludeVideo\":3,\"SupportCount\":0}]");
        BizPush.SavePushInfo(app(), pushed);

        Intent intent = new Intent(app(), RootTimerService.class).setAction("com.solrovel.RootTimerService");
        ServiceController<RootTimerService> service = Robolectric.buildService(RootTimerService.class, intent).create();
        // Start flags 0 and start id 1, as for a first start.
        service.startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends when no message is left to show and the timer has started another service.
        waitUntil(() -> BizPush.GetShowNoticeMessage(app()) == null && shadowOf(app()).peekNextStartedService() != null);
        service.destroy();
        assertEquals(1, shadowOf(nm).size());
        assertEquals("停水通知", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // Tapping the notification must open the message list.
        assertEquals(ShowPushViewListActivity.class.getName(), shadowOf(shadowOf(nm).getAllNotifications().get(0)
                .contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(DownAdService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateDownloadsAndHandsToInstaller() throws Exception {
        // SystemSetActivity / MainActivity start it with the new version's address
        Intent intent = new Intent(app(), UpdateService.class).putExtra("DownFileUrl",
                System.getProperty("solrovel.server") + "update/zaldanex.apk");
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The array lets the lambda store the intent it found, which is then checked outside the
        // lambda.
        waitUntil(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer intent points at the downloaded file, whose name is update.apk whatever
        // the source URL was.
        assertTrue(install[0].getData().toString().endsWith("update.apk"));
    }
}

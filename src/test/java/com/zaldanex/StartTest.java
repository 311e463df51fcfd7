/*
 * Tests both start screens against the server. WelcomeActivity, the launcher activity, syncs the
 * news and department columns, logs a saved user in, shows a linked background and hands over to
 * MainActivity. SplashActivity checks in, offers an update and passes on to the ad pictures.
 * Started activities and services are popped one at a time from the application shadow's queues,
 * so each intent must be read in the order it was started. Methods run in name order.
 * serverUnreachable replaces the process-wide ProxySelector and restores it in finally, so later
 * tests reach the server again.
 */
package com.zaldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solrovel.DownAdService;
import com.solrovel.ShowPicsActivity;
import com.solrovel.TestKit;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.UpdateService;
import com.solrovel.main.MainActivity;
import com.solrovel.main.RecommendWebActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

// 启动：启动页同步栏目、背景图、自动登录、进入主界面；旧启动页的设备签到、升级提示、广告图片；连不上服务器时
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends TestKit {

    static final String ROOT = "00000000-0000-0000-0000-000000000000";
    /**
     * The id saved as the auto-login user; Welcome must report it back through getUserOid.
     */
    static final String USER = "C1000000-0000-0000-0000-000000000001";

    /**
     * Each call removes the oldest queued started activity, or returns null once none is left.
     */
    private static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void launcherSyncsColumnsAndOpensMainTabs() throws Exception {
        // launcher resolves the MAIN/LAUNCHER activity from the manifest, so this asserts the
        // manifest names WelcomeActivity.
        Intent launch = StartApp.launcher(app());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The wait covers both version stamps, because the next two lines read news columns and
        // department columns.
        waitUntil(() -> "20240520".equals(new BizSystem().GetSystemConfig(app()).NewsVersion)
                && "20240520".equals(new BizSystem().GetSystemConfig(app()).DeptVersion));
        assertEquals("头条", BizNews.getNewsModel(app(), false, BizNews.TYPE_ALL, "1").get(0).ModelName);
        assertEquals("市直部门", BizZW.GetZWModel(app(), ROOT).get(0).ModelName);

        welcome.findViewById(R.id.tvSecondName).performClick();
        assertTrue(welcome.isFinishing());
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from tab 0.
        assertEquals(0, main.getIntExtra(MainActivity.EXTRA_TAB_INDEX, -1));

        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ViewPager pager = (ViewPager) tabs.findViewById(com.solrovel.R.id.vp_main_frame);
        // The pager's adapter only appears once the tabs are built. Reading a page title before
        // three pages exist would fail.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("本地", pager.getAdapter().getPageTitle(1));
        // 主界面启动推送：注册编号经JPushReceiver上传（1/19001）
        final String regId = app().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("registration_id", null);
        // The registration id was saved in preferences when push init ran. The test waits until
        // the value recorded under this device's IMEI is that id.
        waitUntil(() -> regId.equals(outbox(app().getMachineIMEI())));
    }

    @Test
    public void welcomeLogsInSavedUserAndShowsServerBackground() throws Exception {
        UserInfo user = new UserInfo();
        user.UserId = USER;
        user.UserType = "0";
        BizUser.SaveUserInfo(app(), user);
        BizSystem.SetUserReged(app());
        BizSystem.SetAutoLog(app(), "1");
        // The saved user, the registered flag and auto-login "1" are put in place before Welcome
        // is built, so it logs in during setup.
        app().setSystemConfig(new BizSystem().GetSystemConfig(app()));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, StartApp.launcher(app())).setup().get();
        assertTrue(app().getIsLogin());
        assertEquals(USER, app().getUserOid());
        // The saved user never set IsCanSay, so its value "1" must come from user info fetched
        // during the auto-login.
        assertEquals("1", BizUser.GetUserInfo(app()).IsCanSay);

        // 背景图片带推广地址：点图片打开推广页
        waitUntil(() -> welcome.findViewById(R.id.iv_welcome_background).hasOnClickListeners());
        welcome.findViewById(R.id.iv_welcome_background).performClick();
        Intent web = nextActivity();
        assertEquals(RecommendWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(System.getProperty("solrovel.server") + "GyBuy.aspx", web.getStringExtra(RecommendWebActivity.EXTRA_URL));
    }

    @Test
    public void welcomeExitStopsTheCountdown() throws Exception {
        // the first Welcome of a run is slow to make under Robolectric (its countdown may end first): it only warms up
        exit(Robolectric.buildActivity(WelcomeActivity.class, StartApp.launcher(app())).create().get());
        // Drains whatever the warm-up instance queued, so the final assertNull only sees the
        // second Welcome.
        while (nextActivity() != null) {
            // what the warm-up left
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, StartApp.launcher(app())).create().get();
        exit(welcome);
        assertTrue(welcome.isFinishing());
        // second above zero means the countdown had not finished at exit. A null next activity
        // after the sleep therefore shows that exit stopped the countdown, not that it had already
        // run out.
        assertTrue("countdown still running at exit", welcome.second > 0);
        Thread.sleep(4500);
        // After real time passes, running the looper lets any posted start reach the queue before
        // it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextActivity());
    }

    /** Back, then "确定" in the exit dialog. */
    private static void exit(WelcomeActivity welcome) {
        welcome.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog puts "确定" on the negative button, so confirming exit presses
        // BUTTON_NEGATIVE.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void splashChecksInOffersUpdateThenShowsAdPictures() throws Exception {
        // 广告图片服务（RootTimerService定时启动）先取到图片
        Robolectric.buildIntentService(DownAdService.class, new Intent()).create().handleIntent();
        assertEquals(2, BizSystem.GetADPics(app()).size());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash starts the timer service by action during setup, so it is first in the service
        // queue.
        assertEquals("com.solrovel.RootTimerService", shadowOf(app()).getNextStartedService().getAction());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("掌门户版本升级(2.0)", shadowOf(dialog).getTitle());
        // After check-in the app holds a non-empty token and the area token from the reply.
        assertFalse(app().getTokenId().isEmpty());
        assertEquals("YOUR_AREA_TOKEN", app().getSystemConfig().AreaToken);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button queues UpdateService with the download URL, and Splash finishes and
        // moves on to ShowPicsActivity.
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(System.getProperty("solrovel.server") + "update/zaldanex.apk", update.getStringExtra("DownFileUrl"));
        assertTrue(splash.isFinishing());
        Intent ads = nextActivity();
        assertEquals(ShowPicsActivity.class.getName(), ads.getComponent().getClassName());

        ShowPicsActivity pics = Robolectric.buildActivity(ShowPicsActivity.class, ads).setup().get();
        // Showing the pictures uses up the stored list: 2 before, 0 after.
        assertEquals(0, BizSystem.GetADPics(app()).size());
        pics.findViewById(com.solrovel.R.id.startBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithoutUpdateOpensMain() throws Exception {
        // 已是最新版本：签到的回复里没有版本信息，旧启动页直接进入主界面
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).setLongVersionCode(2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFinished(splash);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void serverUnreachable() throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        // Port 0 binds a free loopback port. The thread accepts each connection and closes it at
        // once, so requests fail quickly instead of timing out. Its loop ends when cut.close()
        // makes accept throw.
        final ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread closer = new Thread(() -> {
            try {
                while (true) {
                    cut.accept().close();
                }
            } catch (IOException e) {
                // closed
            }
        });
        closer.start();
        // every request goes through a "proxy" that cuts the connection
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every URI is sent through the cutting socket as an HTTP proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, cut.getLocalSocketAddress()));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            // 启动页：栏目请求失败，仍可进入主界面
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, StartApp.launcher(app())).setup().get();
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // With the column request failed, no news columns are stored, yet the tap below still
            // opens MainActivity.
            assertEquals(0, BizNews.getNewsModel(app(), false, BizNews.TYPE_ALL, "1").size());
            welcome.findViewById(R.id.tvSecondName).performClick();
            assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());

            // 旧启动页：签到失败时提示，不再往下走
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("网络无法连接，请检查.", ShadowToast.getTextOfLatestToast());
            // A failed check-in only shows the toast and queues no activity.
            assertNull(nextActivity());
        } finally {
            // Runs even when an assertion fails, so the default selector and the socket are always
            // restored.
            ProxySelector.setDefault(direct);
            cut.close();
        }
    }
}

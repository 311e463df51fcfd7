package com.solrovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** 推送、任务和旧界面测试共用：替身服务器、等待后台线程、登录、读界面文字。 */
public final class PushTaskSupport {
    /** The stand-in server; test classes read it in a static block, before the app loads its key. */
    public static final String SERVER;

    static {
        try {
            SERVER = StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final String TASK1 = "T1000000-0000-0000-0000-000000000001";

    public interface Check {
        boolean ok() throws Exception;
    }

    /** The app; Robolectric's device has no ANDROID_ID, so it gets a device id as a phone has. */
    public static BizGlobal app() {
        BizGlobal app = (BizGlobal) RuntimeEnvironment.getApplication();
        if (app.getMachineIMEI() == null) {
            app.setMachineIMEI("866000000000001");
            app.setClienId(app.getMachineIMEI());
        }
        return app;
    }

    /** Runs the main looper (where background results land) until the check holds. */
    public static void waitUntil(Check check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", check.ok());
    }

    /** A custom message as the push service delivers it to the app's receiver (JPushReceiver). */
    public static void push(String oid, String pushType, String newsType, String title) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.setPackage(app().getPackageName());
        intent.addCategory(app().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"P1\":\"市政务中心\",\"P2\":\"" + title + "\",\"P3\":\"" + oid
                + "\",\"P4\":\"2024-05-20 10:00:00\",\"P5\":\"0\",\"P6\":\"" + pushType + "\",\"P7\":\"" + title
                + "内容\",\"P8\":\"" + newsType + "\"}");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in the seeded unit user 13800000001 (19004) as the login screen does. */
    public static UserInfo login() throws Exception {
        CmdEntity cmd = BizUser.getCmdEntity(app(), 19004);
        cmd.ListParm.add(new PostParam("MobileNumber", "13800000001", "A01"));
        cmd.ListParm.add(new PostParam("Password", "123456", "A01"));
        ResultEntity r = CmdHelper.GetResult(cmd, app()).resultEntity;
        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(r.ResultStr), UserInfo.class);
        app().setUserOid(user.UserId);
        app().setIsLogin(true);
        return user;
    }

    /** What the stand-in server keeps under /outbox/ (codes; a device's push registration id). */
    public static String outbox(String key) throws Exception {
        try {
            InputStream in = new URL(System.getProperty("solrovel.server").replace("NewAPI/", "outbox/") + key).openStream();
            try {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } finally {
                in.close();
            }
        } catch (java.io.FileNotFoundException e) {
            return null;
        }
    }

    /** The visible texts under a view, joined by "|". */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    private PushTaskSupport() {
    }
}

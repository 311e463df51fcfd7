package com.solrovel.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import stubserver.StubServer;

/** 政务、调查、投诉界面测试共用：替身服务器、等待异步请求、像启动页那样同步栏目、登录、读界面文字。 */
public final class Screens {
    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Call before each test: ConnectHelper keeps the first test's application (and so its signed-in
     * user) in a static, while Robolectric gives every test a new one.
     */
    public static void fresh() throws Exception {
        Field instance = ConnectHelper.class.getDeclaredField("sConnectHelper");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static BizGlobal app() {
        return (BizGlobal) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (where the AsyncTask answers land) until the check holds. */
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

    /** Sends a command as the screens do; the ResultEntity, or the ResponseFailure. */
    public static Object send(CmdEntity cmd) throws Exception {
        final Object[] result = new Object[1];
        final ConnectHelper helper = ConnectHelper.getInstance(app());
        helper.requestData(cmd, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = helper.getData(response, ResultEntity.class);
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                result[0] = failure;
            }
        });
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    /** The column sync WelcomeActivity does at start (2/20021, 3/30010). */
    public static void syncColumns() throws Exception {
        ResultEntity news = (ResultEntity) send(BizNews.GetNewsModelCmd(app()));
        ArrayList<NewsModel> models = ConnectHelper.getInstance(app()).getData(
                SymmetricMethod.decryptString(news.ResultList), new TypeToken<ArrayList<NewsModel>>() {}.getType());
        BizNews.SaveNewsModel(models, app(), news.ResultStr);
        ResultEntity depts = (ResultEntity) send(BizZW.GetZWModelCmd(app()));
        ArrayList<ZWModelEntity> units = ConnectHelper.getInstance(app()).getData(
                SymmetricMethod.decryptString(depts.ResultList), new TypeToken<ArrayList<ZWModelEntity>>() {}.getType());
        BizZW.SaveZWModel(units, app(), depts.ResultStr);
    }

    /** Signs in the seeded user 13800000001 as the login screen does (19004). */
    public static UserInfo login() throws Exception {
        CmdEntity cmd = BizUser.getCmdEntity(app(), 19004);
        cmd.ListParm.add(new PostParam("MobileNumber", "13800000001", "A01"));
        cmd.ListParm.add(new PostParam("Password", "123456", "A01"));
        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(((ResultEntity) send(cmd)).ResultStr),
                UserInfo.class);
        app().setUserOid(user.UserId);
        app().setIsLogin(true);
        return user;
    }

    /** What the stand-in server keeps under /outbox/ (codes, and "posts": the complaints received). */
    public static String outbox(String key) throws Exception {
        InputStream in = new URL(System.getProperty("solrovel.server").replace("NewAPI/", "outbox/") + key).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** The visible texts under a view, joined by "|". */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    /** The texts of every row of the lists under a view (laid out or not), joined by "|". */
    public static String rows(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), b);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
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

    private Screens() {
    }
}

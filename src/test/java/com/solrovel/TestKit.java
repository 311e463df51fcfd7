package com.solrovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.account.LoginActivity;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/**
 * 各测试类共用（继承它）：替身服务器、每个测试的应用（新的ConnectHelper、设备号）、等待主线程上的应答、
 * 点击与输入、读界面文字、读服务器outbox里的验证码、以种子用户登录、像启动页那样同步栏目。
 */
@Config(shadows = {TestKit.RealTabHost.class, TestKit.RealTabSpec.class})
public abstract class TestKit {
    /** The stand-in server, started as a test class loads: before the app reads its address and key. */
    public static final String SERVER;

    static {
        try {
            SERVER = StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String HEADLINES = "A1000000-0000-0000-0000-000000000001";
    public static final String TASK1 = "T1000000-0000-0000-0000-000000000001";
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    public interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Before each test: ConnectHelper is a per-process singleton and would keep an earlier test's
     * application (and its user); Robolectric's device has neither IMEI nor ANDROID_ID, so it gets
     * a device id as a phone has.
     */
    @Before
    public final void freshApp() throws Exception {
        Field f = ConnectHelper.class.getDeclaredField("sConnectHelper");
        f.setAccessible(true);
        f.set(null, null);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000002");
        app().setMachineIMEI("866000000000002");
        app().setClienId(app().getMachineIMEI());
    }

    /** After each test: its network replies and picture loads land in it, not in the next test. */
    @After
    public final void settle() throws Exception {
        ProxySelector.setDefault(DIRECT);
        release();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 300 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        ImageLoader.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cuts (false) or restores (true) the network: while cut, every connection is refused, as with no network. */
    public static void network(boolean on) throws IOException {
        if (on) {
            ProxySelector.setDefault(DIRECT);
            return;
        }
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, closed.getLocalSocketAddress());
        closed.close();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(nowhere);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** The server holds its reply to this command until release() (at most 10 s), as a slow network would. */
    public static void hold(int cmdCode) {
        System.setProperty("stubserver.hold", String.valueOf(cmdCode));
    }

    public static void release() {
        System.clearProperty("stubserver.hold");
    }

    public static BizGlobal app() {
        return (BizGlobal) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (where network replies land) until the check holds. */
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

    /** Waits for the next toast and returns its text. */
    public static String toast() throws Exception {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    public static void waitFinished(Activity a) throws Exception {
        waitUntil(a::isFinishing);
    }

    /** Opens a screen with the extras its callers pass. */
    public static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtras(extras)).setup().get();
    }

    /** The next screen the activity started; fails if it is not of that class. */
    public static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        return intent;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_actionbar_title)).getText().toString();
    }

    /** Clicks the view of the screen that shows this text, as a person would. */
    public static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        // the tap reaches the clickable view around the text (e.g. an ImgTextBtnView entry)
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the first news row of this NewsType; answers the screen it starts. */
    public static Intent click(Activity a, ListView rows, String newsType) {
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
            if (newsType.equals(((NewsEntity) rows.getItemAtPosition(i)).NewsType)) {
                rows.performItemClick(null, i, i);
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row of type " + newsType);
    }

    /** The news rows of a list, without the headers and footers around them. */
    public static int dataRows(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The first view of this class in the tree (e.g. a dialog's input field). */
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), b);
        }
    }

    /** What the server keeps under /outbox/: codes sent by SMS or captcha, "posts" (complaints), a device's push id. */
    public static String outbox(String key) {
        return InternetHelper.httpGet(SERVER.replace("NewAPI/", "outbox/") + key);
    }

    /** The last complaint the server received (outbox "posts") whose field has this value. */
    public static JsonObject post(String field, String value) {
        JsonObject post = null;
        for (JsonElement e : JsonParser.parseString(outbox("posts")).getAsJsonArray()) {
            JsonElement v = e.getAsJsonObject().get(field); // the two complaint screens send different fields
            if (v != null && value.equals(v.getAsString())) {
                post = e.getAsJsonObject();
            }
        }
        return post;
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

    /** The login command of the seeded user (1/19004). */
    public static CmdEntity loginCmd(String password) {
        CmdEntity cmd = BizUser.getCmdEntity(app(), 19004);
        cmd.ListParm.add(new PostParam("MobileNumber", MOBILE, "A01"));
        cmd.ListParm.add(new PostParam("Password", password, "A01"));
        return cmd;
    }

    /** Signs in the seeded unit user as the login screen does. */
    public static UserInfo login() throws Exception {
        UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(((ResultEntity) send(loginCmd(PASSWORD))).ResultStr),
                UserInfo.class);
        app().setUserOid(user.UserId);
        app().setIsLogin(true);
        return user;
    }

    /** Signs in through LoginActivity (opened as PersonalActivity's header does) and returns the screen it opens. */
    public static Intent signIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
        type(login, R.id.et_input_phone, mobile);
        type(login, R.id.et_input_password, password);
        click(login, "登录");
        waitFinished(login);
        ShadowToast.reset();
        return next(login, PersonalActivity.class);
    }

    private static int count = 0;

    /** A mobile no user has yet. */
    public static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++count) % 100000000);
    }

    /** Registers a user at the server (1/10003) and returns the mobile. */
    public static String newUser(String password) {
        String mobile = newMobile();
        CmdHelper.GetResult(BizUser.RegUser(app(), mobile, "新用户", password, ""), app());
        return mobile;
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

    /**
     * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps the tab indicators out of the
     * TabWidget, where MainActivity reads them back (getTabWidget().getChildAt(i)).
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Lets TabSpec keep its own indicator, which the real TabHost.addTab reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

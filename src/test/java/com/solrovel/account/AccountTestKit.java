package com.solrovel.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.InternetHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

// 账户类测试共用：替身服务器、等待异步应答、点击与输入、读短信验证码、以种子用户登录
public final class AccountTestKit {
    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";

    private AccountTestKit() {
    }

    /**
     * Call first in each test: ConnectHelper is a per-process singleton and would keep the
     * application of an earlier test (its user oid) in the same Robolectric sandbox.
     */
    public static BizGlobal app() throws Exception {
        Field f = ConnectHelper.class.getDeclaredField("sConnectHelper");
        f.setAccessible(true);
        f.set(null, null);
        ShadowToast.reset();
        return (BizGlobal) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (network replies arrive on it). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next toast and returns its text. */
    public static String toast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    public static void waitFinished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String title(Activity a) {
        return ((TextView) a.findViewById(com.solrovel.R.id.tv_actionbar_title)).getText().toString();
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

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next screen the activity started; fails if it is not of that class. */
    public static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        return intent;
    }

    /** The code the server sent by SMS to this mobile. */
    public static String sms(String mobile) {
        return InternetHelper.httpGet(ConnectHelper.NORMAL_NEW_SERVICE.replace("NewAPI/", "outbox/") + mobile);
    }

    /** A mobile no user has yet. */
    public static String newMobile() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++count) % 100000000);
    }

    private static int count = 0;

    /** Registers a user at the server (1/10003) and returns the mobile. */
    public static String newUser(String password) {
        String mobile = newMobile();
        CmdHelper.GetResult(BizUser.RegUser(RuntimeEnvironment.getApplication(), mobile, "新用户", password, ""),
                RuntimeEnvironment.getApplication());
        return mobile;
    }

    /** Signs in through LoginActivity (opened as PersonalActivity's header does) and returns the screen it opens. */
    public static Intent signIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        type(login, com.solrovel.R.id.et_input_phone, mobile);
        type(login, com.solrovel.R.id.et_input_password, password);
        click(login, "登录");
        waitFinished(login);
        ShadowToast.reset();
        return next(login, PersonalActivity.class);
    }
}

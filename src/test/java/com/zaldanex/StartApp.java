package com.zaldanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovel.ShowPicsActivity;
import com.solrovel.TestKit;
import com.solrovel.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the stand-in server and the app from its launcher under
 * Robolectric (-Dstart=splash: from SplashActivity), runs the services the screens start, prints
 * what each screen it passes shows and writes its picture to <build dir>/screens/, up to the main
 * tabs. Surefire's default includes leave it out of `mvn test`; its launcher() serves StartTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends TestKit {

    private final File dir = new File(System.getProperty("build.dir", "target"), "screens");
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = app();
        Intent next = "splash".equals(System.getProperty("start")) ? new Intent(app, SplashActivity.class) : launcher(app);
        dir.mkdirs();
        // Robolectric makes its framework classes on first use: done here, not on the launcher's countdown
        Robolectric.buildActivity(Activity.class).setup().destroy();
        System.out.println("server " + System.getProperty("solrovel.server") + ", pictures in " + dir);
        Activity screen = null;
        Dialog seen = null;
        while (next != null) {
            System.out.println("-> " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(c, next).setup().get();
            next = null;
            long since = System.currentTimeMillis();
            boolean shown = false;
            while (next == null && System.currentTimeMillis() - since < 20000) {
                idle(50);
                next = shadowOf(app).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (!shown && (next != null || System.currentTimeMillis() - since > 500)) {
                    // its first replies are in (or it is leaving already)
                    shown = true;
                    show(screen);
                } else if (shown && dialog != null && dialog != seen && dialog.isShowing()) {
                    // a person reads it, then puts the update off
                    seen = dialog;
                    show("dialog", dialog.getWindow().getDecorView());
                    tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE));
                    idle(500);
                    shown = true;
                    next = shadowOf(app).getNextStartedActivity();
                    if (next == null) {
                        show(screen);
                    }
                } else if (screen instanceof ShowPicsActivity && System.currentTimeMillis() - since > 1500) {
                    tap((TextView) screen.findViewById(com.solrovel.R.id.startBtn));
                    next = shadowOf(app).getNextStartedActivity();
                }
                if (screen instanceof MainActivity && System.currentTimeMillis() - since > 2000 && !dialog.isShowing()) {
                    return;
                }
            }
        }
        throw new AssertionError("stuck on " + screen.getClass().getName());
    }

    /** The launcher a home screen opens: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcher(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        return i.setClassName(context, context.getPackageManager().queryIntentActivities(i, 0).get(0).activityInfo.name);
    }

    /** Runs the main looper for ms of real time, starting the services asked for as Android would. */
    private static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                System.out.println("   service " + service.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(c, service).create().startCommand(0, 1);
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts a person sees in the view tree: shown text views on screen (the hint of an empty field). */
    private static List<String> shown(View v) {
        List<String> out = new ArrayList<String>();
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim().replaceAll("\\s*[\r\n]+\\s*", " / "));
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void tap(TextView v) {
        System.out.println("   tap \"" + v.getText() + "\"");
        v.performClick();
    }

    private void show(Activity screen) throws Exception {
        show(screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"", screen.getWindow().getDecorView());
    }

    private void show(String what, View decor) throws Exception {
        System.out.println("== " + what + ": " + shown(decor));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shots, what.replaceAll(" .*", "")));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("   picture " + file);
    }
}

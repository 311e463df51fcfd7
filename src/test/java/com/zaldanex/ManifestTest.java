/*
 * Opens LoginActivity and checks three things: the theme set for it in the manifest, a showing
 * action bar with the custom title "登录" and the personal icon hidden, and the phone field's hint.
 * It then checks that com.solrovel.R and this package's R agree. Four named ids must have equal
 * values and resolve to the same view. By reflection, every int field that both classes declare
 * under a nested class of the same name must match, and more than 100 must match.
 */
package com.zaldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

// 清单与资源：登录界面按清单的主题带动作栏打开；两个R类（com.solrovel.R与aapt生成的com.zaldanex.R）的编号一致，指向同一视图
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void loginOpensWithManifestThemeActionBarAndBothRs() throws Exception {
        // 个人中心未登录时点头像这样打开登录界面
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The theme is read from the ActivityInfo the package manager built from the manifest, so
        // it checks the manifest entry rather than a theme set in code.
        assertEquals(R.style.MainTheme, login.getPackageManager().getActivityInfo(login.getComponentName(), 0).getThemeResource());

        ActionBar bar = login.getActionBar();
        assertTrue(bar.isShowing());
        // The title lives in tv_actionbar_title inside the action bar's custom view.
        assertEquals("登录", ((TextView) bar.getCustomView().findViewById(com.solrovel.R.id.tv_actionbar_title)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.iv_actionbar_personal).getVisibility());
        assertEquals("手机号码", ((EditText) login.findViewById(com.solrovel.R.id.et_input_phone)).getHint().toString());

        for (String name : new String[] {"et_input_phone", "et_input_password", "tv_login_forget_password", "tv_actionbar_title"}) {
            // The id is read by field name; getInt(null) works because R fields are static.
            int given = com.solrovel.R.id.class.getField(name).getInt(null);
            assertEquals(name, given, R.id.class.getField(name).getInt(null));
            assertNotNull(name, login.findViewById(given));
            assertSame(name, login.findViewById(given), login.findViewById(R.id.class.getField(name).getInt(null)));
        }

        // every name the given R holds that aapt made too has the same id
        int same = 0;
        // Each nested kind of the given R (such as id or layout) is looked up in the other R by
        // its binary name, outer name plus '$' plus simple name.
        for (Class<?> kind : com.solrovel.R.class.getDeclaredClasses()) {
            Class<?> made;
            try {
                made = Class.forName(R.class.getName() + "$" + kind.getSimpleName());
            } catch (ClassNotFoundException e) {
                // A kind the other R lacks is skipped, not failed.
                continue;
            }
            for (Field f : kind.getFields()) {
                Field m;
                try {
                    m = made.getField(f.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // Only int fields are compared. Array fields such as styleable arrays are skipped,
                // since getInt on them would throw IllegalArgumentException.
                if (f.getType() == int.class) {
                    assertEquals(kind.getSimpleName() + "." + f.getName(), f.getInt(null), m.getInt(null));
                    same++;
                }
            }
        }
        // Requiring over 100 matches keeps the loop from passing when reflection finds nothing to
        // compare.
        assertTrue(same > 100);
    }
}

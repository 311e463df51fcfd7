/*
 * Tests the government channel editor, after a column sync, in two cases. In the first, two county
 * rows are toggled and the editor is left with back, which must finish it with RESULT_OK. A second
 * column sync must keep that choice, so the government tab shows the newly checked unit and not
 * the unchecked one. In the second case nothing is changed and the result must be RESULT_CANCELED.
 */
package com.solrovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solrovel.R;
import com.solrovel.TestKit;
import com.solrovel.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 政务频道管理：勾选各级下显示的单位，返回后政务页按新的选择显示
@RunWith(RobolectricTestRunner.class)
public class ZWChannelActivityTest extends TestKit {

    @Test
    public void uncheckedUnitsLeaveTheGovernmentTab() throws Exception {
        syncColumns();
        ZWChannelActivity editor = Robolectric.buildActivity(ZWChannelActivity.class,
                new Intent(app(), ZWChannelActivity.class)).setup().get();
        ListView list = (ListView) editor.findViewById(R.id.listView1);
        assertEquals("市直部门 · 市交通运输局", list.getAdapter().getItem(0));
        assertTrue(list.isItemChecked(0));
        // These are list positions. Row 2 is 东城区 and starts checked; row 3 starts unchecked and,
        // going by the final assertion, is 西城区. Clicking each row flips its checked state.
        int dc = 2, xc = 3;
        assertEquals("县区 · 东城区", list.getAdapter().getItem(dc));
        assertFalse(list.isItemChecked(xc));

        list.performItemClick(null, dc, dc);
        list.performItemClick(null, xc, xc);
        // The editor ends on back. Because two rows changed, the test expects it to finish with
        // RESULT_OK.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The second sync runs after the edit, so the test checks that the stored choice outlives
        // a refreshed unit list.
        syncColumns(); // 之后从服务器同步单位（新版本）：保留用户的选择

        // The main screen is opened on its government tab. The texts under the main container are
        // what that tab renders.
        MainActivity main = open(MainActivity.class, MainActivity.getBundle(MainActivity.TAB_GOVERNMENT));
        String shown = texts(main.findViewById(R.id.fl_main_container));
        assertTrue(shown, shown.contains("西城区") && !shown.contains("东城区"));
    }

    @Test
    public void leavingUnchangedGivesNoResult() throws Exception {
        syncColumns();
        ZWChannelActivity editor = Robolectric.buildActivity(ZWChannelActivity.class,
                new Intent(app(), ZWChannelActivity.class)).setup().get();
        editor.onBackPressed();
        // With no row toggled, leaving gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}

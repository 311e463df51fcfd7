package com.solrovel.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps the tab indicators out of the
 * TabWidget, where MainActivity reads them back (getTabWidget().getChildAt(i)).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its own indicator, which the real TabHost.addTab reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

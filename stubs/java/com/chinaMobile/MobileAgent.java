/*
 * Stand-in for China Mobile's MobileAgent analytics SDK, not the real SDK: no analytics are
 * collected or sent.
 */
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {

	public static void init(Context context, String appId, String channel) {
	}
}

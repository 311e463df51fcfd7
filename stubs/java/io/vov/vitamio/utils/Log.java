/*
 * Stand-in for Vitamio's log helper (io.vov.vitamio.utils.Log), not the real library: it hands
 * on to android.util.Log.
 */
package io.vov.vitamio.utils;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}

/*
 * Stand-in for the Jiguang push core SDK's logger (cn.jiguang.c.d), not the real SDK: only what
 * cn.jiguang.e.l uses, handed on to android.util.Log.
 */
package cn.jiguang.c;

import android.util.Log;

public class d {

	/** Debug. */
	public static void c(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Info. */
	public static void e(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** Warning. */
	public static void g(String tag, String msg) {
		Log.w(tag, msg);
	}
}

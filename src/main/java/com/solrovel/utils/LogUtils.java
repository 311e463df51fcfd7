package com.solrovel.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志, tagged with the calling context's class name.
 */
public class LogUtils {

	public static void printDebug(Context context, String msg) {
		Log.d(context.getClass().getSimpleName(), String.valueOf(msg));
	}

	public static void printError(Context context, String msg) {
		Log.e(context.getClass().getSimpleName(), String.valueOf(msg));
	}
}

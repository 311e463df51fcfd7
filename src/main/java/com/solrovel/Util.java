/*
 * Small static helpers: showing a toast on the UI thread from any thread, an empty dialog-closing
 * hook, and a blocking image download that returns null on any failure.
 */
package com.solrovel;

import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

/**
 * 第三方登录等处用的小工具。
 */
public class Util {

	private static final String TAG = "Util";

	/**
	 * 在UI线程显示提示。
	 */
	public static void toastMessage(final Activity activity, final String message) {
		// Can be called from a background thread; the toast itself is always created and shown on
		// the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 关闭等待框。本类不打开等待框，所以没有可关的。
	 */
	public static void dismissDialog() {
	}

	/**
	 * 同步下载图片，须在后台线程调用。失败时返回null。
	 */
	public static Bitmap getbitmap(String url) {
		try {
			// Blocks on the network, so it must not run on the main thread.
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data that is not an image; network and other
				// exceptions are also turned into null by the outer catch.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getbitmap " + url, e);
			return null;
		}
	}
}

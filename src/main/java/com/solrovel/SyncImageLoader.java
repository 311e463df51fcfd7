/*
 * Loads network images off the UI thread. loadImage queues a download on a shared pool of three
 * threads. The result, or its absence, is posted back to the main thread together with the
 * caller's position and holder, so the listener can match it to a list row. loadImageFromUrl is
 * the blocking download used by that task.
 */
package com.solrovel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 异步读取网络图片：在后台线程下载，在UI线程把结果连同位置和持有者交给监听器。
 */
public class SyncImageLoader<T> {

	private static final String TAG = "SyncImageLoader";
	/** 所有读取共用的下载线程 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Bound to the main looper, so listener callbacks always run on the UI thread, whichever
	 * thread created the loader.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 图片读取结果的监听器 */
	public interface OnImageLoadListener<T> {
		void onImageLoad(Integer position, Drawable drawable, T holder);

		void onError(Integer position, T holder);
	}

	/**
	 * 读取 url 的图片。成功时调用 onImageLoad，失败时调用 onError。
	 */
	public void loadImage(final Context context, final int position, final T holder, final String url,
			final OnImageLoadListener<T> listener) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null both when an exception is thrown and when the data is not an image;
				// either case ends in onError.
				Drawable drawable = null;
				try {
					drawable = loadImageFromUrl(context, url);
				} catch (Exception e) {
					Log.e(TAG, "loadImage " + url, e);
				}
				// A final copy is needed because the posted Runnable captures it.
				final Drawable result = drawable;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onImageLoad(position, result, holder);
						} else {
							listener.onError(position, holder);
						}
					}
				});
			}
		});
	}

	/**
	 * 同步下载图片，须在后台线程调用。不是图片时返回null。
	 */
	public static Drawable loadImageFromUrl(Context context, String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null when the bytes are not a decodable image, and that null
			// becomes the "not an image" result.
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} finally {
			// Closed in finally, so the stream is released even when decoding throws.
			in.close();
		}
	}
}

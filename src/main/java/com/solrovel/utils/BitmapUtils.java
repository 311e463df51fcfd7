package com.solrovel.utils;

import java.io.File;
import java.io.IOException;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solrovel.R;
import com.solrovel.helper.FileHelper;

public class BitmapUtils {

	/**
	 * The app icon as an android.resource:// uri (the picture shared when a page has none).
	 */
	public static String getDefaultIconUri(Resources res) {
		return "android.resource://" + res.getResourcePackageName(R.drawable.icon) + "/" + R.drawable.icon;
	}

	/**
	 * Saves the bitmap as a JPEG under the cache's ImgTemp/ and returns its path, or "" when it
	 * cannot be written.
	 */
	public static String savePhoto(Bitmap bitmap) {
		File photo = new File(FileHelper.GetSavedCachePath() + "ImgTemp/", "Head" + System.currentTimeMillis() + ".jpg");
		try {
			if (FileHelper.SaveBitmap(photo, bitmap)) {
				return photo.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}

/*
 * Provides an app folder on external storage and writes bitmaps to files as JPEG.
 */
package com.solrovel.helper;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    // 本地缓存文件夹（以“/”结尾），拍照的临时文件放在其下的ImgTemp/
    public static String GetSavedCachePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solrovel/";
        // mkdirs also creates the parent folder, so the returned path exists afterwards. Its false
        // result when the folder already exists is ignored.
        new File(path + "ImgTemp/").mkdirs();
        return path;
    }

    // 以JPEG保存图片
    public static boolean SaveBitmap(File file, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Uses quality 90 of 100. The stream is closed even if compress throws, and compress's
            // boolean result is returned unchanged.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}

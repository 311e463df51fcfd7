/*
 * Makes center-cropped thumbnails through ThumbnailUtils.
 */
package com.solrovel.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ImageHelper {
    // 居中裁剪缩放成width x height的缩略图，原图被回收
    public static Bitmap extractMiniThumb(Bitmap source, int width, int height) {
        // Because the source is recycled, the caller must not draw it afterwards.
        return extractMiniThumb(source, width, height, true);
    }

    public static Bitmap extractMiniThumb(Bitmap source, int width, int height, boolean recycle) {
        // A null source gives null rather than being passed on to ThumbnailUtils.
        if (source == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(source, width, height,
                recycle ? ThumbnailUtils.OPTIONS_RECYCLE_INPUT : 0);
    }
}

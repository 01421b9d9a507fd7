/*
 * Has one public entry, getSmallBitmap, and a private helper that picks the sample rate from the
 * measured size.
 */
package com.valvaren.leader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * 按目标宽高缩小读取图片：先只读尺寸，再以2的幂的采样率解码，
     * 例如 4000x3000 的图片、目标 1080x1920 时采样率为 2。
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Doubles the rate while halving once more would still leave both sides at or above the
     * target. For 4000x3000 with a 1000x1000 target, 1500 and 2000 pass at rate 1, then 750 fails,
     * so the rate is 2 and the bitmap is 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image no larger than the target on both sides keeps rate 1, a full-size decode.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}

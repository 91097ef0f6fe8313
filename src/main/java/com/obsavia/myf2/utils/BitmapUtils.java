/*
 * Decodes an image file into an RGB_565 bitmap that is downsampled by its longer side. It does
 * this in two passes: the first reads only the bounds, and the second decodes the pixels with the
 * same options.
 */
package com.obsavia.myf2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static String basePath = "";
    private static String tempPath = "";

    //按宽高比压缩的方式将原图转化为Bitmap
    public static Bitmap decodeSampledBitmap(String fileName, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置这个为true，返回一个空的bitmap,但是可以获取到bitmap图片的高宽值
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(fileName, options);
        //还原标志，这样我们就可以去获取完整的Bitmap了
        options.inJustDecodeBounds = false;
        int orientation = options.outWidth - options.outHeight;
        //以较长的一边除以reqWidth作为缩放比例
        if (orientation > 0) {
            // inSampleSize is the longer side divided by reqWidth, truncated. A 4000x3000 image
            // with reqWidth 1000 gets 4, and a square image always gets 1.
            options.inSampleSize = (int) (options.outWidth / reqWidth);
        } else if (orientation < 0) {
            options.inSampleSize = (int) (options.outHeight / reqWidth);
        } else {
            options.inSampleSize = 1;
        }
        // A side shorter than reqWidth truncates to 0, so this floors the factor at 1.
        if (options.inSampleSize <= 0)
            options.inSampleSize = 1;
        //重新获取bitmap
        return BitmapFactory.decodeFile(fileName, options);
    }

}

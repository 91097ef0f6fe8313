/*
 * Turns an image file into a Base64 string in three steps: it decodes the file to a Bitmap,
 * re-encodes it as JPEG at quality 100 and passes the bytes to StringUtils.encodeBase64.
 */
package com.obsavia.myf2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageEncoder {

    /**
     * 将图片文件重新压缩为JPEG后转化为Base64字符串
     */
    public static String encodeFileToBase64(String imagePath) {
        String base64Str = "";
        // A null or whitespace-only path returns "" without touching the file system.
        if (!StringUtils.isBlank(imagePath)) {
            byte[] data = null;
            FileInputStream in = null;
            Bitmap bitmap = null;
            try {
                in = new FileInputStream(imagePath);
                bitmap = BitmapFactory.decodeStream(in);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                data = baos.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            base64Str = StringUtils.encodeBase64(data);
        }
        return base64Str;
    }

}

/*
 * Crops the card region out of an NV21 camera frame and compresses it to JPEG bytes; nothing is
 * stored when the frame is null or the region is empty.
 */
package com.obsavia.myf2.utils.wintong;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * 截取识别成功那一帧中卡片所在区域(识别区域,预览像素),压缩为JPEG保存在cardImage中。
 * quality为JPEG压缩质量(字符串形式)
 */
public class CardFrameHandler {

    private byte[] cardImage;

    public CardFrameHandler(byte[] nv21, int width, int height, int left, int top, int right, int bottom, String quality) {
        if (nv21 == null)
            return;
        //NV21的色度按2x2采样,截取区域取偶数坐标
        Rect rect = new Rect(Math.max(0, left) & ~1, Math.max(0, top) & ~1,
                Math.min(width, right) & ~1, Math.min(height, bottom) & ~1);
        if (rect.isEmpty())
            return;
        int jpegQuality;
        try {
            // A null or non-numeric quality string falls back to 80.
            jpegQuality = Integer.parseInt(quality);
        } catch (NumberFormatException e) {
            jpegQuality = 80;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(rect, jpegQuality, out);
        cardImage = out.toByteArray();
    }
}

// Stand-in for the Wintone SDK's image helper (obfuscated name; the SDK's
// Utils.convertYUV420_NV21toARGB8888): turns an NV21 camera preview frame into ARGB pixels for
// Bitmap.createBitmap.
package com.wintone.b;

public class a_2 {

    public static int[] a(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (0xff & nv21[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                int uvIndex = uvRow + (i & ~1);
                int v = (0xff & nv21[uvIndex]) - 128;
                int u = (0xff & nv21[uvIndex + 1]) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        if (value < 0) {
            return 0;
        }
        return value > 262143 ? 262143 : value;
    }
}

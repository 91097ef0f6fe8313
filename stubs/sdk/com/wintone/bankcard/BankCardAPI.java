// Stand-in for the Wintone bank-card OCR kernel (a JNI library with its own native .so and licence,
// served by no registry). It keeps whether the kernel is initialised, which recognition
// (com.wintone.bankcard.b) needs before it runs.
package com.wintone.bankcard;

public class BankCardAPI {
    static final String VERSION = "stand-in 1.0";

    static boolean initialised;

    /**
     * Loads the kernel. Returns 0 on success.
     */
    public int WTInitCardKernal(String path, int mode) {
        // No native library is loaded, path and mode are ignored, and 0 is always returned.
        initialised = true;
        return 0;
    }

    public String GetKernalVersion() {
        return VERSION;
    }

    /**
     * Sets the card frame {left, top, right, bottom} within a preview of width x height. The
     * stand-in reads no pixels, so it only checks that four borders are given.
     */
    public int WTSetROI(int[] borders, int width, int height) {
        return borders == null || borders.length < 4 ? -1 : 0;
    }

    public int WTUnInitCardKernal() {
        initialised = false;
        return 0;
    }
}

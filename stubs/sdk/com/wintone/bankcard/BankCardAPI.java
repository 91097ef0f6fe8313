// Stand-in for the Wintone bank-card OCR kernel (a JNI library with its own native .so and licence,
// served by no registry). It keeps the kernel's state: initialised or not, and the region of
// interest (the card frame, in preview pixels) that recognition looks at. Recognition itself is in
// com.wintone.bankcard.b.
package com.wintone.bankcard;

public class BankCardAPI {
    static final String VERSION = "stand-in 1.0";

    static boolean initialised;
    static int[] roi;
    static int roiWidth;
    static int roiHeight;

    /**
     * Loads the kernel. Returns 0 on success.
     */
    public int WTInitCardKernal(String path, int mode) {
        initialised = true;
        return 0;
    }

    public String GetKernalVersion() {
        return VERSION;
    }

    /**
     * Sets the card frame {left, top, right, bottom} within a preview of width x height.
     */
    public int WTSetROI(int[] borders, int width, int height) {
        if (borders == null || borders.length < 4) {
            return -1;
        }
        roi = borders.clone();
        roiWidth = width;
        roiHeight = height;
        return 0;
    }

    public int WTUnInitCardKernal() {
        initialised = false;
        return 0;
    }
}

// Stand-in for the Megvii Face++ ID-card scan activity (camera capture of a Chinese ID card with
// a quality check). No camera SDK is served, so the "scan" is an image the user names with the
// system property myf2.scan.image (front) or myf2.scan.image.back (back), or else a plain generated
// card image. It returns what the callers read back: "idcardImg" (JPEG bytes of the card) and
// "portraitImg" (JPEG bytes of the photo area, front only).
package com.megvii.demo2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class IDCardScanActivity extends Activity {
    private static final String TAG = "IDCardScan";
    private static final int CARD_WIDTH = 856;
    private static final int CARD_HEIGHT = 540;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 = front (with the portrait), 1 = back
        int side = getIntent().getIntExtra("side", 0);
        Bitmap card = loadCard(side);

        Intent result = new Intent();
        result.putExtra("idcardImg", toJpeg(card));
        if (side == 0) {
            // The portrait sits in the right part of the card front.
            int w = card.getWidth();
            int h = card.getHeight();
            Bitmap portrait = Bitmap.createBitmap(card, w * 2 / 3, h / 6, w / 4, h * 2 / 3);
            result.putExtra("portraitImg", toJpeg(portrait));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private Bitmap loadCard(int side) {
        String path = System.getProperty(side == 1 ? "myf2.scan.image.back" : "myf2.scan.image");
        if (path != null && path.length() > 0) {
            Bitmap named = BitmapFactory.decodeFile(path);
            if (named != null) {
                return named;
            }
            Log.w(TAG, "cannot read " + path + ", using a plain card image");
        }
        Bitmap plain = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888);
        plain.eraseColor(side == 1 ? Color.rgb(0xF2, 0xE6, 0xC8) : Color.rgb(0xD6, 0xE8, 0xF5));
        return plain;
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

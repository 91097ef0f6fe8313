// Stand-in for the Megvii Face++ ID-card scan activity (camera capture of a Chinese ID card with
// a quality check). No camera SDK is served, so the "scan" is an image the user names with the
// system property myf2.scan.image (front) or myf2.scan.image.back (back), or else a plain generated
// card image; a generated front carries the holder named by myf2.scan.name and myf2.scan.number as a
// QR code (line 1 the ID number, line 2 the name), which the backend stand-in's OCR reads. It returns
// what the callers read back: "idcardImg" (JPEG bytes of the card) and "portraitImg" (JPEG bytes of
// the photo area, front only).
package com.megvii.demo2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

public class IDCardScanActivity extends Activity {
    private static final String TAG = "IDCardScan";
    private static final int CARD_WIDTH = 856;
    private static final int CARD_HEIGHT = 540;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the SDK activity, no camera opens and no quality check runs: the result is always
        // RESULT_OK, and the activity finishes within onCreate.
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
        String name = System.getProperty("myf2.scan.name");
        String number = System.getProperty("myf2.scan.number");
        if (side == 0 && name != null && number != null) {
            drawHolder(plain, number + "\n" + name);
        }
        return plain;
    }

    /** The holder's text as a QR code in the left part of the card front. */
    private static void drawHolder(Bitmap card, String text) {
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, CARD_HEIGHT / 2, CARD_HEIGHT / 2,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    card.setPixel(CARD_WIDTH / 16 + x, CARD_HEIGHT / 4 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            Log.w(TAG, "cannot draw the holder", e);
        }
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

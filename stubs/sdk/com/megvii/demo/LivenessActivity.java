// Stand-in for the Megvii Face++ liveness-detection activity (camera face capture with actions).
// No camera SDK is served, so the captured face is an image the user names with the system
// property myf2.face.image, or else a plain generated image. It returns what the caller reads back:
// "result" (JSON whose "imgs" lists the saved frame files), "delta" (the check's token, here a hash
// of the best frame with the capture time) and "iamge_best" (JPEG bytes of the best frame).
package com.megvii.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LivenessActivity extends Activity {
    private static final String TAG = "Liveness";
    private static final int FRAME_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the SDK activity, no camera preview or action prompts appear: the result is set
        // and the activity finishes within onCreate.
        super.onCreate(savedInstanceState);
        byte[] best = toJpeg(loadFace());
        long time = System.currentTimeMillis();

        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "liveness");
        dir.mkdirs();
        JSONArray imgs = new JSONArray();
        try {
            for (int i = 0; i < FRAME_COUNT; i++) {
                File frame = new File(dir, time + "_" + i + ".jpg");
                FileOutputStream out = new FileOutputStream(frame);
                out.write(best);
                out.close();
                imgs.put(frame.getAbsolutePath());
            }
            JSONObject result = new JSONObject();
            result.put("imgs", imgs);

            Intent data = new Intent();
            data.putExtra("result", result.toString());
            data.putExtra("delta", delta(best, time));
            data.putExtra("iamge_best", best);
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            Log.e(TAG, "cannot save the frames", e);
            setResult(RESULT_CANCELED);
        } catch (JSONException e) {
            Log.e(TAG, "cannot build the result", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap loadFace() {
        String path = System.getProperty("myf2.face.image");
        if (path != null && path.length() > 0) {
            Bitmap named = BitmapFactory.decodeFile(path);
            if (named != null) {
                return named;
            }
            Log.w(TAG, "cannot read " + path + ", using a plain face image");
        }
        Bitmap plain = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(0xF1, 0xD3, 0xB8));
        return plain;
    }

    /**
     * "sha256 of the best frame (base64):capture millis", so a receiver can match it to imageBest.
     */
    private static String delta(byte[] best, long time) {
        try {
            // The SDK's delta comes from its detector, for the Face++ service to verify; this one
            // is only a local hash of the best frame and the time.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(best);
            return Base64.encodeToString(hash, Base64.NO_WRAP) + ":" + time;
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(time);
        }
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

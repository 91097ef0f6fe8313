// Stand-in for the TongDun device-fingerprint SDK (cn.tongdun.android.shell.FMAgent), which no registry serves.
package cn.tongdun.android.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * onEvent returns the device "black box": an opaque string naming this installation (a UUID kept
 * in the app's preferences), the environment and the time of the call, Base64-encoded.
 */
public class FMAgent {

    private static final String TAG = "FMAgent";
    private static String environment = "sandbox";

    public static void init(Context context, String env) {
        environment = env;
        Log.i(TAG, "init env=" + env);
    }

    public static String onEvent(Context context) {
        String raw = "td|" + environment + "|" + deviceId(context) + "|" + System.currentTimeMillis();
        return Base64.encodeToString(raw.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    private static synchronized String deviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("td_fmagent", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}

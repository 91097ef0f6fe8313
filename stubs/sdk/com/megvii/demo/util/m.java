// Stand-in for the Megvii Face++ demo utility (obfuscated com.megvii.demo.util.m) that gives the
// device uuid sent with a licence request: a random uuid made once and kept in the app's
// preferences, so it stays the same across starts.
package com.megvii.demo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class m {
    private static final String PREFS = "megvii_device";
    private static final String KEY_UUID = "uuid";

    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}

// Stand-in for the second Megvii Face++ demo utility (obfuscated com.megvii.demo.util.a) that gives
// the persistent device uuid; it is the same uuid as com.megvii.demo.util.m.
package com.megvii.demo.util;

import android.content.Context;

public class a_2 {

    public static String b(Context context) {
        return m.a(context);
    }
}

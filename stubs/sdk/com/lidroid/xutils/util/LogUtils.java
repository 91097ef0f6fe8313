// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: its debug log (b.a = LogUtils.d).
package com.lidroid.xutils.a;

import android.util.Log;

public class b {

    private b() {
    }

    /**
     * Debug log under the calling class and method.
     */
    public static void a(String content) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String tag = "xUtils";
        if (trace.length > 1) {
            String className = trace[1].getClassName();
            tag = className.substring(className.lastIndexOf('.') + 1) + "." + trace[1].getMethodName();
        }
        Log.d(tag, content);
    }
}

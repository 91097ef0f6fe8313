/*
 * Offers logging entry points whose bodies are empty, so every call does nothing.
 */
package com.obsavia.myf2.utils;

public class LogUtils {

    //日志输出已关闭,以下方法均为空实现
    public static void logTagged(String tag, String message) {
    }

    public static void logMessage(String message) {
    }

    public static void logWithLevel(String tag, int level, String message) {
    }

}

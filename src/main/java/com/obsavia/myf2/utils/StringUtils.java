package com.obsavia.myf2.utils;

public class StringUtils {

    public static boolean isBlank(String string) {
        return (null == string || "".equals(string.trim()));
    }

    public static String encodeBase64(byte[] b) {
        String base64Str = "";
        new org.a.a.a.a.a_2();
        base64Str = new String(org.a.a.a.a.a_2.a(b));
        return base64Str;
    }

}

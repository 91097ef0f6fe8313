package com.obsavia.myf2.utils;

public class StringUtils {

    public static boolean isBlank(String string) {
        return (null == string || "".equals(string.trim()));
    }

    public static String encodeBase64(byte[] b) {
        String base64Str = "";
        base64Str = new String(org.apache.commons.codec.binary.Base64.encodeBase64(b));
        return base64Str;
    }

}

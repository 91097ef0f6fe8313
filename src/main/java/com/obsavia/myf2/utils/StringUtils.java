/*
 * Checks strings for null or whitespace-only content, and encodes bytes as Base64 text with Apache
 * Commons Codec.
 */
package com.obsavia.myf2.utils;

public class StringUtils {

    public static boolean isBlank(String string) {
        return (null == string || "".equals(string.trim()));
    }

    public static String encodeBase64(byte[] bytes) {
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(bytes));
    }

}

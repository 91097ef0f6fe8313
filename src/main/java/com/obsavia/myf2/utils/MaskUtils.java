/*
 * Masks parts of a string with asterisks by building a run of "*" and splicing it in through
 * replaceRange. It also matches input against a regex held in a public static field.
 */
package com.obsavia.myf2.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaskUtils {

    public static String regex = "";
    public static Pattern pattern = Pattern.compile(regex);

    //将末尾4位之前的字符替换为*号
    public static String maskTail(String originString) {
        int length = originString.length();
        String result = "";
        for (int i = 0; i < length - 4; i++) {
            result += "*";
        }
        // For "1234567890" there are 6 stars and indices 0 to 5 are replaced, giving "******7890".
        return replaceRange(0, length - 5, originString, result);
    }

    //将beginIndex到endIndex(含)之间的字符替换为replaceString
    public static String replaceRange(int beginIndex, int endIndex, String originString, String replaceString) {
        if (originString.isEmpty()) {
            return "";
        } else if (originString.length() == 0) {
            return "";
        }
        // endIndex is inclusive, hence the +1. Empty input returns "" before substring is reached.
        return originString.substring(0, beginIndex) + replaceString + originString.substring(endIndex + 1);
    }

    //保留前3位和末尾2位,中间替换为*号
    public static String maskMiddle(String originString) {
        int length = originString.length();
        String result = "";
        for (int i = 3; i < length - 2; i++) {
            result += "*";
        }
        // For the 11-character "13812345678" there are 6 stars replacing indices 3 to 8, giving
        // "138******78".
        return replaceRange(3, length - 3, originString, result);

    }

    //判断输入值是否符合校验规则的模板
    public static boolean matchesPattern(String input) {
        if (input == null)
            return false;
        boolean matched;// 如果不能匹配,则该方法返回false,否则返回true
        // The pattern is recompiled on every call, so a new value assigned to regex takes effect
        // on the next check.
        pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        matched = matcher.matches();
        return matched;
    }

}

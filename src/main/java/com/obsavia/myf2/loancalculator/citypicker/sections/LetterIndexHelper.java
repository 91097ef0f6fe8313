/*
 * Maps a pinyin string to its section title: an ASCII first letter gives that letter in upper
 * case, "1" gives 热门, and anything else, null or empty input included, gives 定位.
 */
package com.obsavia.myf2.loancalculator.citypicker.sections;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class LetterIndexHelper {

    /**
     * 获取拼音首字母
     */
    public static String getSectionTitle(String pinyin) {
        String title = "定位";
        if (TextUtils.isEmpty(pinyin)) {
            return title;
        }
        String firstCharacter = pinyin.substring(0, 1);
        // Example: "beijing" gives "B".
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(firstCharacter).matches()) {
            title = firstCharacter.toUpperCase();
        } else if ("0".equals(firstCharacter)) {
            title = "定位";
        } else if ("1".equals(firstCharacter)) {
            title = "热门";
        } else {
            title = "定位";
        }
        return title;
    }

}

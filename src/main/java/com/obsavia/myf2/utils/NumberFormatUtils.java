/*
 * Formats numbers as strings with a fixed count of fraction digits and grouping separators, using
 * the default locale's NumberFormat. String input is parsed as a double first.
 */
package com.obsavia.myf2.utils;

import java.text.NumberFormat;

public class NumberFormatUtils {

    /**
     * 返回一个变量为浮点类型的金额字符串,带指定的小数点位数&千分位逗号
     * @param amount
     * @param minFractionDigits
     * @return
     */
    public static String formatNumber(double amount, int minFractionDigits) {
        NumberFormat format = NumberFormatUtils.getNumberFormat(minFractionDigits);
        return format.format(amount);
    }

    /**
     * Minimum and maximum fraction digits are equal, so extra digits are rounded away and missing
     * ones are padded. For example, 1234.5 with 2 digits formats as "1,234.50" in an English
     * locale.
     */
    public static NumberFormat getNumberFormat(final int decimalsDigits) {
        return createNumberFormat(decimalsDigits, decimalsDigits, true);
    }

    public static NumberFormat createNumberFormat(
            final int minFractionDigits, final int maxFractionDigits,
            final boolean isGroupingUsed) {
        final NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setGroupingUsed(isGroupingUsed);
        return format;
    }

    /**
     * 浮点类型的字符串解析为指定位数的金额字符串,解析失败时原样返回
     * @param string
     * @param minFractionDigits
     * @return
     */
    public static String formatFloatString(String string, int minFractionDigits) {
        try {
            return formatNumber(Double.parseDouble(string), minFractionDigits);
        } catch (Exception e) {
            // Unparseable input, including null, comes back unchanged.
            return string;
        }
    }

    /**
     * 字符串解析为两位小数点的金额字符串
     * @param string
     * @return
     */
    public static String formatTwoDecimals(String string) {
        return formatFloatString(string, 2);
    }

}

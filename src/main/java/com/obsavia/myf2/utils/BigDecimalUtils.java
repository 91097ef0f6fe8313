package com.obsavia.myf2.utils;

import java.math.BigDecimal;

public class BigDecimalUtils {

    //double及String类型的精确减法、乘法、除法运算
    //默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;

    //提供精确的减法运算
    //@param v1 被减数
    //@param v2 减数
    //@return 两个参数的差
    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    //提供精确的两个String类型的减法
    //@param v1 被减数 String
    //@param v2 减数 String
    //@return 两个参数的差
    public static String subtractString(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return (b1.subtract(b2)).toString();
    }

    //提供精确的两个String类型个乘法
    //@param v1 被乘数 String
    //@param v2 乘数 String
    //@return 两个参数的积
    public static String multiplyString(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).toString();
    }


    //提供(相对)精确的除法运算. 精度为默认的DEF_DIV_SCALE位,
    //以后的数字按ROUND_HALF_EVEN舍入.
    //@param v1 被除数
    //@param v2 除数
    //@return 两个参数的商
    public static double divideDefault(double v1, double v2) {
        return divideWithScale(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算。
     * 当发生除不尽的情况时，由scale参数指定精度，以后的数字按ROUND_HALF_EVEN舍入。
     *
     * @param v1     被除数
     * @param v2     除数
     * @param scale  表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divideWithScale(double v1, double v2,
                                         int scale) {
        return divideWithRounding(v1, v2, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供（相对）精确的除法运算。
     * 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按roundingMode舍入。
     *
     * @param v1           被除数
     * @param v2           除数
     * @param scale        表示表示需要精确到小数点以后几位。
     * @param roundingMode 舍入模式
     * @return 两个参数的商
     */
    public static double divideWithRounding(double v1, double v2,
                                            int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, roundingMode).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算,String类型的变量。
     * 精度为10位，以后的数字按ROUND_HALF_EVEN舍入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static String divideStringDefault(String v1, String v2) {
        return divideStringWithScale(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的两个String类型的除法运算。
     * 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按ROUND_HALF_EVEN舍入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static String divideStringWithScale(String v1, String v2,
                                               int scale) {
        return divideStringWithRounding(v1, v2, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供（相对）精确的两个String类型的除法运算。
     * 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按roundingMode舍入。
     *
     * @param v1           被除数
     * @param v2           除数
     * @param scale        表示表示需要精确到小数点以后几位。
     * @param roundingMode 舍入模式
     * @return 两个参数的商
     */
    public static String divideStringWithRounding(String v1, String v2,
                                                  int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.divide(b2, scale, roundingMode).toString();
    }

}

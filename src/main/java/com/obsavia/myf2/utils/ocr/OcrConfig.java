/*
 * Holds the relative address of the ID card recognition service, plus two static credential fields
 * that callers can replace at runtime.
 */
package com.obsavia.myf2.utils.ocr;

/**
 * 身份证OCR识别接口配置。地址为相对路径,由网络层加上应用的服务器地址(baseUrl设置)
 */
public class OcrConfig {

    private static final String OCR_PATH = "/ocr/idcard";

    //接口凭证,正式使用时替换为申请到的值
    public static String apiKey = "YOUR_OCR_API_KEY";
    public static String apiSecret = "YOUR_OCR_API_SECRET";

    public static String getOcrUrl() {
        return OCR_PATH;
    }

}

/*
 * Checks password, bank card and email input against precompiled patterns; the card check adds a
 * Luhn checksum, and null input is always invalid.
 */
package com.obsavia.myf2.utils;

import java.util.regex.Pattern;

public class ValidationUtils {

    //8-20位,数字和字母混合
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,20}$");
    private static final Pattern BANK_CARD = Pattern.compile("^[0-9]{16,19}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    //校验登录密码格式
    public static boolean isValidPassword(String password) {
        // The lookaheads demand at least one digit and one ASCII letter, e.g. abc12345 passes and
        // 12345678 fails.
        return password != null && PASSWORD.matcher(password).matches();
    }

    //校验银行卡号:16-19位数字,并通过Luhn校验
    public static boolean isValidBankCardNo(String cardNo) {
        if (cardNo == null || !BANK_CARD.matcher(cardNo).matches())
            return false;
        // The pattern has already limited the input to digits, so charAt minus '0' is always 0 to
        // 9.
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int digit = cardNo.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        // From the right, every second digit is doubled and reduced by 9 when above 9; e.g.
        // 4111111111111111 sums to 30 and passes.
        return sum % 10 == 0;
    }

    //校验邮箱格式
    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

}

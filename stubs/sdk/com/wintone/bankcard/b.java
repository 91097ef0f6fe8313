// Stand-in for the Wintone bank-card recognition and card-info helper (obfuscated name; the SDK's
// BankCardRecogUtils). The SDK reads the card number off camera frames with its native kernel;
// no such kernel is served, so the card held in front of the camera is the number the user names
// with the system property myf2.bankcard.number (unset: no card in the frame). The card-info
// lookup works from the card number's prefix (BIN) with the small table below.
package com.wintone.bankcard;

import android.content.Context;

public class b {
    static final String CARD_PROPERTY = "myf2.bankcard.number";
    static final String DEBIT = "借记卡";
    static final String CREDIT = "贷记卡";

    /** BIN prefix, bank name, bank code, card name, card type. */
    private static final String[][] BINS = {
            {"622202", "中国工商银行", "01020000", "牡丹灵通卡", DEBIT},
            {"622208", "中国工商银行", "01020000", "牡丹灵通卡", DEBIT},
            {"621226", "中国工商银行", "01020000", "牡丹灵通卡", DEBIT},
            {"427020", "中国工商银行", "01020000", "牡丹信用卡", CREDIT},
            {"622848", "中国农业银行", "01030000", "金穗借记卡", DEBIT},
            {"622845", "中国农业银行", "01030000", "金穗借记卡", DEBIT},
            {"622836", "中国农业银行", "01030000", "金穗信用卡", CREDIT},
            {"621661", "中国银行", "01040000", "长城借记卡", DEBIT},
            {"621663", "中国银行", "01040000", "长城借记卡", DEBIT},
            {"625908", "中国银行", "01040000", "长城信用卡", CREDIT},
            {"621700", "中国建设银行", "01050000", "龙卡储蓄卡", DEBIT},
            {"436742", "中国建设银行", "01050000", "龙卡储蓄卡", DEBIT},
            {"436728", "中国建设银行", "01050000", "龙卡信用卡", CREDIT},
            {"622262", "交通银行", "03010000", "太平洋借记卡", DEBIT},
            {"622258", "交通银行", "03010000", "太平洋信用卡", CREDIT},
            {"622690", "中信银行", "03020000", "中信借记卡", DEBIT},
            {"433670", "中信银行", "03020000", "中信信用卡", CREDIT},
            {"622666", "中国光大银行", "03030000", "阳光借记卡", DEBIT},
            {"622660", "中国光大银行", "03030000", "阳光信用卡", CREDIT},
            {"622630", "华夏银行", "03040000", "华夏借记卡", DEBIT},
            {"622622", "中国民生银行", "03050000", "民生借记卡", DEBIT},
            {"622617", "中国民生银行", "03050000", "民生信用卡", CREDIT},
            {"622568", "广发银行", "03060000", "广发借记卡", DEBIT},
            {"621626", "平安银行", "03070000", "平安借记卡", DEBIT},
            {"622155", "平安银行", "03070000", "平安信用卡", CREDIT},
            {"622588", "招商银行", "03080000", "一卡通", DEBIT},
            {"621483", "招商银行", "03080000", "一卡通", DEBIT},
            {"622575", "招商银行", "03080000", "招商银行信用卡", CREDIT},
            {"622909", "兴业银行", "03090000", "兴业借记卡", DEBIT},
            {"622901", "兴业银行", "03090000", "兴业信用卡", CREDIT},
            {"622521", "上海浦东发展银行", "03100000", "浦发借记卡", DEBIT},
            {"622525", "上海浦东发展银行", "03100000", "浦发信用卡", CREDIT},
            {"621799", "中国邮政储蓄银行", "01000000", "绿卡通", DEBIT},
            {"622188", "中国邮政储蓄银行", "01000000", "绿卡通", DEBIT},
    };

    public b(Context context) {
    }

    /**
     * Checks the developer code (intiDevCode). Returns 0 when a code is given, 1 otherwise; the
     * result is handed back to recognition, which refuses to run on a non-zero one.
     */
    public int a(String devCode) {
        return devCode == null || devCode.length() == 0 ? 1 : 0;
    }

    /**
     * Recognises a card in an NV21 frame (getRecogResult). borders gets 1 for each edge of the
     * card frame (left, top, right, bottom) that a card lines up with; rotated[0] 1 when the card
     * is upside down. Returns {code, card number grouped by four, error text}: code 0 is success.
     */
    public String[] a(byte[] nv21, int width, int height, int[] borders, int[] rotated, int[] cardImage, int devCodeState) {
        if (rotated != null && rotated.length > 0) {
            // The SDK reports an upside-down card in rotated[0]; here it is always 0.
            rotated[0] = 0;
        }
        if (devCodeState != 0) {
            return new String[]{"-2", "", "devCode"};
        }
        if (!BankCardAPI.initialised || nv21 == null || nv21.length < width * height) {
            return new String[]{"-1", "", ""};
        }
        String number = System.getProperty(CARD_PROPERTY, "").replace(" ", "");
        // The frame's pixels decide nothing: any frame of at least width × height bytes gives the
        // same answer.
        boolean seen = number.matches("\\d{12,19}");
        for (int i = 0; i < borders.length && i < 4; i++) {
            // All four edges take the same flag, since no card position is measured.
            borders[i] = seen ? 1 : 0;
        }
        if (!seen) {
            return new String[]{"1", "", ""};
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(number.charAt(i));
        }
        return new String[]{"0", grouped.toString(), ""};
    }

    /**
     * Card info from the card number's prefix (getBankInfo): {bank name, card name, bank code,
     * card type ("借记卡" or "贷记卡")}. A number the table does not know gives empty slots.
     */
    public String[] a(String devCode, String cardNo) {
        String number = cardNo == null ? "" : cardNo.replace(" ", "");
        String[] best = null;
        for (String[] row : BINS) {
            if (number.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) {
                best = row;
            }
        }
        if (best == null || number.length() < 12) {
            return new String[]{"", "", "", ""};
        }
        return new String[]{best[1], best[3], best[2], best[4]};
    }
}

/*
 * Formats bank card numbers in a TextView, and checks or reads values from the array that b.a
 * returns for a given card string. A toast is shown when the type check fails.
 */
package com.obsavia.myf2.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.obsavia.myf2.application.SoftApplication;
import com.wintone.bankcard.b;

public class CardUtils {

    //格式化银行卡号,每4位加1个空格,如"6225888888888888"转为"6225 8888 8888 8888"
    public static void formatCardNumber(TextView tv) {
        String text = tv.getText().toString().trim().replace(" ", "");
        StringBuffer sb = new StringBuffer(text);
        // Each inserted space shifts the later digits by one, so the step is 5. The bound uses the
        // unspaced length, so 16 digits get spaces at 4, 9 and 14, and 8 digits get one space at
        // 4.
        for (int i = 4; i < text.length(); i += 5)
            sb.insert(i, " ");
        tv.setText(sb.toString());
    }

    //识别卡类型并与期望的卡类型比较
    public static boolean checkCardType(String cardNumber, String curType) {
        boolean result = false;
        String[] bankCard = new b(SoftApplication.instance).a("", cardNumber);
        // Element 3 of the returned array is compared with curType, while element 0 is what
        // recognizeCardNumber returns.
        String type = bankCard[3];
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(curType))
                result = true;
            else
                ToastUtils.showMessage("不支持的卡类型");
        } else {
            ToastUtils.showMessage("无法获取的卡类型");
        }
        return result;
    }

    //返回识别出的银行卡号
    public static String recognizeCardNumber(String cardPath) {
        return new b(SoftApplication.instance).a("", cardPath)[0];
    }
}

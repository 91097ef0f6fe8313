/*
 * Converts dp values to whole pixels using the display density.
 */
package com.obsavia.myf2.utils;

import android.content.Context;

public class DensityUtils {

    //将dp值转换为px值(四舍五入)
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results, e.g. 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    //同dp2px,整数dp值
    public static int dpToPx(Context context, int dpValue) {
        return dp2px(context, dpValue);
    }

}

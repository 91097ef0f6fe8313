/*
 * Returns to the home screen from any activity by starting MainActivity with clear-top flags and
 * then finishing the calling activity.
 */
package com.obsavia.myf2.utils.navigation;

import android.app.Activity;
import android.content.Intent;

import com.obsavia.myf2.homepage.home.activity.MainActivity;

public class Navigator {

    //回到首页:清掉首页之上的所有界面,并关闭当前界面
    public static void backToHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // Clear-top finishes every activity above an existing home instance, and single-top lets
        // that instance take the intent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}

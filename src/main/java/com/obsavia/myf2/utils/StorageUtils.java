/*
 * Reports whether external storage is mounted and its root directory can be written, returning
 * false in every other state.
 */
package com.obsavia.myf2.utils;

import android.os.Environment;

public class StorageUtils {

    //检查外部存储是否已装入且可写
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //存储是可写的
            if (Environment.getExternalStorageDirectory().canWrite()) {
                return true;
            }
        }
        return false;
    }

}

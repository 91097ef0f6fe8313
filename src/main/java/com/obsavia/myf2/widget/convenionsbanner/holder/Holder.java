package com.obsavia.myf2.widget.convenionsbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * BannerItem their Holder
 *
 * @param <T> T data of object class
 */
public interface Holder<T> {

    /**
     * create BannerItem View of return
     *
     * @param context context of activity
     * @return View intance of banner item layout
     */
    View createView(Context context);

    /**
     * set data to banner item view
     * 上下文，位置，数据对象
     *
     * @param context of Activity
     * @param position position of the item
     * @param data object data
     */
    void updateView(Context context, int position, T data);
}

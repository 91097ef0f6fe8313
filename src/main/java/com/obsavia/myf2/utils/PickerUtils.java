/*
 * Shows a picker built by PickerBuilder over a list of strings, and delivers the chosen string
 * either straight into a TextView or to a PickedCallback. Both methods copy the array into an
 * ArrayList and set an empty title and subtitle. Both take their colors from the picker_title and
 * picker_subtitle resources and pass 1 and the item count as range start and end. They differ only
 * in text sizes and in where the selection goes. onSelectionChanged is left empty, so only the
 * final choice has any effect.
 */
package com.obsavia.myf2.utils;

import android.app.Activity;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.widget.pickerview.picker.OnPickerListener;
import com.obsavia.myf2.widget.pickerview.picker.PickerBuilder;

import java.util.ArrayList;

public class PickerUtils {

    //弹出选择器,选中的值写入textView
    public static void showPickerForView(final Activity activity, final TextView textView, String[] items) {
        ArrayList<String> itemList = new ArrayList<>();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            itemList.add(items[i]);
        }
        new PickerBuilder(activity, new OnPickerListener() {
            @Override
            public void onSelectionChanged(int position, String content) {

            }

            @Override
            public void onSelected(String selected) {
                // The selected string replaces the TextView text as it is.
                textView.setText(selected);
            }
        })
                .setTitle("")
                .setSubtitle("")
                .setTitleSize(16)
                .setSubtitleSize(15)
                .setTitleColor(activity.getResources().getColor(R.color.picker_title))
                .setSubtitleColor(activity.getResources().getColor(R.color.picker_subtitle))
                .setRangeStart(1)
                .setRangeEnd(length)
                .setItems(itemList)
                .build()
                .show(activity);
    }

    //弹出选择器,选中的值通过callback返回
    public static void showPickerWithCallback(final Activity activity, String[] items, final PickedCallback callback) {
        ArrayList<String> itemList = new ArrayList<>();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            itemList.add(items[i]);
        }
        new PickerBuilder(activity, new OnPickerListener() {
            @Override
            public void onSelectionChanged(int position, String content) {
            }

            @Override
            public void onSelected(String selected) {
                // callback is invoked directly, so it must be non-null.
                callback.onPicked(selected);
            }
        })
                .setTitle("")
                .setSubtitle("")
                .setTitleSize(14)
                .setSubtitleSize(20)
                .setTitleColor(activity.getResources().getColor(R.color.picker_title))
                .setSubtitleColor(activity.getResources().getColor(R.color.picker_subtitle))
                .setRangeStart(1)
                .setRangeEnd(length)
                .setItems(itemList)
                .build()
                .show(activity);
    }

    /**
     * Single-method interface that receives the selected string from showPickerWithCallback.
     */
    public interface PickedCallback {void onPicked(String result);}

}

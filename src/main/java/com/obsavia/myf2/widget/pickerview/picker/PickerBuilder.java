/*
 * Collects the options, then build() turns the 1-based inclusive range into 0-based positions
 * first and last inside a Picker. show() builds the dialog in code each time: a bar with cancel,
 * titles and confirm, over a NumberPicker whose values are the items from first to last. Wheel
 * value v always stands for items[first + v], both in onSelectionChanged and in the confirmed
 * text. first and last are fixed at build(), while items, titles, sizes and colours are read from
 * the builder when show() runs.
 */
package com.obsavia.myf2.widget.pickerview.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 单列滚轮选择器的构建器:标题、副标题(字号、颜色)、条目及显示范围(从1起,含两端)。
 * build()得到的选择器从屏幕底部弹出,确定时把选中的文字交给OnPickerListener
 */
public class PickerBuilder {

    private final OnPickerListener listener;
    private String title;
    private String subtitle;
    private int titleSize = 16;
    private int subtitleSize = 14;
    private int titleColor = Color.parseColor("#333333");
    private int subtitleColor = Color.parseColor("#999999");
    /**
     * 1-based; values below 1 are treated as 1 by build().
     */
    private int rangeStart = 1;
    /**
     * A negative value means up to the last item; larger values are cut to the list size.
     */
    private int rangeEnd = -1;
    private ArrayList<String> items = new ArrayList<>();

    public PickerBuilder(Activity activity, OnPickerListener listener) {
        this.listener = listener;
    }

    public PickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickerBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public PickerBuilder setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public PickerBuilder setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
        return this;
    }

    public PickerBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PickerBuilder setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
        return this;
    }

    //显示范围的第一项,从1起
    public PickerBuilder setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
        return this;
    }

    //显示范围的最后一项(含)
    public PickerBuilder setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
        return this;
    }

    public PickerBuilder setItems(ArrayList<String> items) {
        this.items = items;
        return this;
    }

    public Picker build() {
        // rangeStart 2 gives position 1; 0 or less gives 0.
        int first = Math.max(1, rangeStart) - 1;
        // With 10 items, rangeEnd 5 gives 4 and rangeEnd 20 gives 9; with no items the result is
        // -1.
        int last = rangeEnd < 0 ? items.size() - 1 : Math.min(rangeEnd, items.size()) - 1;
        return new Picker(first, last);
    }

    public class Picker {
        //显示的条目在items中的位置范围(含两端)
        private final int first;
        /**
         * last < first means there is nothing to show, as with an empty list or a start beyond the
         * end.
         */
        private final int last;

        private Picker(int first, int last) {
            this.first = first;
            this.last = last;
        }

        public void show(Activity host) {
            // An empty range shows nothing, and a finishing activity is not given a new dialog.
            if (last < first || host.isFinishing())
                return;
            final Dialog dialog = new Dialog(host);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(host);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            LinearLayout bar = new LinearLayout(host);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
            TextView cancel = button(host, "取消");
            LinearLayout titles = new LinearLayout(host);
            titles.setOrientation(LinearLayout.VERTICAL);
            titles.setGravity(Gravity.CENTER);
            addText(titles, title, titleSize, titleColor);
            addText(titles, subtitle, subtitleSize, subtitleColor);
            TextView confirm = button(host, "确定");
            bar.addView(cancel);
            // Zero width with weight 1 gives the titles all the space between the two buttons.
            bar.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(confirm);
            root.addView(bar);

            final NumberPicker wheel = new NumberPicker(host);
            // Blocking focus keeps the wheel's text field from taking input, so it can only be
            // scrolled.
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // For first 1 and last 4 this takes items 1 to 4, so wheel value 0 shows items[1].
            String[] values = items.subList(first, last + 1).toArray(new String[0]);
            wheel.setMinValue(0);
            // One label per value from 0 to length - 1, as setDisplayedValues needs.
            wheel.setMaxValue(values.length - 1);
            wheel.setDisplayedValues(values);
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The wheel value is mapped back to the list: with first 1, value 2 reports
                    // position 3 and items[3].
                    listener.onSelectionChanged(first + newVal, items.get(first + newVal));
                }
            });
            root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Cancel only closes; the listener hears nothing.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Reads the wheel after dismissal, which does not change its value.
                    listener.onSelected(items.get(first + wheel.getValue()));
                }
            });

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }

        private void addText(LinearLayout parent, String text, int size, int color) {
            // A null or empty title or subtitle adds no view, so the other line stays centred
            // alone.
            if (TextUtils.isEmpty(text))
                return;
            TextView view = new TextView(parent.getContext());
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            view.setTextColor(color);
            view.setGravity(Gravity.CENTER);
            parent.addView(view);
        }

        private TextView button(Activity host, String text) {
            TextView view = new TextView(host);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(Color.parseColor("#E8453C"));
            // 12 dp in pixels; with density 2 this is 24 px top and bottom and 48 px at each side.
            int pad = (int) (12 * host.getResources().getDisplayMetrics().density);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            return view;
        }
    }
}

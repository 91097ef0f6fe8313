/*
 * Callbacks from the PickerBuilder wheel; positions are indexes into the full items list, with the
 * range offset already added.
 */
package com.obsavia.myf2.widget.pickerview.picker;

/**
 * 单列选择器回调:滚动到某一项时onSelectionChanged(该项在条目列表中的位置与文字),确定时onSelected
 */
public interface OnPickerListener {

    void onSelectionChanged(int position, String content);

    void onSelected(String selected);
}

/*
 * Callbacks that tell a tap on another tab from a repeated tap.
 */
package com.obsavia.myf2.widget.tablayout.listener;

/**
 * 标签点击回调:点击其他标签时onTabSelect,点击当前标签时onTabReselect
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}

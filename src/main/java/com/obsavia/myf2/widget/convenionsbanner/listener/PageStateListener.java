/*
 * Callback that reports a page state change as an integer code.
 */
package com.obsavia.myf2.widget.convenionsbanner.listener;

/**
 * 页面状态回调
 *
 */
public interface PageStateListener {

    void onPageStateChanged(int state);
}

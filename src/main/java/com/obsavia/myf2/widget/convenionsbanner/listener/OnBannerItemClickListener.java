/*
 * Callback interface for taps on a banner page.
 */
package com.obsavia.myf2.widget.convenionsbanner.listener;

/**
 * 轮播图条目点击回调,position为真实位置
 */
public interface OnBannerItemClickListener {

    void onBannerItemClick(int position);
}

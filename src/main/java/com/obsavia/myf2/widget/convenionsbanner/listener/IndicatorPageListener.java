/*
 * Keeps a row of indicator images in step with the selected ViewPager page, then passes each
 * page-change callback on to an optional listener set through setPageChangeListener.
 * indicatorResIds holds two drawables: index 1 marks the selected page and index 0 marks every
 * other page.
 */
package com.obsavia.myf2.widget.convenionsbanner.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 包装viewpager 状态改变监听事件
 *
 */

public class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    //指示器
    private ArrayList<ImageView> indicatorViews;
    //指示灯的图片
    private int[] indicatorResIds;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public IndicatorPageListener(ArrayList<ImageView> indicatorViews, int[] indicatorResIds) {
        this.indicatorViews = indicatorViews;
        this.indicatorResIds = indicatorResIds;
    }

    @Override
    public void onPageSelected(final int position) {
        // The selected indicator gets the highlighted image and every other one gets the normal
        // image. position must be a valid index into indicatorViews.
        for (int i=0;i< indicatorViews.size();i++){
            indicatorViews.get(position).setImageResource(indicatorResIds[1]);
            if(position!=i){
                indicatorViews.get(i).setImageResource(indicatorResIds[0]);
            }
        }

        // The forwarded listener is called only after the indicators have been updated.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}

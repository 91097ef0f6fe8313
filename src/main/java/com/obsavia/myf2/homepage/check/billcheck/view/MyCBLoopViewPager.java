/*
 * Gives ViewPager the two page indexes that BannerPagerAdapter needs for looping, both worked out
 * from the adapter's countPages and getCount.
 */
package com.obsavia.myf2.homepage.check.billcheck.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.obsavia.myf2.homepage.check.billcheck.adapter.BannerPagerAdapter;

/**
 * Looping pager for BannerPagerAdapter (pages of six rows). BannerPagerAdapter.finishUpdate moves the pager off the
 * first and last virtual slots to getFristItem / getLastItem.
 */
public class MyCBLoopViewPager extends ViewPager {

    /**
     * Only the Context constructor exists, so the pager is created in code; layout inflation needs
     * one taking an AttributeSet.
     */
    public MyCBLoopViewPager(Context context) {
        super(context);
    }

    /**
     * The first real page: when the adapter loops (its count is a multiple of the real pages), the
     * second round starts at countPages(); otherwise 0.
     */
    public int getFristItem() {
        BannerPagerAdapter adapter = (BannerPagerAdapter) getAdapter();
        // Casts unchecked, so a missing or different adapter throws; e.g. countPages 2 with count
        // 6 gives 2, and with count 2 gives 0.
        return adapter.getCount() > adapter.countPages() ? adapter.countPages() : 0;
    }

    public int getLastItem() {
        // With countPages 2 this is 1.
        return ((BannerPagerAdapter) getAdapter()).countPages() - 1;
    }
}

/*
 * Gives ViewPager the two page indexes that AllBannerPagerAdapter needs for looping, both worked
 * out from the adapter's countPages and getCount.
 */
package com.obsavia.myf2.homepage.check.billcheck.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.obsavia.myf2.homepage.check.billcheck.adapter.AllBannerPagerAdapter;

/**
 * Looping pager for AllBannerPagerAdapter (pages of nine rows). AllBannerPagerAdapter.finishUpdate
 * moves the pager off the first and last virtual slots to getFristItem / getLastItem.
 */
public class MyAllCBLoopViewPager extends ViewPager {

    /**
     * Only the Context constructor exists, so the pager is built in code; inflating it from a
     * layout needs a constructor taking an AttributeSet.
     */
    public MyAllCBLoopViewPager(Context context) {
        super(context);
    }

    /**
     * The first real page: when the adapter loops (its count is a multiple of the real pages), the
     * second round starts at countPages(); otherwise 0.
     */
    public int getFristItem() {
        // Casts unchecked, so a missing adapter or one of another type throws; e.g. countPages 3
        // with count 9 gives 3, and with count 3 gives 0.
        AllBannerPagerAdapter adapter = (AllBannerPagerAdapter) getAdapter();
        return adapter.getCount() > adapter.countPages() ? adapter.countPages() : 0;
    }

    public int getLastItem() {
        // With countPages 3 this is 2.
        return ((AllBannerPagerAdapter) getAdapter()).countPages() - 1;
    }
}

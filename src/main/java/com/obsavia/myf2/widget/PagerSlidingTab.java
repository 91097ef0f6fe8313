/*
 * Subclasses SlidingTabLayout without changes, adding only the constructor that layout inflation
 * calls with attributes.
 */
package com.obsavia.myf2.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obsavia.myf2.widget.tablayout.SlidingTabLayout;

/**
 * 与ViewPager联动的标签栏,即SlidingTabLayout
 */
public class PagerSlidingTab extends SlidingTabLayout {

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

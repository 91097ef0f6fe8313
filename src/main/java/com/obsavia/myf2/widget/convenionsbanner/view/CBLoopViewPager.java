/*
 * Wraps a ViewPager so that outside code sees only real item positions. An internal listener,
 * registered once in the constructor, converts each page index through the adapter before passing
 * it on. setAdapter sets the adapter, the loop flag and the starting position together. setCanLoop
 * moves the pager to the new starting range while keeping the same real item.
 */
package com.obsavia.myf2.widget.convenionsbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.obsavia.myf2.widget.convenionsbanner.adapter.LoopPagerAdapter;

/**
 * 循环翻页的ViewPager。适配器在循环时报告真实数量的300倍页数,
 * 本类把页码换算成真实位置(0到真实数量-1)后再交给setOnPageChangeListener设置的监听器
 */
public class CBLoopViewPager extends ViewPager {

    private LoopPagerAdapter adapter;
    private OnPageChangeListener outerListener;
    private boolean canLoop = true;
    private boolean manualPageable = true;
    /**
     * Starts at -1, and setAdapter resets it to 0.
     */
    private int lastRealPosition = -1;

    private final OnPageChangeListener realPositionListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (outerListener != null && adapter != null) {
                outerListener.onPageScrolled(adapter.toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (adapter == null)
                return;
            // Scroll events are converted as well, but only selection changes are filtered for
            // repeats.
            int realPosition = adapter.toRealPosition(position);
            //首尾跳转时真实位置不变,不重复通知
            if (realPosition != lastRealPosition) {
                lastRealPosition = realPosition;
                if (outerListener != null) {
                    outerListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CBLoopViewPager(Context context) {
        super(context);
        // Added through super, so it stays attached even though setOnPageChangeListener below is
        // overridden to store the outer listener instead.
        super.addOnPageChangeListener(realPositionListener);
    }

    public void setAdapter(LoopPagerAdapter adapter, boolean canLoop) {
        this.adapter = adapter;
        this.canLoop = canLoop;
        adapter.setLoopEnabled(canLoop);
        //finishUpdate需要viewPager,必须在super.setAdapter之前设置
        adapter.setViewPager(this);
        // Starting at 0 means that if the first item maps to real position 0, the initial jump to
        // it is not reported as a selection.
        lastRealPosition = 0;
        super.setAdapter(adapter);
        setCurrentItem(getFristItem(), false);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Does not call super, so ViewPager's own listener slot is left untouched.
        this.outerListener = listener;
    }

    //循环时从真实数量处开始,向前向后都可翻页
    public int getFristItem() {
        // Without looping, or with no adapter, pages start at 0.
        return canLoop && adapter != null ? adapter.getRealCount() : 0;
    }

    public int getLastItem() {
        return adapter == null ? 0 : adapter.getRealCount() - 1;
    }

    public int getRealItem() {
        return adapter == null ? 0 : adapter.toRealPosition(getCurrentItem());
    }

    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop)
            return;
        this.canLoop = canLoop;
        if (adapter == null)
            return;
        // Read before the adapter changes its mapping; with real count 5 and real item 2, the
        // pager lands on page 7 when looping is enabled and on page 2 when it is disabled.
        int realItem = getRealItem();
        adapter.setLoopEnabled(canLoop);
        adapter.notifyDataSetChanged();
        setCurrentItem(getFristItem() + realItem, false);
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, super is never called, so no drag or fling reaches the pager.
        return manualPageable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return manualPageable && super.onInterceptTouchEvent(ev);
    }
}

/*
 * Feeds a looping banner pager by splitting the item count into pages of nine to get the real page
 * count. With looping on, the adapter reports 300 times that many slots so the pager can keep
 * scrolling. Every slot is folded back to a real page by modulo, and instantiateItem builds a
 * fresh view for it through holderCreator, binding the item whose index equals that page.
 * finishUpdate then pulls the pager off the first and last slot. items and holderCreator have no
 * setter here and must be assigned before the first page is built.
 */
package com.obsavia.myf2.homepage.check.billcheck.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.billcheck.view.MyAllCBLoopViewPager;
import com.obsavia.myf2.widget.convenionsbanner.holder.Holder;
import com.obsavia.myf2.widget.convenionsbanner.holder.HolderCreator;

import java.util.List;

public class AllBannerPagerAdapter<T> extends PagerAdapter {

    protected List<T> items;
    protected HolderCreator holderCreator;
    private boolean looping;
    private MyAllCBLoopViewPager viewPager;
    private int remainder;
    private int pageCount;

    /**
     * Maps a virtual slot to a page by modulo: with 20 items there are 3 pages, so slot 7 gives
     * page 1. When there are no pages it returns 0 instead of dividing by zero.
     */
    public int getRealPosition(int position) {
        int realCount = countPages();
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        //根据是否循环 实现ViewPager循环
        return looping ? countPages() * 300 : countPages();
    }

    /**
     * Computes the ceiling of items.size() / 9 on each call and caches it in remainder and
     * pageCount: 18 items give 2 pages, 19 give 3, and an empty or null list gives 0.
     */
    public int  countPages() {

        if (items == null) {
            return 0;
        }
        remainder = items.size() % 9;
        if (remainder == 0) {
            pageCount = items.size() / 9 ;
        } else {
            pageCount = (items.size() / 9) + 1;
        }

        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // convertView is passed as null, so every page gets a newly created view and holder.
        View view = getItemView(getRealPosition(position), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The container is the pager being updated. Moves its current position off the first or
        // the last virtual slot without animation, so neither end is ever reached. An
        // IllegalStateException from this move is ignored, and the jump is skipped.
        viewPager = (MyAllCBLoopViewPager) container;
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            position = viewPager.getFristItem();
        } else if (position == getCount() - 1) {
            position = viewPager.getLastItem();
        }
        try {
            viewPager.setCurrentItem(position, false);
        } catch (IllegalStateException e) {

        }

    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * 设置是否可循环
     *
     * @param canLoop
     */
    public void setLooping(boolean canLoop) {
        looping = canLoop;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = (Holder) holderCreator.createHolder();
            convertView = holder.createView(parent.getContext());
            convertView.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.cb_item_tag);
        }

        if (items == null || items.isEmpty()) {
            return convertView;
        }

        holder.updateView(parent.getContext(), position, items.get(position));
        return convertView;


    }


}

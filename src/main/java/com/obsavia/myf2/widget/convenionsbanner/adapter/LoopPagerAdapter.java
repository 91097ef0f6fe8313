/*
 * Supplies pages to a CBLoopViewPager and presents a list of items as a much longer run of pages,
 * so the pager can scroll on without reaching an end. Page positions are folded back onto list
 * indices by toRealPosition. Each page view is built by a Holder from the HolderCreator and bound
 * to its item. After every update, finishUpdate moves the pager without animation away from the
 * first or last page, to the item the pager reports as its first or last. setViewPager must be
 * called before the pager updates, because finishUpdate reads the pager directly.
 */
package com.obsavia.myf2.widget.convenionsbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obsavia.myf2.R;
import com.obsavia.myf2.widget.convenionsbanner.holder.Holder;
import com.obsavia.myf2.widget.convenionsbanner.holder.HolderCreator;
import com.obsavia.myf2.widget.convenionsbanner.listener.OnBannerItemClickListener;
import com.obsavia.myf2.widget.convenionsbanner.view.CBLoopViewPager;

import java.util.List;

/**
 * CBLoopViewPager 的循环适配器
 */
public class LoopPagerAdapter<T> extends PagerAdapter {

    protected HolderCreator holderCreator;
    protected List<T> data;
    private boolean loopEnabled = true;
    /**
     * Multiplier for the looped page count: with 4 items and looping on, getCount reports 1200
     * pages.
     */
    private final int loopCount=300;
    private CBLoopViewPager viewPager;
    private OnBannerItemClickListener itemClickListener;

    public LoopPagerAdapter(HolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.data = data;
    }




    /**
     * Folds a looped page position onto a list index by remainder, so with 4 items page 9 maps to
     * index 1. An empty or null list returns 0 before the division, which avoids dividing by zero.
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0)
            return 0;
        return position % realCount;
    }


    /**
     * With looping off, the page count equals the list size, and positions need no folding.
     */
    @Override
    public int getCount() {
        /**
         * 循环时返回真实数量的 300 倍
         */
        return  loopEnabled ? getRealCount() * loopCount : getRealCount() ;
    }

    public int getRealCount() {
        // A null list counts as zero items, which keeps getCount and toRealPosition at zero.
        return data == null ? 0 : data.size();
    }


    /**
     * Each call passes null to getView, so every page gets its own new Holder and view rather than
     * reusing an old one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        View view = getView(realPosition, null, container);
        // The listener is read when a page is created, so one set later only reaches pages created
        // after that. A click reports the list index, not the looped page position.
        if (itemClickListener != null) {
            final int clickPosition = realPosition;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onBannerItemClick(clickPosition);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as the key, so it can be removed directly;
        // isViewFromObject relies on the same identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 设置是否循环
     */
    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }



    @Override
    public void finishUpdate(ViewGroup container) {

        // When the pager sits on page 0 or on the last looped page, it is moved to the pager's own
        // first or last item, so the user can keep swiping in that direction.
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            position = viewPager.getFristItem();
        } else if (position == getCount() - 1) {
            position  = viewPager.getLastItem();
        }
        // An IllegalStateException thrown by setCurrentItem is ignored here, so the update still
        // completes.
        try {
            viewPager.setCurrentItem(position,false);
        } catch (IllegalStateException e) {
        }

    }

    /**
     * 获得每个条目的View
     */
    public View getView(final  int position, View view, ViewGroup container) {
        Holder holder = null;

        // A passed-in view reuses the Holder stored under its cb_item_tag tag. Otherwise a new
        // Holder creates the view and is stored on it so later calls can find it.
        if (view == null) {
            holder = (Holder) holderCreator.createHolder();
            view = holder.createView(container.getContext());
            view.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (Holder) view.getTag(R.id.cb_item_tag);
        }

        // 由 Holder 的实现类把对应位置的数据绑定到条目 View 上
        if (data != null && !data.isEmpty()) {

            // position must already be a list index, because data.get is called with it directly.
            // With null or empty data the new view is returned unbound.
            holder.updateView(container.getContext(), position, data.get(position));
        }
        return view;
    }

    public void setOnItemClickListener(OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Must be set before the pager first calls finishUpdate.
     */
    public void setViewPager(CBLoopViewPager viewPager) {
        this.viewPager = viewPager;
    }
}

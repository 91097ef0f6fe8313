/*
 * Combines a looping pager, a row of indicator dots and an optional timer that advances one page
 * at a time. setPages builds the adapter from the holder creator and the data, and rebuilds the
 * dots if dot images were already given. setPageIndicator rebuilds the dots for the current data.
 * Page events go to the indicator listener once dots exist, and otherwise straight to the page
 * change listener; scroll-state changes also always reach the state listener. A touch pauses the
 * timer until the finger lifts.
 */
package com.obsavia.myf2.widget.convenionsbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsavia.myf2.widget.convenionsbanner.adapter.LoopPagerAdapter;
import com.obsavia.myf2.widget.convenionsbanner.holder.HolderCreator;
import com.obsavia.myf2.widget.convenionsbanner.listener.IndicatorPageListener;
import com.obsavia.myf2.widget.convenionsbanner.listener.OnBannerItemClickListener;
import com.obsavia.myf2.widget.convenionsbanner.listener.PageStateListener;
import com.obsavia.myf2.widget.convenionsbanner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图:循环翻页的ViewPager加底部指示点,可定时自动翻页。
 * 宽度确定时高度按ratio(宽/高)计算。页面监听器收到的是真实位置
 */
public class ConvenientBanner extends RelativeLayout {

    private final CBLoopViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final ArrayList<ImageView> indicatorViews = new ArrayList<>();
    private LoopPagerAdapter pageAdapter;
    /**
     * Kept so that setPageIndicator can size the dot row.
     */
    private List data;
    /**
     * Remembered so a later setPages can rebuild the dots for the new data.
     */
    private int[] indicatorResIds;
    private IndicatorPageListener indicatorListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PageStateListener pageStateListener;
    private OnBannerItemClickListener itemClickListener;
    /**
     * Zero means the height comes from the layout instead.
     */
    private float ratio;
    private boolean canLoop = true;
    private boolean turning;
    private long autoTurningTime;

    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            if (turning && pageAdapter != null && pageAdapter.getCount() > 0) {
                // Moves forward one page and wraps to 0 at the adapter count; with a count of 5,
                // page 4 goes to 0.
                int page = viewPager.getCurrentItem() + 1;
                if (page >= pageAdapter.getCount()) {
                    page = 0;
                }
                viewPager.setCurrentItem(page);
                // The task reschedules itself only while turning is true, so stopTurning ends the
                // chain.
                postDelayed(turningTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicatorContainer, params);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When dots exist the indicator listener gets the event and holds the page change
                // listener itself; only otherwise does this code call the page change listener
                // directly, so it calls just one of them.
                if (indicatorListener != null) {
                    indicatorListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null) {
                    indicatorListener.onPageSelected(position);
                } else if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (indicatorListener != null) {
                    indicatorListener.onPageScrollStateChanged(state);
                } else if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
                // State changes reach the state listener whichever listener above received them.
                if (pageStateListener != null) {
                    pageStateListener.onPageStateChanged(state);
                }
            }
        });
    }

    //宽高比(宽/高),0表示不按比例
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applied only when the width is exact; a width of 1080 with ratio 2.5 forces a height of
        // exactly 432.
        if (ratio != 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ConvenientBanner setPages(HolderCreator holderCreator, List data) {
        this.data = data;
        // The click listener is copied in at this point, so a listener set after this call does
        // not reach this adapter.
        pageAdapter = new LoopPagerAdapter(holderCreator, data);
        pageAdapter.setOnItemClickListener(itemClickListener);
        // The pager applies canLoop to the adapter and jumps to its first item.
        viewPager.setAdapter(pageAdapter, canLoop);
        if (indicatorResIds != null) {
            setPageIndicator(indicatorResIds);
        }
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        // Keeps an existing indicator listener pointing at the new listener.
        if (indicatorListener != null) {
            indicatorListener.setPageChangeListener(listener);
        }
        return this;
    }

    //指示点图片:[0]未选中,[1]选中
    public ConvenientBanner setPageIndicator(int[] indicatorResIds) {
        this.indicatorResIds = indicatorResIds;
        // Old dots are removed first; with no data yet, only the image ids are stored, and
        // setPages builds the dots later.
        indicatorContainer.removeAllViews();
        indicatorViews.clear();
        if (data == null)
            return this;
        // The dot at the current real position starts with the image at index 1, so the array
        // needs at least two entries.
        int current = viewPager.getRealItem();
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(4), 0, dp(4), 0);
            dot.setImageResource(i == current ? indicatorResIds[1] : indicatorResIds[0]);
            indicatorViews.add(dot);
            indicatorContainer.addView(dot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A new indicator listener replaces any earlier one and from now on receives the pager's
        // page events.
        indicatorListener = new IndicatorPageListener(indicatorViews, indicatorResIds);
        indicatorListener.setPageChangeListener(pageChangeListener);
        return this;
    }

    //条目点击,回调真实位置;在setPages之前设置
    public ConvenientBanner setOnItemClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ConvenientBanner setPageStateListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
        return this;
    }

    //开始自动翻页,间隔autoTurningTime毫秒
    public ConvenientBanner startTurning(long autoTurningTime) {
        // Removes any pending task first, so two timer chains never run at the same time.
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(turningTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        // Clearing the flag also stops an already running task from rescheduling itself.
        turning = false;
        removeCallbacks(turningTask);
    }

    //是否允许手动翻页
    public void setManualPageable(boolean manualPageable) {
        viewPager.setManualPageable(manualPageable);
    }

    public void setCanLoop(boolean canLoop) {
        // The pager keeps the current real position when looping changes.
        this.canLoop = canLoop;
        viewPager.setCanLoop(canLoop);
    }

    public void setLoopEnabled(boolean loopEnabled) {
        // Behaves exactly like setCanLoop.
        setCanLoop(loopEnabled);
    }

    //手指按下时暂停自动翻页,抬起后继续
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A down event only removes the pending task; turning stays true, so up or cancel can
        // restart the timer.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turningTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turningTask);
            // Reposting counts a full interval from the release, not the time that was left before
            // the touch.
            postDelayed(turningTask, autoTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; 8 dp at density 2.625 gives 21.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

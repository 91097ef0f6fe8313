/*
 * Shows four swipeable guide pages with a dot indicator, or skips straight to MainActivity when
 * the AppPreferences first-run flag is already set. onCreate chooses between the two paths. On the
 * guide path it fills indicators and pageViews, which both the pager adapter and the change
 * listener then read. Swiping calls showIndicator with the new page index. The button on the last
 * page sets the flag and opens MainActivity, so later launches take the skip path.
 */
package com.obsavia.myf2.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.homepage.home.activity.MainActivity;

import java.util.ArrayList;

/**
 * splash 引导页
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Holds the four inflated guide pages in display order; the adapter serves them by position,
     * so its page count is this list's size.
     */
    private ArrayList<View> pageViews;
    /**
     * Dot images, one per page, indexed the same as pageViews; filled only on the guide path.
     */
    private ImageView[] indicators;
    private Button applyButton;//'立即体验'按钮

    /**
     * 当pageView滑动的时候，我们需要在相应的引导页面挪动小点
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // index is the newly selected page, 0 to 3 here, and it picks which dot shows as
            // checked.
            showIndicator(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_viewpager);

        // When the flag is true, no indicator or pager setup runs, so indicators stays null and no
        // listener is attached that could reach showIndicator.
        if (AppPreferences.getInstance().isFirstRun()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            indicators = new ImageView[4];
            indicators[0] = (ImageView) findViewById(R.id.iamgeView1);
            indicators[1] = (ImageView) findViewById(R.id.iamgeView2);
            indicators[2] = (ImageView) findViewById(R.id.iamgeView3);
            indicators[3] = (ImageView) findViewById(R.id.iamgeView4);
            // Marks the first dot before any swipe, since onPageSelected fires only on a change of
            // page.
            showIndicator(0);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            pageViews = new ArrayList<View>();
            pageViews.add(getLayoutInflater().inflate(R.layout.viewitem_viewpager01, null));
            pageViews.add(getLayoutInflater().inflate(R.layout.viewitem_viewpager02, null));
            pageViews.add(getLayoutInflater().inflate(R.layout.viewitem_viewpager03, null));
            // The last page is kept in its own variable because the apply button is looked up
            // inside it, not in the activity layout.
            View lastPage = getLayoutInflater().inflate(R.layout.viewitem_viewpager04, null);
            pageViews.add(lastPage);

            viewPager.setAdapter(new PageAdapter());
            viewPager.setOnPageChangeListener(pageChangeListener);

            applyButton = (Button) lastPage.findViewById(R.id.btn_apply);
            applyButton.setOnClickListener(this);
        }

    }


    /**
     * pageview的脚标
     *
     * @param select
     */
    private void showIndicator(int select) {
        // Example: select 2 gives dots 0, 1 and 3 the default image and dot 2 the checked one; a
        // select outside 0 to 3 leaves all four default.
        for (int i = 0; i < indicators.length; i++) {
            if (i == select) {
                indicators[i].setImageResource(R.drawable.iv_checked);
            } else {
                indicators[i].setImageResource(R.drawable.iv_default);
            }
        }
    }

    /**
     * pageview的适配器
     *
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view objects are reused every time, so destroyItem must remove a page
            // before it is added again; a view that still has a parent cannot be added to another.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Set after startActivity but before finish, so the next launch of this screen
                // goes straight to MainActivity.
                AppPreferences.getInstance().setFirstRun(true);
                finish();
                break;
        }
    }
}

/*
 * Hosts a tabbed screen: a subclass fills the shared tabs list in setupTabs, each TabItem builds
 * its button view and creates its fragment on first request, and TabPagerAdapter serves those
 * fragments to the pager by list position. onCreate must run initTabs before the adapter is set
 * and before the starting tab is chosen, because both read the tabs list and the tab views. The
 * starting tab comes from the "tab_index" intent extra, both at creation and when a new intent
 * arrives, with defaultTabIndex as fallback and indexes past the end reset to 0. Tab clicks move
 * the pager without animation, and the pager's onPageSelected callback then moves the highlight.
 */
package com.obsavia.myf2.homepage.home.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.widget.NoSlideViewPager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * TabFragment的基类：需要带 tab 功能的，可继承该类。
 *
 */
public abstract class BaseFragmentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    protected NoSlideViewPager viewPager; // fragment pager
    public LinearLayout tabContainer; // tab button container
    // Adapters
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Filled by the subclass in setupTabs. A tab's list position should equal its tabIndex,
     * because clicks move the pager to tabIndex while the adapter and highlighting use the list
     * position.
     */
    private ArrayList<TabItem> tabs = new ArrayList<>(); // Tab按钮列表
    // index 字段
    protected int selectedIndex = 0;
    /**
     * The page whose tab is highlighted. onPageSelected reads it to turn off the old tab before it
     * is updated.
     */
    public int currentIndex = 0; // 当前标题按钮选中
    /**
     * Used only when the intent carries no "tab_index" extra.
     */
    protected int defaultTabIndex = 0;
    private boolean tabsActive = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initTabs fills tabs and builds their views before the adapter and the
        // index checks below use them.
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_basefragment_layout);
        // 初始化布局
        initTabs();

        // 初始化ViewPager
        viewPager = (NoSlideViewPager) findViewById(R.id.fragment_activity_pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter); // Fragment PagerAdapter
        viewPager.setOnPageChangeListener(this); // 添加 页面改变 监听器

        // With 3 tabs, an extra of 5 is greater than 2, so the first tab is shown instead.
        int tabIndex = getIntent().getIntExtra("tab_index",
                defaultTabIndex);
        if (tabIndex > tabs.size() - 1) {
            tabIndex = 0;
        }
        // 初始化当前 tab index
        currentIndex = tabIndex;
        // 设置 ViewPager 当前选项为首选项
        viewPager.setCurrentItem(currentIndex);
        // Takes visible effect because getView already created the view in initTabs.
        tabs.get(tabIndex).setSelected(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int index = intent.getIntExtra("tab_index", defaultTabIndex);
            if (index > tabs.size() - 1) {
                index = 0;
            }
            // 初始化当前 tab index
            currentIndex = index;
            // 设置 ViewPager 当前选项为首选项
            viewPager.setCurrentItem(currentIndex);
            // All tabs are cleared, not just the old one, so no highlight is left over however the
            // pager got to its page.
            for (TabItem tab : tabs) {
                tab.setSelected(false);
            }

            tabs.get(currentIndex).setSelected(true);
        }
    }

    /**
     * 初始化 tab 列表
     *
     */
    private void initTabs() {
        // 添加 tab 列表
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);

        // The subclass must add TabItems here; with an empty list, tabs.get in onCreate would have
        // no element to select.
        setupTabs(tabs); // 这里子类里面 会进行tabitem实例化

        LayoutParams tabParams;
        // Width 0 with weight 1 splits the row equally, so 4 tabs each get a quarter of the
        // container.
        for (int i = 0; i < tabs.size(); i++) {
            tabParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            tabParams.weight = 1F;
            tabParams.gravity = Gravity.CENTER_VERTICAL;
            tabContainer.addView(tabs.get(i).getView(), tabParams);
        }
        onTabContainerReady(tabContainer);
    }

    /**
     * tab 就绪后可在这里处理一些逻辑
     *
     */
    private void onTabContainerReady(View tabContainerView) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The adapter's getCount checks for a null list because the list is dropped here.
        tabs.clear();
        tabs = null;

        pagerAdapter = null;
        viewPager.setAdapter(null);
        viewPager = null;

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        for (TabItem tab : tabs) {
            if (tab.fragment != null) {
            }
        }
    }

    /**
     * 设置Tab列表，由子类添加 TabItem
     *
     */
    public abstract void setupTabs(ArrayList<TabItem> tabs);

    @Override
    public void onPageSelected(int cpos) {
        // The old tab is turned off first. When cpos equals currentIndex the same tab goes off and
        // back on, so it ends selected.
        tabs.get(currentIndex).setSelected(false);
        tabs.get(cpos).setSelected(true);

        if (cpos != currentIndex) {
            currentIndex = cpos;
            selectedIndex = cpos;
            BaseFragment fragment = tabs.get(cpos).fragment;
            if (fragment != null && fragment.getActivity() != null) {
            }
        } else {
            currentIndex = cpos;
            selectedIndex = cpos;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * One tab button and its fragment. The label resource and icon apply only to the default
     * layout, not to a view returned by createTabView.
     */
    final public class TabItem implements View.OnClickListener {
        private int textRes = 0;
        private int iconRes = 0;
        private String title;

        private View tabView;
        private Drawable iconDrawable = null;
        private TextView labelView;
        private ImageView iconView;
        BaseFragment fragment;
        Class<? extends BaseFragment> fragmentClass;
        private int tabIndex;

        public TabItem(int textRes, Drawable iconDrawable, int tabIndex,
                       Class<? extends BaseFragment> cls) {
            this.textRes = textRes;
            this.iconDrawable = iconDrawable;
            this.fragmentClass = cls;
            this.tabIndex = tabIndex;
        }

        /**
         * The fragment is built through the class's public no-argument constructor and then
         * reused. If construction fails, the trace is printed, null is returned, and the next call
         * tries again.
         */
        public BaseFragment getFragment() {
            if (fragment == null) {
                try {
                    Constructor<? extends BaseFragment> constructor = fragmentClass
                            .getConstructor();
                    fragment = constructor.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return fragment;
        }

        public View getView() {
            if (tabView == null) {
                // A subclass view takes priority. The default layout is inflated only when
                // createTabView returns null.
                tabView = createTabView(tabIndex);
                if (tabView == null) {
                    tabView = View.inflate(getApplicationContext(), R.layout.home_tab_layout, null);
                    iconView = (ImageView) tabView.findViewById(R.id.main_tab_icon);
                    labelView = (TextView) tabView.findViewById(R.id.main_tab_text);
                    // iconRes is checked before iconDrawable, but the constructor sets only the
                    // drawable.
                    if (iconRes != 0) {
                        iconView.setImageResource(iconRes);
                    } else if (iconDrawable != null) {
                        iconView.setImageDrawable(iconDrawable);
                    }
                    labelView.setText(textRes);
                    if (!TextUtils.isEmpty(title)) {
                    }
                    labelView.setTextColor(getResources().getColor(R.color.home_text_def));
                }
                // Attached to custom and default views alike, so every tab view switches pages on
                // click.
                tabView.setOnClickListener(this);
            }
            return tabView;
        }

        /**
         * 设置Tab按钮选中效果
         *
         */
        public void setSelected(boolean selected) {
            // Has no effect before getView has created the view. A view from createTabView has no
            // default label, so only its selected state changes.
            if (tabView != null) {
                tabView.setSelected(selected);
                if (labelView != null) {
                    if (selected) {
                        labelView.setTextColor(getResources().getColor(R.color.home_text_sele));
                    } else {
                        labelView.setTextColor(getResources().getColor(R.color.home_text_def));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Passing false jumps straight to the page. The highlight changes later, through
            // onPageSelected.
            if (viewPager != null) {
                selectedIndex = tabIndex;
                viewPager.setCurrentItem(tabIndex, false);
            }
        }
    }

    /**
     * 子类可返回自定义的 tab 视图，返回 null 时使用默认布局
     */
    protected View createTabView(int position) {
        // Returning null makes getView use the default tab layout.
        return null;
    }

    /**
     * Tab 页面的 Fragment 适配器
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already
            // held by the fragment manager, so getFragment's cached instance is normally created
            // once.
            return tabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}

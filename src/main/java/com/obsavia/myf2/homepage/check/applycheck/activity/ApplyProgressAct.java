/*
 * Shows application progress as two swipeable tabs, "有效申请" and "全部", each an ApplyListFragment
 * given apply type "0" or "1". initListeners builds both fragments, stores them in fragments,
 * attaches the inner adapter, links the SlidingTabLayout to the pager, and selects the first tab.
 * The adapter takes pages from that list and titles from the titles array by the same index, so
 * the two must match in length and order. The tab select and reselect callbacks are registered but
 * do nothing.
 */
package com.obsavia.myf2.homepage.check.applycheck.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.homepage.check.applycheck.fragment.ApplyListFragment;
import com.obsavia.myf2.widget.tablayout.SlidingTabLayout;
import com.obsavia.myf2.widget.tablayout.listener.OnTabSelectListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ApplyProgressAct extends BaseActivity implements OnTabSelectListener {


    @ViewInject(R.id.tab)
    SlidingTabLayout tabLayout;
    @ViewInject(R.id.id_page_vp)
    ViewPager viewPager;

    private ArrayList<ApplyListFragment> fragments = new ArrayList<>();
    /**
     * Indexed by page position in getPageTitle: position 0 titles the type "0" list and position 1
     * the type "1" list.
     */
    private final String[] titles = {"有效申请", "全部"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here and again in initData after setContentView, because the annotated
        // fields need the view tree that the layout creates.
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_apply_progress);
        ViewUtils.inject(this);
        setupTitleBar("申请进度", true);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        ApplyListFragment validListFragment = new ApplyListFragment();
        validListFragment.setApplyType("0");

        ApplyListFragment allListFragment = new ApplyListFragment();
        allListFragment.setApplyType("1");
        fragments.add(validListFragment);
        fragments.add(allListFragment);
        viewPager.setAdapter(new ApplyProgressTabAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);
        // This activity receives tab select and reselect events, and both handlers are empty.
        tabLayout.setOnTabSelectListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initEvents() {


    }

    @Override
    public void onClickEvent(View v) {

    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {
    }

    /**
     * Backed by the outer fragments list, so getCount follows that list's size.
     */
    private class ApplyProgressTabAdapter extends FragmentPagerAdapter{
        public ApplyProgressTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            ApplyListFragment fragment = null;
            // Returns the fragment built in initListeners when one is stored at this index.
            if(fragments.size() > position){
                fragment = fragments.get(position);
                if(fragment != null){
                    return fragment;
                }
            }
            // Grows the list with null slots until index position exists.
            while(position >= fragments.size()){
                fragments.add(null);
            }
            // Even positions get type "0" and odd positions "1", matching the two fragments built
            // in initListeners.
            switch(position%2){
                case 0:
                    fragment.setApplyType("0");

                    break;
                case 1:
                    fragment.setApplyType("1");

                    break;
            }
            return fragment;
        }
    }

}

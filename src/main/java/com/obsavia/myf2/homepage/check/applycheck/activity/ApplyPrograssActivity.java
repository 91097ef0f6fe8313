/*
 * Hosts the application-progress screen as a ViewPager whose pages come from ApplyTabPagerAdapter,
 * with a PagerSlidingTab strip bound to the pager. initListeners finds the views in the layout
 * that initData sets, so it needs that layout in place first; the other hooks are empty.
 */
package com.obsavia.myf2.homepage.check.applycheck.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.homepage.check.applycheck.adapter.ApplyTabPagerAdapter;
import com.obsavia.myf2.widget.PagerSlidingTab;

/**
 * Describe:申请进度主界面
 */
public class ApplyPrograssActivity extends BaseActivity {
    private PagerSlidingTab tabLayout;
    private ViewPager viewPager;
    private ApplyTabPagerAdapter pagerAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_applyprogress);//加载父界面

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        tabLayout = (PagerSlidingTab) findViewById(R.id.pagerslingtab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The adapter takes the support fragment manager, so its pages are support-library
        // fragments.
        pagerAdapter =new ApplyTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        setupTitleBar("申请进度", false);/*设置标题及是否返回键*/

    }

    @Override
    public void initEvents() {
    }

    @Override
    public void onClickEvent(View v) {

    }
}

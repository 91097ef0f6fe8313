/*
 * Supplies the apply-record ViewPager with one fragment per tab, taking the tab titles from a
 * string array resource read through the application instance. The page count and titles both come
 * from that array, while FragmentFactory builds the fragment for each position, so the positions
 * it handles must match the array length.
 */
package com.obsavia.myf2.homepage.check.applycheck.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsavia.myf2.R;
import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.homepage.check.applycheck.fragment.FragmentFactory;

/** 
 * 功能：申请记录标签页的viewPager适配器
 */
public class ApplyTabPagerAdapter extends FragmentPagerAdapter {  
	
	public ApplyTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	// 标签标题
	private String[] tabNames = SoftApplication.instance.getResources().getStringArray(R.array.apply_tab_names);

	// 返回对应位置的页面
	@Override
	public Fragment getItem(int position) {
		return FragmentFactory.getFragment(position);
	}

	// 页面数量
	@Override
	public int getCount() {
		return tabNames.length;
	}

	// 页面标题
	@Override
	public CharSequence getPageTitle(int position) {
		return tabNames[position];
	}

}

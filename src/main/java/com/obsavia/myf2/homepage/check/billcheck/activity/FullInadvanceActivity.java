/*
 * Shows the activity_fullinadvance layout and does nothing more: every other BaseActivity hook is
 * left empty, so there is no data loading, listener or click handling.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.os.Bundle;
import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;

public class FullInadvanceActivity extends BaseActivity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void initData() {
		setContentView(R.layout.activity_fullinadvance);
		
	}

	@Override
	public void initViews() {
		
		
	}


	@Override
	public void initListeners() {
		
		
	}

	@Override
	public void initEvents() {
		
		
	}

	@Override
	public void onClickEvent(View v) {
		
		
	}
}

package com.obsavia.myf2.homepage.home.activity;

import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;

/**
 * Only sets the activity_management layout; no views, listeners or clicks are wired.
 */
public class ManagementActivty extends BaseActivity {

	@Override
	public void initData() {

		setContentView(R.layout.activity_management);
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
	public void onClickEvent(View view) {

	}

}

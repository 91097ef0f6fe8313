/*
 * Displays the activity_event layout titled 活动; initData inflates it, runs xUtils view injection
 * and sets the title bar, while the other hooks do nothing.
 */
package com.obsavia.myf2.message.activity;

import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class EventAct extends BaseActivity{
    @Override
    public void initData() {
        setContentView(R.layout.activity_event);
        ViewUtils.inject(this);
        setupTitleBar("活动",false);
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

/*
 * Shows a repayment-success screen whose only action, the OK view, closes it. initData sets the
 * layout and injects okButton, initEvents registers the activity as its click listener, and
 * onClickEvent finishes on that id, so initEvents depends on initData having run first.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RefundSuccessActivity extends BaseActivity {

    @ViewInject(R.id.ok)
    private TextView okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_refundsuccess);
        ViewUtils.inject(this);
        setupTitleBar("还款成功", false);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initEvents() {
        // Clicks reach onClickEvent through this registration; okButton is null until
        // ViewUtils.inject has run.
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.ok:
                finish();
                break;
            default:
                break;
        }
    }
}

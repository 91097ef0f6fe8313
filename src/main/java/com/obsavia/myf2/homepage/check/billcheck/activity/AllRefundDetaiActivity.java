/*
 * Shows three fee amounts from intent extras on the repayment-plan detail screen. initData sets
 * the layout and injects the three TextViews. initListeners then fills each view only when its
 * extra is non-empty, adding 元 to the handling fee and principal but not to the total.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AllRefundDetaiActivity extends BaseActivity {
    @ViewInject(R.id.current_amount)
    private TextView currentAmountView;
    @ViewInject(R.id.principal)
    private TextView principalView;
    @ViewInject(R.id.handing_charge)
    private TextView handingChargeView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_refund_alldetail);
        ViewUtils.inject(this);
        setupTitleBar("还款计划详情", false);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // These keys must match the sender's spelling exactly: "totalFree", "handFree" and
        // "prinxipleFee".
        String totalFee = getIntent().getStringExtra("totalFree");
        String handFee = getIntent().getStringExtra("handFree");
        String principalFee = getIntent().getStringExtra("prinxipleFee");
        // A missing or empty extra leaves the layout's default text in place.
        if (!TextUtils.isEmpty(totalFee)) {
            currentAmountView.setText(totalFee);
        }

        if (!TextUtils.isEmpty(handFee)) {
            handingChargeView.setText(handFee + "元");
        }

        if (!TextUtils.isEmpty(principalFee)) {
            principalView.setText(principalFee + "元");
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {

    }
}

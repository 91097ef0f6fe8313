/*
 * Shows the breakdown of one repayment-plan installment. initListeners reads a set of string
 * extras from the launching Intent and copies each non-empty one into its label, appending "元" to
 * every amount except termAmount. The labels are bound by xUtils injection in initData, so
 * initListeners needs initData to have run first. A missing or empty extra leaves its label with
 * whatever the layout supplies. The management-fee row is the only element whose visibility
 * changes, and initViews, initEvents and the click handler do nothing.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.utils.NumberFormatUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RefundDetaiActivity extends BaseActivity {

    @ViewInject(R.id.current_amount)
    private TextView currentAmountText;

    @ViewInject(R.id.principal)
    private TextView principalText;

    @ViewInject(R.id.stage)
    private TextView stageText;

    @ViewInject(R.id.handing_charge)
    private TextView handlingChargeText;

    @ViewInject(R.id.service_charge)
    private TextView serviceChargeText;

    @ViewInject(R.id.overdue_fine)
    private TextView overdueFineText;

    @ViewInject(R.id.default_intrest)
    private TextView defaultInterestText;

    /**
     * Shows the flexiblePayBagFee extra.
     */
    @ViewInject(R.id.fixbale_pag)
    private TextView fixableText;

    /**
     * Heading built from the current term and the loan term, for example "第3/12期应还金额（元）".
     */
    @ViewInject(R.id.stageandmoney)
    private TextView stageAndMoneyText;

    @ViewInject(R.id.manage_charge)
    private TextView manageChargeText;

    @ViewInject(R.id.protect_service_pag)
    private TextView protectServiceText;

    /**
     * Row holding manageChargeText, hidden when there is no management fee to show.
     */
    @ViewInject(R.id.managefee_relative)
    private RelativeLayout manageFeeLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

        // inject resolves the @ViewInject ids against the content view, so it must follow
        // setContentView; swapping the two leaves every injected field null.
        setContentView(R.layout.activity_refund_detail);
        ViewUtils.inject(this);
        setupTitleBar("还款计划详情", true);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

        // Keys must match exactly what the launching screen puts, including spellings such as
        // "totalFree", "curentTerm" and "prinxipleFee"; a mismatched key yields null and that
        // label is left unchanged.
        Intent intent = getIntent();
        String totalFee = intent.getStringExtra("totalFree");       //总费用--》应还金额（元）
        String handFee = intent.getStringExtra("handFree");        //手续费
        String serviceFee = intent.getStringExtra("serviceFree");     //服务费
        String lateFee = intent.getStringExtra("lateFree");        //逾期罚息
        String interestFee = intent.getStringExtra("interestFree"); //违约金
        String currentTerm = intent.getStringExtra("curentTerm");     //当前期次
        String loanTerm = intent.getStringExtra("loanTerm");       //贷款期数
        String flexiblePayBagFee = intent.getStringExtra("flexiblePayBagFee");  //保费
        String principalFee = intent.getStringExtra("prinxipleFee");    //本金
        String termAmount = intent.getStringExtra("termAmount");     //当期全部需要还款金额
        String manageFee = intent.getStringExtra("manageFee");     //管理费
        String arLifeInsuFee = intent.getStringExtra("arLifeInsuFee");   //每期保障服务费

        // The term amount goes through NumberFormatUtils and gets no "元" suffix, unlike the fees
        // below.
        if (!TextUtils.isEmpty(termAmount)) {
            currentAmountText.setText(NumberFormatUtils.formatTwoDecimals(termAmount));
        }
        if (!TextUtils.isEmpty(handFee)) {
            handlingChargeText.setText(handFee + "元");
        }
        if (!TextUtils.isEmpty(serviceFee)) {
            serviceChargeText.setText(serviceFee + "元");
        }
        if (!TextUtils.isEmpty(lateFee)) {
            overdueFineText.setText(lateFee + "元");
        }
        if (!TextUtils.isEmpty(interestFee)) {
            defaultInterestText.setText(interestFee + "元");
        }
        if (!TextUtils.isEmpty(flexiblePayBagFee)) {
            fixableText.setText(flexiblePayBagFee + "元");
        }
        if (!TextUtils.isEmpty(currentTerm)) {
            // Only currentTerm is checked. A missing loanTerm is concatenated as "null", giving e.g.
            // "第3/null期".
            stageAndMoneyText.setText("第" + currentTerm + "/" + loanTerm + "期应还金额（元）");
        }
        if (!TextUtils.isEmpty(principalFee)) {
            principalText.setText(principalFee + "元");
        }
        if (!TextUtils.isEmpty(totalFee)) {
            stageText.setText(totalFee + "元");
        }
        // The zero check compares strings: "0.00" hides the row, but "0" or "0.0" would show it as
        // "0元". The else branch hides the row explicitly, so the layout's default visibility does
        // not matter.
        if (!TextUtils.isEmpty(manageFee) && !"0.00".equals(manageFee)) {
            manageFeeLayout.setVisibility(View.VISIBLE);
            manageChargeText.setText(manageFee+"元");
        }else{
            manageFeeLayout.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(arLifeInsuFee)){
            protectServiceText.setText(arLifeInsuFee+"元");
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
        // The switch has only a default case, so clicks have no effect on this screen.
        switch (v.getId()){
            default:
                break;
        }
    }
}

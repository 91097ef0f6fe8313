/*
 * Shows the details of one loan application, keyed by the loanApplySerialNo intent extra.
 * initEvents shows a progress dialog and GETs /rest/apply/record/detail. The callback fills the
 * amount, term, rate and date views and uses the apply state code to set the action button to
 * cancel the application, view bills, or hidden. onClickEvent reads the button's current label to
 * choose between a confirm dialog leading to repealApply and the two bill-list screens, picking
 * between those with the stored applyState. The stay duration is reported at most once per
 * instance through hasReported, and opening a bill list or getting a repeal answer finishes this
 * screen.
 */
package com.obsavia.myf2.homepage.check.applycheck.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.check.applycheck.bean.ApplyProgressBean;
import com.obsavia.myf2.homepage.check.applycheck.bean.BaseResponse;
import com.obsavia.myf2.homepage.check.billcheck.activity.AllBillListActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillListActivity;
import com.obsavia.myf2.utils.TextSpanUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

public class ApplyDetailActivity extends BaseActivity {

    /**
     * Wall-clock milliseconds taken in initData; passed to reportPageStayDuration as the start of
     * the stay on this page.
     */
    private long startTime;
    /**
     * Set after the first reportPageStayDuration call so later exit paths skip a second report for
     * the same instance.
     */
    private boolean hasReported;

    @ViewInject(R.id.tv_monthlyPay)
    private TextView monthlyPayView; //每期月供
    @ViewInject(R.id.tv_totalAmount)
    private TextView totalAmountView;//分期总量
    @ViewInject(R.id.tv_totalTerm)
    private TextView totalTermView;//总期数
    @ViewInject(R.id.tv_date)
    private TextView dateView;//每月还款日
    @ViewInject(R.id.tv_monthlyFee)
    private TextView monthlyFeeView;//每月管理费
    @ViewInject(R.id.tv_serviceRate)
    private TextView serviceRateView; //每月服务费
    @ViewInject(R.id.tv_manageRate)
    private TextView manageRateView; //分期手续费
    @ViewInject(R.id.managefee)
    private TextView manageFeeView; //分期手续费
    @ViewInject(R.id.tv_protetcRate)
    private TextView protectRateView;//每月保障费
    @ViewInject(R.id.notice_text)
    private TextView noticeText;
    @ViewInject(R.id.rl_contractNO)
    private RelativeLayout contractNoLayout;
    @ViewInject(R.id.tv_contractNo)
    private TextView contractNoView; //合同编号
    @ViewInject(R.id.flexibalecharge)
    private TextView flexibleChargeView; //选配服务费
    @ViewInject(R.id.tryfigure)
    private Button tryFigureButton;
    /**
     * Read once from the launching intent; both requests send it as a parameter and the contract
     * link passes it to the web page.
     */
    private String loanApplySerialNo;
    /**
     * Null until a detail response arrives with data; the bill-list launchers read the contract
     * number from it, so they depend on the load having succeeded.
     */
    private ApplyProgressBean.DataEntity detailData;
    /**
     * Copied from detailData; onClickEvent uses the value "S" to choose the all-bills list over
     * the single bill list.
     */
    private String applyState; //判断申请单状态
    @ViewInject(R.id.contract_number)
    private TextView contractNumberView;

    @Override
    public void initData() {
        // setContentView must come before ViewUtils.inject, because injection looks up each
        // @ViewInject id in the inflated layout.
        setContentView(R.layout.apply_detail_item);//设置内容
        ViewUtils.inject(this);
        setupTitleBar("申请进度", true);
        // Paired with onPageEnd in onPause for the analytics page timing under the same page name.
        TCAgent.onPageStart(this,"申请进度详情");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        loanApplySerialNo = intent.getStringExtra("loanApplySerialNo");
    }

    @Override
    public void initListeners() {
        contractNoLayout.setOnClickListener(this);//查看合同明细
        // Looks the button up again by the id the injection already used, then registers this
        // activity as its click handler.
        tryFigureButton = (Button) findViewById(R.id.tryfigure);
        tryFigureButton.setOnClickListener(this);
    }

    @Override
    public void initEvents() {
        // Both onError and handleDetailResponse dismiss this dialog, so the request closes it
        // whether it succeeds or fails.
        showProgressDialog();
        loadApplyDetail();
    }

    public void loadApplyDetail(){

        // GET with the serial number as a query parameter; the callback is built with
        // ApplyProgressBean.class and onResponse casts its result to that type.
        OkHttpUtils.get().url("/rest/apply/record/detail").
                addParams("loanApplySerialNo",loanApplySerialNo).build().
                execute(new JsonCallback(ApplyProgressBean.class){
                    @Override
                    public void onResponse(Object response, int id) {
                        handleDetailResponse((ApplyProgressBean) response,id);
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only closes the dialog; no message is shown and every view keeps its
                        // layout default.
                        dismissProgressDialog();
                    }

                    public void handleDetailResponse(ApplyProgressBean response,int id) {

                        dismissProgressDialog();
                        // A response without data falls to the final branch and shows the server
                        // message; a null response only closes the dialog.
                        if (response != null && response.getData() != null) {
                            detailData = response.getData();
                            applyState = detailData.getApplyState();
                            // The contract row, which opens the contract page on tap, is shown
                            // only when a contract number exists.
                            if(!TextUtils.isEmpty(detailData.getContractNo())){
                                contractNoLayout.setVisibility(View.VISIBLE);
                            }else {
                                contractNoLayout.setVisibility(View.GONE);
                            }
                            // Codes U, A, N, B and X get the "撤销申请" label, E and S get "查看账单", and
                            // R, J, C, P, Q or any other code hide the button. onClickEvent later
                            // reads this label to choose the action.
                            if("U".equals(detailData.getApplyState()) || "A".equals(detailData.getApplyState())
                                    || "N".equals(detailData.getApplyState())||"B".equals(detailData.getApplyState())
                                    || "X".equals(detailData.getApplyState())){
                                tryFigureButton.setVisibility(View.VISIBLE);
                                tryFigureButton.setText("撤销申请");
                            }else if("E".equals(detailData.getApplyState())){
                                tryFigureButton.setVisibility(View.VISIBLE);
                                tryFigureButton.setText("查看账单");
                            }else if("R".equals(detailData.getApplyState()) || "J".equals(detailData.getApplyState())
                                    || "C".equals(detailData.getApplyState())|| "P".equals(detailData.getApplyState())
                                    || "Q".equals(detailData.getApplyState())){
                                tryFigureButton.setVisibility(View.GONE);
                            }else if("S".equals(detailData.getApplyState())){
                                tryFigureButton.setVisibility(View.VISIBLE);
                                tryFigureButton.setText("查看账单");
                            }else {
                                tryFigureButton.setVisibility(View.GONE);
                            }

                            // The notice shows for N. For P and Q it is also pinned to the
                            // parent's bottom with a 10-pixel bottom margin. Every other code
                            // hides it.
                            if("N".equals(detailData.getApplyState())){
                                noticeText.setVisibility(View.VISIBLE);
                            }else if("P".equals(detailData.getApplyState()) || "Q".equals(detailData.getApplyState())) {
                                // The cast needs noticeText to sit directly inside a
                                // RelativeLayout, or it throws.
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noticeText.getLayoutParams();
                                lp.bottomMargin = 10;
                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                noticeText.setLayoutParams(lp);
                                noticeText.setVisibility(View.VISIBLE);
                            }else {
                                noticeText.setVisibility(View.GONE);
                            }
                            // Values are filled only when state is 0. With any other state, the
                            // button and notice choices above still apply, but the value views
                            // keep their layout defaults.
                            if(response.getState() == 0){
                                if(!TextUtils.isEmpty(detailData.getCurrTermPayment())) {
                                    monthlyPayView.setText(detailData.getCurrTermPayment()+"元");
                                    // Sets only the trailing unit character to size 14. For
                                    // "1234.56元" the text has 8 characters, so the span covers
                                    // index 7 to 8.
                                    TextSpanUtils.setSizeSpanRange(monthlyPayView, monthlyPayView.getText().toString().length()-1,
                                            monthlyPayView.getText().toString().length(), 14);
                                }else {
                                    monthlyPayView.setText("--");
                                }
                                if(!TextUtils.isEmpty(detailData.getLoanAmount())){
                                    totalAmountView.setText(detailData.getLoanAmount()+"元");
                                }else {
                                    totalAmountView.setText("--");
                                }
                                if(!TextUtils.isEmpty(detailData.getLifeinsuFeeRate())){
                                    protectRateView.setText(detailData.getLifeinsuFeeRate()+"%");
                                }else {
                                    protectRateView.setText("--");
                                }

                                // The exact string "0.00" hides both the label and the value, as
                                // an empty rate does. Because this is a string match, "0" or "0.0"
                                // would still be shown.
                                if(!TextUtils.isEmpty(detailData.getManagementFeeRate())&& !"0.00".equals(detailData.getManagementFeeRate())){
                                    manageFeeView.setVisibility(View.VISIBLE);
                                    manageRateView.setVisibility(View.VISIBLE);
                                    manageRateView.setText(detailData.getManagementFeeRate()+"%");
                                }else {
                                    manageFeeView.setVisibility(View.GONE);
                                    manageRateView.setVisibility(View.GONE);
                                }

                                totalTermView.setText(detailData.getLoanTerm()+"期");
                                // The repay date depends on the contract state. PAYABLE with
                                // repayDate 15 shows "每月15日", OVERDUE and OVERDUE3 show repayDate
                                // unchanged, and any other or empty state shows "--".
                                if(!TextUtils.isEmpty(detailData.getContractState())){
                                    if("SETTLED".equals(detailData.getContractState())){
                                        dateView.setText("--");
                                    }else if("PAYABLE".equals(detailData.getContractState())){
                                        dateView.setText("每月"+detailData.getRepayDate()+"日");
                                    }else if("OVERDUE3".equals(detailData.getContractState()) || "OVERDUE".equals(detailData.getContractState())){
                                        dateView.setText(detailData.getRepayDate());
                                    }else if ("WAITING".equals(detailData.getContractState())){

                                        dateView.setText("--");
                                    }else {
                                        dateView.setText("--");
                                    }
                                }else {
                                    dateView.setText("--");
                                }
                                if(!TextUtils.isEmpty(detailData.getMonthlyFeeRate())){
                                    monthlyFeeView.setText(detailData.getMonthlyFeeRate()+"%");
                                }else {
                                    monthlyFeeView.setText("--");
                                }
                                if(!TextUtils.isEmpty(detailData.getMonthlyRate())){
                                    serviceRateView.setText(detailData.getMonthlyRate()+"%");
                                }else {
                                    serviceRateView.setText("--");
                                }
                                // contractNoView is written only when a number exists, and
                                // contractNumberView is toggled here apart from the row toggled
                                // earlier.
                                if(!TextUtils.isEmpty(detailData.getContractNo())){
                                    contractNoView.setText(detailData.getContractNo());
                                    contractNumberView.setVisibility(View.VISIBLE);
                                }else {
                                    contractNumberView.setVisibility(View.GONE);
                                }
                                if(!TextUtils.isEmpty(detailData.getFlexiblePayBag())){
                                    flexibleChargeView.setText(detailData.getFlexiblePayBag());
                                }else {
                                    flexibleChargeView.setText("--");
                                }
                            }
                        }else if(response != null){
                            ToastUtils.showMessage(response.getShowMessage());
                        }
                    }
                });
    }

    @Override
    public void onClickEvent(View v) {
        // Handles clicks from the two views given this activity as their listener in
        // initListeners.
        switch (v.getId()) {

            case R.id.tryfigure:
                // The cast runs before the identity check, so it relies on the view with id
                // tryfigure being a Button.
                String applystatus = ((Button) v).getText().toString();
                if(v == tryFigureButton) {
                    //根据申请状态决定是撤销申请还是查看账单
                    if ((v instanceof Button) && "撤销申请".equals(applystatus)) {
                        // Cancelling needs an explicit confirm; the dialog ignores outside
                        // touches, so only its buttons close it.
                        ConfirmDialog confirmDialog = new ConfirmDialog(ApplyDetailActivity.this);
                        confirmDialog.setMessage("确定撤销这笔分期申请？");
                        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                TCAgent.onEvent(ApplyDetailActivity.this,"申请进度详情","撤销申请");
                                repealApply();
                            }
                        });

                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();

                    }else if((v instanceof Button) && "查看账单".equals(applystatus)){
                        TCAgent.onEvent(ApplyDetailActivity.this,"申请进度详情","查看账单");
                            // Chooses by stored state rather than label. S opens the all-bills
                            // list, and E, the only other code labelled "查看账单", opens the single
                            // bill list.
                            if(applyState.equals("S")){
                                openAllBillList();
                            }else {
                                openBillList();
                            }
                    }

                }


                break;
            case R.id.rl_contractNO://查看合同

                // Opens the contract in WebViewActivity. The intent type "agreement", the protocol
                // path, the serial number and the title are what that screen receives.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.setType("agreement");
                intent.putExtra("url","/rest/showProtocol");
                intent.putExtra("loanApplySerialNo",loanApplySerialNo);
                intent.putExtra("title","合同明细");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Posts the cancellation for loanApplySerialNo; in this file it is called only from the
     * confirm dialog's onConfirm.
     */
    public void repealApply() {

        showProgressDialog();
        OkHttpUtils.post().url("/rest/apply/repeal").addParams("loanApplySerialNo", loanApplySerialNo)
                .build().execute(new JsonCallback(BaseResponse.class){
            @Override
            public void onResponse(Object response, int id) {
                handleRepealResponse((BaseResponse) response,id);
            }


            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the screen stays open; only the failure event is logged.
                dismissProgressDialog();
                TCAgent.onEvent(ApplyDetailActivity.this,"申请进度详情","撤销申请失败");
            }

            public void handleRepealResponse(BaseResponse response,int id) {
                dismissProgressDialog();
                if (response != null) {
                    // Here the state is compared as the string "0", whereas the detail response
                    // compares an int state to 0.
                    if("0".equals(response.state)){
                        TCAgent.onEvent(ApplyDetailActivity.this,"申请进度详情","撤销申请成功");
                        ToastUtils.showMessage("撤销成功");
                        finish();
                    }else {
                        TCAgent.onEvent(ApplyDetailActivity.this,"申请进度详情","撤销申请失败");
                        ToastUtils.showMessage(response.showMessage);
                        // Both outcomes close the screen, but the stay is reported only on the
                        // rejected path, and only if no earlier path reported it.
                        if(!hasReported) {
                            reportPageStayDuration(ApplyDetailActivity.this, startTime, "申请进度详情");
                            hasReported = true;
                        }
                        finish();
                    }
                }
            }

        });
    }
    /**
     * Reports the stay once, opens BillListActivity with detailData's contract number and finishes
     * this screen.
     */
    public void openBillList(){

        if(!hasReported) {
            reportPageStayDuration(ApplyDetailActivity.this, startTime, "申请进度详情");
            hasReported = true;
        }
        Intent intent = new Intent(activity, BillListActivity.class);
        intent.putExtra("contractNo",detailData.getContractNo());
        activity.startActivity(intent);

        finish();
    }
    /**
     * Same flow as openBillList but targets AllBillListActivity; it is reached when the stored
     * state is "S".
     */
    public void openAllBillList() {
        if(!hasReported) {
            reportPageStayDuration(ApplyDetailActivity.this, startTime, "申请进度详情");
            hasReported = true;
        }
        Intent intent = new Intent(activity, AllBillListActivity.class);
        intent.putExtra("contractNo",detailData.getContractNo());
        activity.startActivity(intent);

        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing on every pause, while onPageStart runs only from initData.
        TCAgent.onPageEnd(this,"申请进度详情");
    }

}

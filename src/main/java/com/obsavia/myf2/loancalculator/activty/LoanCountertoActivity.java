/*
 * Shows the result of an installment trial calculation that the caller passes in through the
 * intent: goods amount, down payment, financed amount, term, monthly payment and a repayment plan
 * that opens in a dialog. When the views are set up, an asynchronous request for product group
 * HEAS fills activeFlag in the background. The apply button checks the user's business status with
 * a second request. When that request returns state 0, it opens InstallForAppliancesActivity with
 * the finance code, the activity code and the isFromDajiadian flag. The text views bound in
 * initListeners are written in initEvents, so initListeners must run first.
 */
package com.obsavia.myf2.loancalculator.activty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.BusinessInfoBean;
import com.obsavia.myf2.homepage.home.bean.HomeApplianceBean;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
import com.obsavia.myf2.loancalculator.bean.CaculateModel;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.widget.dialog.CalculateRefundDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 分期试算json返回还款计划
 */

public class LoanCountertoActivity extends BaseActivity {
    /**
     * Compared with "half" when the business check returns state 0; equals is called on it, so the
     * "mWhichButton" extra must be present by then.
     */
    private String whichButton;
    private String downPaymentAmount;
    private String totalMoney;

    @ViewInject(R.id.title)
    private View titleView;
    /**
     * 详细还款计划
     */
    @ViewInject(R.id.refund_detail_relative)
    private RelativeLayout refundDetailLayout;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;
    @ViewInject(R.id.downtownmoney_detail)
    private TextView downPaymentView;
    @ViewInject(R.id.goods_money_detail)
    private TextView goodsMoneyView;
    /**
     * 分期试算约定要立即申请的按钮
     */
    @ViewInject(R.id.apply)
    private Button applyButton;
    private boolean fromDajiadian;

    /**
     * Keeps "-1" until loadActiveFlag's callback replaces it. It stays "-1" if the request fails,
     * if the state is not 0, if newHotSale is empty, or if apply is pressed before the answer
     * arrives.
     */
    private String activeFlag = "-1";

    /**
     * Raw list handed to CalculateRefundDialog; built by loadRepayItems so it is empty, not null,
     * when the model has no repay list.
     */
    private ArrayList repayItems;
    private TextView stageMoneyView;
    private TextView stageView;
    private TextView monthlyPaymentView;
    private String monthlyPayment;
    /**
     * 分期金额
     */
    @ViewInject(R.id.stagemoneytext)
    private TextView stageMoneyTextView;

    /**
     * Read from the passed-in model; may be null, which loadRepayItems tolerates.
     */
    private List<CaculateModel.DataEntity.RepayListEntity> repayList;
    private String agingMoney;
    private String stage;
    private String financeCode;

    public LoanCountertoActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_loancounterto);
        ViewUtils.inject(this);
        setupTitleBar("分期试算器", true);
        titleView.setBackground(null);
    }

    @Override
    public void initViews() {
        // Only starts the request; activeFlag is set later, on the callback.
        loadActiveFlag();
    }

    @Override
    public void initListeners() {
        // These three views carry no @ViewInject, so they are bound here; initEvents writes text
        // into them and would fail if they were still null.
        stageMoneyView = (TextView) findViewById(R.id.stagemoney);
        stageView = (TextView) findViewById(R.id.stage);
        monthlyPaymentView = (TextView) findViewById(R.id.month_refound);

    }

    @Override
    public void initEvents() {
        scrollView.smoothScrollTo(0, 0);
        // The extras are required: the bundle must exist and "CaCaculateModel" must hold a
        // CaculateModel with non-null data; its repay list may be absent. Keys such as
        // "totolallmoney" and "mWhichButton" must match the sender's spelling exactly.
        Bundle argument = getIntent().getExtras();
        financeCode = argument.getString("financeCode");
        // The model extra is fetched and cast twice, once per field; both reads need getData() to
        // be non-null.
        repayList = ((CaculateModel) argument.get("CaCaculateModel")).getData().getRepayList();
        downPaymentAmount = ((CaculateModel) argument.get("CaCaculateModel")).getData().getDownPaymentAmount();
        totalMoney = argument.getString("totolallmoney");
        fromDajiadian = argument.getBoolean("isFromDajiadian");
        goodsMoneyView.setText(totalMoney);
        downPaymentView.setText(downPaymentAmount);
        LogUtils.logMessage(String.valueOf(repayList));
        // These three values come through getStringExtra on the same intent rather than the
        // bundle; a missing one shows as empty text.
        agingMoney = getIntent().getStringExtra("agingMoney");
        stage = getIntent().getStringExtra("stage");
        whichButton = argument.getString("mWhichButton");
        monthlyPayment = getIntent().getStringExtra("monthlyPayment");
        // Listeners are registered only here, so the apply button, the amount label and the plan
        // row do nothing until initEvents has run.
        applyButton.setOnClickListener(this);
        stageMoneyTextView.setOnClickListener(this);
        refundDetailLayout.setOnClickListener(this);
        stageMoneyView.setText(agingMoney);
        stageView.setText(stage);
        monthlyPaymentView.setText(monthlyPayment);
        // Must follow the assignment of repayList above, or the dialog list would always be empty.
        loadRepayItems();
    }

    private void loadRepayItems() {
        // A new list on every call, so repeating the call does not duplicate entries.
        repayItems = new ArrayList();
        if (repayList != null) {
            repayItems.addAll(repayList);
        }
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.refund_detail_relative:
                showRefundDialog();
                break;

            case R.id.apply:
                // The business request is sent only when checkAuthAndLogin returns true; otherwise
                // the click does nothing here.
                if (checkAuthAndLogin()) {
                    submitBusinessRequest();
                }
                break;
            case R.id.stagemoneytext:
                // Explains the financed amount label; it has no other effect.
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle("分期金额");
                dialog.setMessage("您最终享受美易分分期服务的金额");
                dialog.show();

                break;
        }
    }

    private void showRefundDialog() {
        CalculateRefundDialog dialog = new CalculateRefundDialog(this, repayItems);
        dialog.show();
    }

    /**
     * 调用接口判定该用户的信息
     */
    private void submitBusinessRequest() {
        showProgressDialog();
        // Disabling the button blocks a second request while one is pending; both onError and
        // handleBusinessResult enable it again.
        applyButton.setEnabled(false);
        OkHttpUtils.get().url("/rest/user/business").build().execute(new JsonCallback(BusinessInfoBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleBusinessResult((BusinessInfoBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                applyButton.setEnabled(true);
                dismissProgressDialog();
            }

            // Always re-enables the button and hides the progress dialog first. Null data then
            // does nothing more. State 0 navigates; any other state shows showMessage, but only
            // when it is non-empty.
            public void handleBusinessResult(BusinessInfoBean data, int id) {
                super.onResponse(data, id);
                applyButton.setEnabled(true);
                dismissProgressDialog();
                if (data != null) {
                    if (data.state == 0) {
                        Intent intent = new Intent(LoanCountertoActivity.this, InstallForAppliancesActivity.class);
                        intent.putExtra("financeCode", financeCode);
                        // Example: with whichButton "half" the next screen gets no activeFlag
                        // extra; with any other value it gets the fetched code or "-1".
                        if (!whichButton.equals("half")) {
                            intent.putExtra("activeFlag", activeFlag);
                        }
                        intent.putExtra("isFromDajiadian", fromDajiadian);
                        startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(data.showMessage)) {
                            // The OK handler calls dismissLoadingDialog, separate from the
                            // progress dialog already dismissed above.
                            showConfirmDialog(data.showMessage, "知道了", new MessageDialog.OkListener() {
                                @Override
                                public void onOk() {
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 从服务器端获取当前选中产品所对应的活动的编码
     */
    private void loadActiveFlag() {
        // The error callback is empty, so a failed request leaves activeFlag at "-1" with no
        // message to the user.
        OkHttpUtils.get().url("/finance/productGroupPortal?productGroup=HEAS").
                build().execute(new JsonCallback(HomeApplianceBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleHomeApplianceResult((HomeApplianceBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            // Only the first newHotSale entry is read. For a list of three entries, the first
            // one's activeflag wins and the others are ignored.
            public void handleHomeApplianceResult(HomeApplianceBean data, int id) {
                if (data != null) {
                    if (data.getState() == 0) {
                        if (data.getData() != null) {
                            if (data.getData().getNewHotSale() != null && data.getData().getNewHotSale().size() > 0) {
                                activeFlag = data.getData().getNewHotSale().get(0).activeflag;
                            }
                        }
                    }
                }
            }
        });
    }
}

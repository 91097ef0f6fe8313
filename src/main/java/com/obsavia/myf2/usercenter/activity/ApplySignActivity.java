/*
 * Shows the instalment terms of a loan application for signing and sends the signing confirmation.
 * On start it fetches the default bank card number and the application detail, and the detail
 * fills the monthly payment, term count and repayment day. The two agreement links open a web page
 * carrying either the application serial or the card number. The sign button's enabled state
 * follows the agreement checkbox; it posts the confirmation and, on success, hands over to
 * PayCodeActivity and closes.
 */
package com.obsavia.myf2.usercenter.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.check.billcheck.bean.DefaultBankCardInfo;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.usercenter.paycode.PayCodeActivity;
import com.obsavia.myf2.usercenter.response.ApplyDetailResponse;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import okhttp3.Call;

public class ApplySignActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.tv_signApply_money)
    TextView moneyText;

    @ViewInject(R.id.tv_signApply_periods)
    TextView periodsText;

    @ViewInject(R.id.tv_signApply_time)
    TextView signTimeText;

    @ViewInject(R.id.tv_loanAgreement)
    TextView loanAgreementText;

    @ViewInject(R.id.cb_agreeBargain)
    CheckBox agreeCheckBox;

    @ViewInject(R.id.bt_sureSign)
    Button sureSignButton;

    @ViewInject(R.id.tv_withholdAgreement)
    TextView withholdAgreementText;
    private String loanApplySerialNo;
    private String contractNo;
    private CommonConfigInfo.DataBean.CommonsBean commonsConfig;
    /**
     * Filled by loadDefaultBankCard's callback and null until then.
     */
    private String bankCardNo;

    @Override
    public void initData() {
        setContentView(R.layout.activity_addinfo_c);
        ViewUtils.inject(this);

        loanApplySerialNo = getIntent().getStringExtra("loanApplySerialNo");
        contractNo = getIntent().getStringExtra("contractNo");
        setupTitleBar("签约", true);
        // If the shared config is not loaded, commonsConfig stays null.
        if (dataCenter.getCommonConfig() != null) {
            commonsConfig = dataCenter.getCommonConfig().commons;
        }
        loadDefaultBankCard();
    }

    @Override
    public void initViews() {

        // Fills the monthly payment, term and repayment day once the detail response arrives.
        loadApplyDetail(loanApplySerialNo);

    }

    @Override
    public void initListeners() {

        //给文字添加下划线
        loanAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        withholdAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loanAgreementText.setOnClickListener(this);
        withholdAgreementText.setOnClickListener(this);
        sureSignButton.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
        // A web-view intent with type "agreement" is built on every click, but only the two
        // agreement cases start it.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setType("agreement");
        switch (v.getId()) {
            case R.id.tv_loanAgreement:

                intent.putExtra("url", "/rest/showProtocol");
                intent.putExtra("loanApplySerialNo", loanApplySerialNo);
                intent.putExtra("title", "消费分期协议");
                startActivity(intent);
                break;
            case R.id.tv_withholdAgreement:
                intent.putExtra("url", "/rest/showAutoDebitProtocol");
                // bankCardNo is still null here if the default-card request has not answered or
                // has failed.
                intent.putExtra("bankCardNo", bankCardNo);
                intent.putExtra("title", "自动扣款协议");
                startActivity(intent);
                break;
            case R.id.bt_sureSign:
                confirmSign(loanApplySerialNo);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Signing is possible only while the agreement box is ticked, following each change of the
        // box.
        sureSignButton.setEnabled(isChecked);
    }

    public void loadDefaultBankCard() {
        OkHttpUtils.get().url("/rest/bankCard/default").build().execute(new JsonCallback(DefaultBankCardInfo.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleBankCardResponse((DefaultBankCardInfo) response, id);
            }

            public void handleBankCardResponse(DefaultBankCardInfo response, int id) {
                // Passes the response to JsonCallback's own handling before the card number is
                // read.
                super.onResponse(response, id);
                // The card number is kept only when both the response and its data are present.
                if (response != null && response.data != null) bankCardNo = response.data.bankCardNo;
            }

            // Failures leave bankCardNo unchanged.
            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 消费分期合同确认通知
     *
     * @param loanApplySerialNo 贷款单号
     */
    public void confirmSign(final String loanApplySerialNo) {
        showProgressDialog();
        // The progress dialog opened above is dismissed in both the error and the response path.
        OkHttpUtils.post().addParams("loanApplySerialNo", loanApplySerialNo).url("/confirmLoanAgreement").build().execute(new JsonCallback(MyBaseResponse.class) {

            @Override
            public void onResponse(Object response, int id) {
                handleConfirmResponse((MyBaseResponse) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
LogUtils.logWithLevel("erro", Log.ERROR, ""+e.getMessage());
                dismissProgressDialog();
            }

            public void handleConfirmResponse(MyBaseResponse response, int id) {
                dismissProgressDialog();
                // State 0 opens PayCodeActivity with the serial, the contract number and type "N",
                // then closes this screen. Other states show the server message if one is present.
                if (response.state == 0) {
                    Intent intent = new Intent(activity, PayCodeActivity.class);
                    // The field is read through ApplySignActivity.this because the parameter of
                    // the same name shadows it. Both hold the same serial, since onClickEvent
                    // passes the field in.
                    intent.putExtra("loanApplySerialNo", ApplySignActivity.this.loanApplySerialNo);
                    intent.putExtra("contractNo", contractNo);
                    intent.putExtra("type", "N");
                    startActivity(intent);
                    finish();
                } else {
                    if (response.showMessage != null) {
                        ToastUtils.showMessage(response.showMessage);
                    }
                }
            }
        });
    }


    /**
     * 查询申请单详情并显示月还款额、期数和还款日
     *
     * @param loanApplySerialNo 贷款单号
     */
    public void loadApplyDetail(String loanApplySerialNo) {
        OkHttpUtils.get().url("/rest/apply/record/detail").addParams("loanApplySerialNo", loanApplySerialNo).build().execute(new JsonCallback(ApplyDetailResponse.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleApplyDetailResponse((ApplyDetailResponse) response, id);
            }

            // Errors change nothing on screen.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void handleApplyDetailResponse(ApplyDetailResponse response, int id) {
                if (response.data != null) {//有消费分期的申请单
                    // Empty strings are shown as "--". For example, monthlyPayment "" gives "--元",
                    // and loanTerm "12" gives "12期".
                    String returnAmount = "".equals(response.data.monthlyPayment) ? "--" : response.data.monthlyPayment;
                    String loanTerms = "".equals(response.data.loanTerm) ? "--" : response.data.loanTerm;
                    moneyText.setText(returnAmount + "元");
                    periodsText.setText(loanTerms + "期");
                    //判断是否有月还款日期
                    if (TextUtils.isEmpty(response.data.signingRepayDate)) {
                        signTimeText.setText("--日");
                    } else {
                        signTimeText.setText(response.data.signingRepayDate + "日");
                    }
                }
            }
        });
    }
}

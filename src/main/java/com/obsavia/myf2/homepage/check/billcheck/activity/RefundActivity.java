/*
 * Runs the screen where a user confirms a loan repayment in one of three modes, chosen by the
 * intent extra refundState: 20 for overdue repayment, 21 for partial early settlement and 22 for
 * full early settlement. The BaseActivity hooks split the setup. initData inflates and injects the
 * views and registers with EventBus. initViews reads the intent, initListeners uses those values
 * to set the title, image and description for the mode and then loads the default bank card, and
 * initEvents wires the clicks. The shared bankCard field is filled by that load or by the result
 * from SelectBankActivity, and both the SMS code request and the final submit do nothing until it
 * is set. A successful submit posts to a mode-specific endpoint, opens RefundSuccessActivity and
 * finishes this screen.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.bean.ActiveRefundBean;
import com.obsavia.myf2.homepage.check.billcheck.bean.BankModel;
import com.obsavia.myf2.homepage.check.billcheck.bean.CaculateResultBean;
import com.obsavia.myf2.homepage.check.billcheck.bean.DefaultBankCardInfo;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.MaskUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

public class RefundActivity extends BaseActivity {
    @ViewInject(R.id.ensure)
    private TextView mEnsure;
    /**
     * Set when the page is set up and passed to reportPageStayDuration the first time the user
     * leaves through the bank editor or a successful repayment.
     */
    private long     startTime;

    @ViewInject(R.id.bank_text)
    private TextView         mBankText;
    @ViewInject(R.id.bank_number)
    private TextView         mNumber;
    @ViewInject(R.id.full_payout)
    private ImageView        mFullPayout;
    @ViewInject(R.id.tv_phone)
    private TextView         mPhone;
    @ViewInject(R.id.iv_bankicon)
    private ImageView        mBankIcon;
    @ViewInject(R.id.smscode)
    private EditText         mSmsCode;
    @ViewInject(R.id.top_relative)
    private RelativeLayout   mTopRelative;
    @ViewInject(R.id.repayment_des)
    private TextView         mRepaymentDes;
    @ViewInject(R.id.scrollview)
    private ScrollView       mScrollview;
    @ViewInject(R.id.edit)
    private TextView         mEdit;
    /**
     * Falls back to -1 when the extra is missing; then no mode branch runs in initListeners and
     * submitRefund keeps an empty action.
     */
    private int refundState;
    @ViewInject(R.id.tv_getcode)
    private TextView         mGetcode;



    /**
     * Filled from the intent key "contactNo"; the key is spelled differently from this field.
     */
    private String contractNo;
    /**
     * Stays null until the default-card request returns a card or SelectBankActivity returns one;
     * the ensure and get-code clicks check it first.
     */
    private DefaultBankCardInfo.DataBean bankCard;


    /**
     * Read only in mode 22. When true, the description waits for the server calculation instead of
     * using the save fee from the intent.
     */
    private boolean isquestFexibleAgain = false;
    private String flexiblePayBagSaveFee;
    private String refundInadvanceMoney;
    /**
     * Keeps the stay-duration report to one call, whichever exit path the user takes first.
     */
    private boolean isRecorded;
    //未使用的还款说明文案模板
    private String repaymentDesTemplate = "您目前正在发起合同号xxxx的提前还款操作：本次提前还款金额xxx元，其中本金xxx元，手续费xxx元本次操作灵活还款包为您节省XXX元您目前正在发起合同号xxxx的提前还款操作：本次提前还款金额xxx元，其中本金xxx元，手续费xxx元如您确认此操作，您的还款计划将变更为每月还款xxxx元，还款日为xxx日。本次操作灵活还款包为您节省XXX元";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_refund);
        ViewUtils.inject(this);
        startTime = System.currentTimeMillis();
        TCAgent.onPageStart(this, "还款页面");
        // Puts the scroll view back at the top so the header image and description show first.
        mScrollview.smoothScrollTo(0, 0);
        //eventbus注册绑定
        EventBus.getDefault().register(this);

    }

    @Override
    public void initViews() {
        contractNo = getIntent().getStringExtra("contactNo");
        refundState = getIntent().getIntExtra("refundState", -1);  //-1为异常情况
        // The total amount for this repayment, shown in the description; in mode 20 it is also
        // copied into captical and sent as repayAmount.
        refundmoneyString = getIntent().getStringExtra("refundmoney");


    }

    @Override
    public void initListeners() {
        //在这里对图片和标题进行split
        if (refundState == 20) {
            setupTitleBar("逾期还款", true);
            mTopRelative.setBackgroundResource(R.color.app_bg_color);
            mFullPayout.setImageResource(R.drawable.refund_page);
            mRepaymentDes.setVisibility(View.GONE);
            captical = refundmoneyString;

        } else if (refundState == 21) {
            setupTitleBar("部分提前结清", true);
            mFullPayout.setImageResource(R.drawable.part_inadvance);
            captical = getIntent().getStringExtra("captical");
            refundInadvanceMoney = getIntent().getStringExtra("refundInadvanceMoney");
            flexiblePayBagSaveFee = getIntent().getStringExtra("flexiblePayBagSaveFee");

            perTermAmount = getIntent().getStringExtra("perTermAmount");
            payDate = getIntent().getStringExtra("payDate");
            perFirstTermAmount = getIntent().getStringExtra("perFirstTermAmount");

            if (!TextUtils.isEmpty(flexiblePayBagSaveFee)) {
                // Exact string match on "0.00" picks the text without the savings sentence; a fee
                // such as "12.50" adds a sentence stating that amount saved.
                if (flexiblePayBagSaveFee.equals("0.00")) {
                    mRepaymentDes.setText("您目前正在发起合同号" + contractNo + "的提前还款操作：\n本次提前还款金额"
                            + refundmoneyString + "元，" + "其中本金" + captical + "元，手续费" + refundInadvanceMoney + "元" +
                            "\n如您确认此操作，您的还款计划变更后，首期还款" + perFirstTermAmount + "元，" + "还款日为每月" + payDate + "日。");
                } else {
                    mRepaymentDes.setText("您目前正在发起合同号" + contractNo + "的提前还款操作：\n本次提前还款金额" + refundmoneyString + "元，" +
                            "其中本金" + captical + "元，手续费" + refundInadvanceMoney + "元" + "\n如您确认此操作，您的还款计划变更后，" +
                            "首期还款" + perFirstTermAmount + "元，" + "还款日为每月" + payDate + "日。\n本次操作灵活还款包为您节省" + flexiblePayBagSaveFee + "元");
                }
            }
        } else if (refundState == 22) {
            setupTitleBar("全额提前结清", true);
            mFullPayout.setImageResource(R.drawable.fullinadvance);
            isquestFexibleAgain = getIntent().getBooleanExtra("isquestFexibleAgain", false);
            captical = getIntent().getStringExtra("captical");  //本金
            flexiblePayBagSaveFee = getIntent().getStringExtra("flexiblePayBagSaveFee");
            refundInadvanceMoney = getIntent().getStringExtra("refundInadvanceMoney");
            LogUtils.logWithLevel("isquestFexibleAgain", Log.ERROR, isquestFexibleAgain + "");
            LogUtils.logWithLevel("RrefundInadvanceMoney", Log.ERROR, refundInadvanceMoney + "");
            LogUtils.logWithLevel("Rrefundmoney", Log.ERROR, refundmoneyString + "");
            LogUtils.logWithLevel("Rcaptical", Log.ERROR, captical + "");
            LogUtils.logWithLevel("RflexiblePayBagSaveFee", Log.ERROR, flexiblePayBagSaveFee + "");
            LogUtils.logWithLevel("RcontactNo", Log.ERROR, contractNo + "");
            // The text is set later by calculateRepayAmount's response; until then the description
            // keeps whatever the layout holds.
            if (isquestFexibleAgain) {
                calculateRepayAmount(captical, contractNo);
            } else if (!TextUtils.isEmpty(flexiblePayBagSaveFee)) {
                if (flexiblePayBagSaveFee.equals("0.00")) {
                    mRepaymentDes.setText("您目前正在发起合同号" + contractNo + "的提前还款操作：\n本次提前还款金额" +
                            refundmoneyString + "元，" + "其中本金" + captical + "元，其他相关费用" + refundInadvanceMoney + "元" + "\n");
                } else {
                    mRepaymentDes.setText("您目前正在发起合同号" + contractNo + "的提前还款操作：\n本次提前还款金额" +
                            refundmoneyString + "元，" + "其中本金" + captical + "元，其他相关费用" + refundInadvanceMoney + "元" + "\n本次操作灵活还款包为您节省" + flexiblePayBagSaveFee + "元");
                }
            }
        }
        //划款银行卡的显示
        loadDefaultBankCard();
    }

    @Override
    public void initEvents() {
        mEdit.setOnClickListener(this);
        mEnsure.setOnClickListener(this);
        mGetcode.setOnClickListener(this);
        // Ties the ensure button to the SMS field: any non-empty text enables it and clearing the
        // field disables it again.
        addTextWatcher(mSmsCode, new TextEditListener() {
            @Override
            public void onTextEdited(String newText, EditText v) {
                if (newText.length() > 0) {
                    // 有短信码数据时，确定按钮可用
                    mEnsure.setEnabled(true);
                } else {
                    mEnsure.setEnabled(false);
                }
            }
        });
    }

    /**
     * Called by EventBus with a posted BankModel. Only the shown name, masked number, phone and
     * icon change; bankCard, which submit and SMS use, keeps its previous value.
     */
    public void onEvent(BankModel bank) {
        mBankText.setText(bank.getBankName());
        mNumber.setText(MaskUtils.maskTail(bank.getBankNumber()));
        mPhone.setText(MaskUtils.maskMiddle(bank.getBankMobile()));
        String bankCode = bank.getBankCode();
        if (!StringUtils.isBlank(bankCode)) {
            // Icons are looked up by the first four characters of the bank code, e.g. "ABCD1234"
            // uses key "ABCD"; an unknown key leaves the current icon.
            Integer bankIcon = application.bankIconMap.get(bankCode.substring(0, 4));
            if (bankIcon != null) {
                mBankIcon.setImageResource(bankIcon);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClickEvent(View v) {
        // The ensure and get-code clicks are ignored while bankCard is null, so nothing is sent
        // before a card is known.
        switch (v.getId()) {
            case R.id.ensure:
                TCAgent.onEvent(RefundActivity.this, "还款页面", "点击确定");
                if (bankCard != null) {
                    submitRefund();
                }
                break;
            case R.id.edit:
                openSelectBank();
                break;
            case R.id.tv_getcode:
                TCAgent.onEvent(RefundActivity.this, "还款页面", "点击获取验证码");
                if (bankCard != null) {
                    sendSmsCode();
                }
                break;
        }
    }

    private void submitRefund() {
        // Stays empty when refundState matches no case; the request is still built with that empty
        // url.
        String action = "";
        switch (refundState) {
            case 20:
                action = "/rest/repay/initiative/overdue";
                break;
            case 21:
                action = "/rest/repay/initiative/part";
                break;
            case 22:
                action = "/rest/repay/initiative/all";
                break;
            default:
                break;
        }

        showProgressDialog();
        // The endpoint follows refundState. repayAmount carries the principal read from the
        // intent in modes 21 and 22, and the overdue total in mode 20.
        OkHttpUtils.post().url(action)
                .addParams("contractNo", contractNo)
                .addParams("bankCardId", bankCard.bankCardId)
                .addParams("verifyCode", mSmsCode.getText().toString().trim())
                .addParams("repayAmount", captical)   //本金
                .build().execute(new JsonCallback(ActiveRefundBean.class) {
            // State 0 counts as success and leaves the screen; any other state shows the server's
            // message. A null response only closes the progress dialog.
            public void handleResponse(ActiveRefundBean response, int id) {
                dismissProgressDialog();
                super.onResponse(response, id);

                if (response != null) {
                    if (response.getState() == 0) {
                        TCAgent.onEvent(RefundActivity.this, "还款页面", "成功");
                        goToSuccess();
                    } else {
                        ToastUtils.showMessage(response.getShowMessage());
                        TCAgent.onEvent(RefundActivity.this, "还款页面", "失败");
                    }

                }
            }

            @Override
            public void onResponse(Object response, int id) {
                // The callback hands back Object, so this cast routes it to the typed handler
                // above.
                handleResponse((ActiveRefundBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                TCAgent.onEvent(RefundActivity.this, "还款页面", "失败");
            }
        });
    }

    /**
     * Sends a verification code to the mobile bound to the selected card, with the action
     * PAY_LOAN.
     */
    private void sendSmsCode() {
        showProgressDialog();
        // Disabled before the request so repeated taps cannot send twice. It is enabled again on a
        // network error, on a failed state or when the countdown ends.
        mGetcode.setEnabled(false);
        OkHttpUtils.post().url("/rest/vcode/mobile/")
                .addParams("mobile", bankCard.bankCardMobile)
                .addParams("action", "PAY_LOAN")
                .build().execute(new JsonCallback(MyBaseResponse.class) {
            public void handleResponse(MyBaseResponse response, int id) {
                dismissProgressDialog();
                super.onResponse(response, id);
                if (response != null) {
                    if (response.state == 0) {
                        ToastUtils.showMessage("验证码发送成功");
                        TCAgent.onEvent(RefundActivity.this, "还款页面", "获取验证码成功");
                        // Counts down 60 seconds in one-second ticks. The cast happens before the
                        // division, so 59000 ms gives 59 and the label reads "(59秒)重新获取"; values
                        // under 60000 always fit in an int.
                        new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                int seconds = (int) millisUntilFinished / 1000;
                                String result = String.format("(%d秒)重新获取", seconds);
                                mGetcode.setText(result);
                                mGetcode.setTextColor(getResources().getColor(R.color.item_value));
                            }

                            public void onFinish() {
                                mGetcode.setEnabled(true);
                                mGetcode.setText("点击获取");
                                mGetcode.setTextColor(getResources().getColor(R.color.getcode));
                            }
                        }.start();
                    } else {
                        mGetcode.setEnabled(true);
                        TCAgent.onEvent(RefundActivity.this, "还款页面", "获取验证码失败");
                        if (!TextUtils.isEmpty(response.showMessage)) {
                            ToastUtils.showMessage(response.showMessage);
                        }
                    }
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((MyBaseResponse) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                mGetcode.setEnabled(true);
                TCAgent.onEvent(RefundActivity.this, "还款页面", "获取验证码失败");
            }
        });
    }

    /**
     * Finishing after starting the success screen removes this screen from the back stack, so Back
     * cannot reach a submitted form.
     */
    private void goToSuccess() {
        if (!isRecorded) {
            reportPageStayDuration(RefundActivity.this, startTime, "账务还款");
            isRecorded = true;
        }
        Intent intent = new Intent(RefundActivity.this, RefundSuccessActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Opens the card picker with request code 0, which onActivityResult checks. The "isFromRefund"
     * extra marks where the picker was opened from.
     */
    private void openSelectBank() {
        TCAgent.onEvent(RefundActivity.this, "还款页面", "编辑");
        if (!isRecorded) {
            reportPageStayDuration(RefundActivity.this, startTime, "账务还款");
            isRecorded = true;
        }
        Intent intent = new Intent(RefundActivity.this, SelectBankActivity.class);
        intent.putExtra("isFromRefund", true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request 0 that carries data replaces bankCard, with the
        // serialized "bankInfo" extra; a cancelled picker keeps the old card.
        if (data != null && requestCode == 0 && resultCode == Activity.RESULT_OK) {
            bankCard = (DefaultBankCardInfo.DataBean) data.getSerializableExtra("bankInfo");
            mBankText.setText(bankCard.bankName);
            mNumber.setText(MaskUtils.maskTail(bankCard.bankCardNo));
            mPhone.setText(MaskUtils.maskMiddle(bankCard.bankCardMobile));
            if (!TextUtils.isEmpty(bankCard.bankCode)) {
                String bankCode = bankCard.bankCode.substring(0, 4);
                Integer bankIconId = application.bankIconMap.get(bankCode);
                if (bankIconId != null) {
                    mBankIcon.setImageResource(bankIconId);
                }
            }
        }
    }

    /**
     * Fetches the user's default card with a GET. The progress dialog opened here is closed in
     * both the response and error paths.
     */
    private void loadDefaultBankCard() {
        showProgressDialog();
        OkHttpUtils.get().url("/rest/bankCard/default")
                .build().execute(new JsonCallback(DefaultBankCardInfo.class) {
            public void handleResponse(DefaultBankCardInfo response, int id) {
                dismissProgressDialog();
                super.onResponse(response, id);
                if (response != null) {
                    if (response.state == 0) {
                        // Assigned even when data is null, which leaves bankCard null and keeps
                        // both action buttons inert.
                        bankCard = response.data;
                        if (response.data != null) {
                            mBankText.setText(bankCard.bankName);
                            mNumber.setText(MaskUtils.maskTail(bankCard.bankCardNo));
                            mPhone.setText(MaskUtils.maskMiddle(bankCard.bankCardMobile));
                            if (!TextUtils.isEmpty(bankCard.bankCode)) {
                                String bankCode = bankCard.bankCode.substring(0, 4);
                                Integer bankIconId = application.bankIconMap.get(bankCode);
                                if (bankIconId != null) {
                                    mBankIcon.setImageResource(bankIconId);
                                }
                            }
                        }
                    } else if (response.state == 41046) {
                        showConfirmDialog("您目前有在途的还款申请，暂不能进行此操作。", "知道了", new MessageDialog.OkListener() {
                            @Override
                            public void onOk() {
                                dismissLoadingDialog();
                            }
                        });
                    } else if (!TextUtils.isEmpty(response.showMessage)) {
                        ToastUtils.showMessage(response.showMessage);
                    }
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((DefaultBankCardInfo) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
            }
        });

    }


    /**
     * These values are set from the intent in initViews and initListeners and are then read by the
     * description builders and submitRefund.
     */
    private String refundmoneyString;
    private String captical;
    private String perFirstTermAmount;
    private String perTermAmount;
    private String payDate;
    /**
     * Asks the server to recalculate the full-settlement fees for the given principal and
     * contract. If either argument is empty, no request is made and the description stays unset.
     */
    private void calculateRepayAmount(String principalFee , String contractNumber) {
        if(!TextUtils.isEmpty(principalFee) && !TextUtils.isEmpty(contractNumber)) {
        showProgressDialog();
            OkHttpUtils.get().url("/rest/contract/repayment/amount/calculate")
                    .addParams("contractNo", contractNumber)
                    .addParams("principalFee", principalFee)
                    .build().execute(new JsonCallback(CaculateResultBean.class) {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((CaculateResultBean) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissProgressDialog();
                }

                public void handleResponse(CaculateResultBean response, int id) {
                // Closes the progress dialog before anything else, so it is dismissed whether or
                // not data came back.
                dismissProgressDialog();
                    super.onResponse(response, id);
                    if (response != null) {
                        if (response.getData() != null) {
                            // Only the save fee is replaced from the response. The total,
                            // principal and other fees shown still come from the intent, and the
                            // same "0.00" test picks the wording.
                            flexiblePayBagSaveFee = response.getData().getFlexiblePayBagSaveFee();
                            if (!TextUtils.isEmpty(flexiblePayBagSaveFee)) {
                                if (flexiblePayBagSaveFee.equals("0.00")) {
                                    mRepaymentDes.setText("您目前正在发起合同号" + contractNo + "的提前还款操作：\n本次提前还款金额" +
                                            refundmoneyString + "元，" + "其中本金" + captical + "元，其他相关费用" + refundInadvanceMoney + "元" + "\n");
                                } else {
                                    mRepaymentDes.setText("您目前正在发起合同号" + contractNo + "的提前还款操作：\n本次提前还款金额" +
                                            refundmoneyString + "元，" + "其中本金" + captical + "元，其他相关费用" + refundInadvanceMoney +
                                            "元" + "\n本次操作灵活还款包为您节省" + flexiblePayBagSaveFee + "元");
                                }
                            }
                        } else {
                            // Without data, the server's message is shown if it has one and the
                            // description is left unchanged.
                            if (!TextUtils.isEmpty(response.getShowMessage())) {
                                ToastUtils.showMessage(response.getShowMessage());
                            }
                        }
                    }
                }

            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(RefundActivity.this, "还款页面");
    }


    //eventbus解绑
    @Override
    protected void onDestroy() {
        // Unregisters so EventBus stops delivering BankModel events to this screen after it is
        // destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}

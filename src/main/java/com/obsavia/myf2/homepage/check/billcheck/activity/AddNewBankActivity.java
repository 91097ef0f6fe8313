/*
 * Collects a bank card number, the phone number tied to it and a verification code, then binds the
 * card for the user whose name and identity number come from /rest/user/info. initData sets the
 * layout and injects the annotated views, and initViews and initEvents then load data and wire
 * them up. Text watchers keep the confirm button enabled only while all four values are present.
 * Confirm checks the card with CardUtils and posts the bind, directly in the refund flow or after
 * a dialog otherwise. After a bind, the refund flow finishes; otherwise the card is made default,
 * stay time is reported once, and the screen closes.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.bean.AuthBean;
import com.obsavia.myf2.auth.bean.CodeAuthInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.check.billcheck.bean.BindBankSuccessBean;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.CardUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.MessageDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

public class AddNewBankActivity extends BaseActivity {

    @ViewInject(R.id.tv_getCode)
    TextView getCodeButton; // 获取验证码按钮

    @ViewInject(R.id.et_code)
    EditText codeEditText; // 验证码编辑框

    @ViewInject(R.id.tv_support_banks)
    TextView supportBanksText; // 支持的银行文本框

    @ViewInject(R.id.et_bank)
    EditText bankCardEditText; // 银行卡号编辑框

    @ViewInject(R.id.et_phone)
    EditText phoneEditText; // 预留手机号编辑框

    @ViewInject(R.id.x_credit)
    ImageView clearBankButton; // 清空银行编辑框按钮

    @ViewInject(R.id.tv_name)
    TextView nameTextView; // 用户姓名

    @ViewInject(R.id.iv_camera_credit)
    ImageView cameraImage; // 相机

    @ViewInject(R.id.iv_tip_phone)
    ImageView phoneTipImage; // 预留手机号提示

    @ViewInject(R.id.tv_do)
    TextView doButton; // 确定键

    @ViewInject(R.id.cardholder)
    private RelativeLayout cardholderLayout;

    private int modeDefault = 0;

    private int modeBind = 1;

    /**
     * Read from the "isFromRefund" intent extra in initViews, defaulting to false. When true,
     * confirm binds without a dialog, and a successful bind finishes the screen instead of setting
     * the default card.
     */
    private boolean isFromRefund; // 还款中心跳转

    /**
     * Request code for the scan activity; onActivityResult reads a card number only when the
     * result comes back under this same code.
     */
    private int scanRequestCode = 2;

    /**
     * Filled by loadUserInfo on a state 0 response and posted unchanged by bindBankCard.
     */
    private String identityNo; // 身份证号码

    /**
     * Set as a side effect of checkBankCard and shown in the confirm dialog text, so
     * showConfirmDialog relies on checkBankCard having run first.
     */
    private String bankName; //银行卡名称

    /**
     * Passed to the scan intent as the "ReturnAciton" extra, with resultAction as "ResultAciton".
     */
    private String returnAction = "android.intent.action.MAIN";

    private String resultAction = "";

    private String frontImageName = "front.jpeg";

    /**
     * Wall-clock millis taken in initData; setDefaultBankCard hands it to reportPageStayDuration.
     */
    private long startTime;
    /**
     * Makes the stay-duration report run at most once per instance.
     */
    private boolean statsReported;
    /**
     * Holds the timer most recently started by startCodeCountDown, so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Config snapshot from AppPreferences; its commons block supplies the H5 base URL and the
     * relative agreement paths.
     */
    private CommonConfigInfo.DataBean bankConfig;
    /**
     * Both URLs are built in loadAgreementUrls by appending a relative path to h5_base_url; they
     * stay null when no config is stored.
     */
    private String autoPayAgreementUrl;
    private String fastPayAgreementUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // The layout must be set before ViewUtils.inject, which looks up the @ViewInject ids in
        // it. initEvents dereferences every injected field, so injection has to happen before it.
        setContentView(R.layout.activity_add_newbank);
        setupTitleBar("添加银行卡", true);
        TCAgent.onPageStart(this, "添加银行卡");
        // The page-start event begun here is closed by onPageEnd in onPause.
        startTime = System.currentTimeMillis();
        com.lidroid.xutils.ViewUtils.inject(this);
    }

    @Override
    public void initViews() {
        // The request is asynchronous. The name field and identityNo stay empty until it answers,
        // and since the watchers require a non-empty name, confirm cannot be enabled before then.
        loadUserInfo();
        loadAgreementUrls();
        isFromRefund = getIntent().getBooleanExtra("isFromRefund", false);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initEvents() {
        supportBanksText.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        clearBankButton.setOnClickListener(this);
        doButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        cardholderLayout.setOnClickListener(this);
        phoneTipImage.setOnClickListener(this);
        // addInputWatchers handles button enablement. The watcher registered further down on the
        // same card field is a second, independent listener that only toggles the clear and camera
        // icons.
        addInputWatchers();
        // Caps the phone field at 11 characters; longer input or pasted text is truncated by the
        // filter.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // The camera icon shows only when the card field is unfocused and empty; leaving the field
        // with "6222" typed keeps it hidden.
        bankCardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String cardNumStr = bankCardEditText.getText().toString().trim();
                if (hasFocus) {
                    cameraImage.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(cardNumStr)) {
                        cameraImage.setVisibility(View.VISIBLE);
                    } else {
                        cameraImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        addTextWatcher(bankCardEditText, new TextEditListener() {
            @Override
            public void onTextEdited(String text, EditText editText) {
                // Any text shows the clear button. Empty text hides it but leaves the camera icon
                // as the focus listener last set it.
                if (text.length() > 0) {
                    clearBankButton.setVisibility(View.VISIBLE);
                    cameraImage.setVisibility(View.GONE);
                } else {
                    clearBankButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 添加文本变化的监听
     */
    private void addInputWatchers() {
        // All three watchers apply one rule: confirm is enabled only when card, phone, code and
        // the server-filled name are all non-empty after trimming. The name is not watched, so its
        // arrival alone does not re-evaluate the button.
        addTextWatcher(bankCardEditText, new TextEditListener() {
            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String name = nameTextView.getText().toString().trim();
                    String phone = phoneEditText.getText().toString().trim();
                    String code = codeEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                        doButton.setEnabled(true);
                    } else {
                        doButton.setEnabled(false);
                    }
                } else {
                    doButton.setEnabled(false);
                }
            }
        });

        addTextWatcher(phoneEditText, new TextEditListener() {
            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String name = nameTextView.getText().toString().trim();
                    String card = bankCardEditText.getText().toString().trim();
                    String code = codeEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(card) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
                        doButton.setEnabled(true);
                    } else {
                        doButton.setEnabled(false);
                    }
                } else {
                    doButton.setEnabled(false);
                }
            }
        });

        addTextWatcher(codeEditText, new TextEditListener() {
            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String name = nameTextView.getText().toString().trim();
                    String card = bankCardEditText.getText().toString().trim();
                    String phone = phoneEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(card) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
                        doButton.setEnabled(true);
                    } else {
                        doButton.setEnabled(false);
                    }
                } else {
                    doButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClickEvent(View v) {
        // Dispatches clicks from the seven views registered in initEvents; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.cardholder:
                showCardholderTip();
                break;
            case R.id.iv_camera_credit:
                // Opens the scanner through an implicit action; its result comes back to
                // onActivityResult under scanRequestCode.
                Intent intent = new Intent("com.obsavia.myf2.utils.wintong.ScanCamera");
                intent.putExtra("devCode", "YOUR_WINTONE_DEV_CODE");
                intent.putExtra("CopyrightInfo", "");
                intent.putExtra("ReturnAciton", returnAction);
                intent.putExtra("ResultAciton", resultAction);
                this.startActivityForResult(intent, scanRequestCode);
                break;
            case R.id.x_credit:
                // Clearing the text fires both card watchers, which hide the clear button and
                // disable confirm.
                bankCardEditText.setText("");
                break;
            case R.id.tv_support_banks:
                TCAgent.onEvent(this, "添加银行卡", "查看支持银行卡");
                Intent banksIntent = new Intent(activity, WebViewActivity.class);
                // Without commonConfig, the web view starts with only the title extra and no url.
                if (commonConfig != null)
                    banksIntent.putExtra("url", commonConfig.h5_base_url + "iden-page-bank-app.html");
                banksIntent.putExtra("title", "支持银行");
                startActivity(banksIntent);
                break;
            case R.id.iv_tip_phone:
                showPhoneTip();
                break;
            case R.id.tv_getCode:
                String bankNum = bankCardEditText.getText().toString().trim();
                String phone = this.phoneEditText.getText().toString().trim();
                String name = nameTextView.getText().toString().trim();
                // Only card and phone are checked here; requesting a code needs neither the name
                // nor the identity number.
                if (TextUtils.isEmpty(bankNum)) {
                    ToastUtils.showMessage("请输入卡号");
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showMessage("请输入预留手机号");
                    return;
                }

                AuthBean bean = new AuthBean();
                bean.bankCardNo = bankNum;
                bean.bankCardMobile = phone;
                requestVerifyCode(bean);
                break;
            case R.id.tv_do:
                // checkBankCard also stores bankName for the dialog; a false result stops the
                // click here.
                if (checkBankCard()) {
                    if (isFromRefund) {
                        bindBankCard();
                    } else {
                        // Outside the refund flow the user confirms first; mode 2 is passed
                        // straight through to showPromptDialogWithIcon.
                        showConfirmDialog(2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示预留手机号说明
     */
    private void showPhoneTip() {
        // Shows nothing until messageConfig is loaded; the dialog body is its
        // myf_bank_card_mobile_content text.
        if (messageConfig == null)
            return;

        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleText("预留手机号说明");
        dialog.setContentText(messageConfig.myf_bank_card_mobile_content);
        dialog.show();
    }

    private void showCardholderTip() {
        // Same guard as showPhoneTip, using the myf_bank_add_tip text.
        if (messageConfig == null)
            return;
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleText("持卡人说明");
        dialog.setContentText(messageConfig.myf_bank_add_tip);
        dialog.show();
    }

    /**
     * 检查银行卡信息
     */
    private boolean checkBankCard() {
        // Both CardUtils calls get the trimmed card number; the result comes only from
        // checkCardType against the "借记卡" type.
        bankName = CardUtils.recognizeCardNumber(bankCardEditText.getText().toString().trim());
        if (CardUtils.checkCardType(bankCardEditText.getText().toString().trim(), "借记卡")) {
            return true;
        }
        return false;
    }


    private void bindBankCard() {
        // Every input is re-read and trimmed at submit time, so any edits made after the code was
        // sent are what gets posted.
        String bankCardNo = bankCardEditText.getText().toString().trim();
        String bankCardMobile = phoneEditText.getText().toString().trim();
        String verifyCode = codeEditText.getText().toString().trim();
        String realName = nameTextView.getText().toString().trim();

        AuthBean bean = new AuthBean();
        bean.bankCardNo = bankCardNo;
        bean.bankCardMobile = bankCardMobile;
        bean.verifyCode = verifyCode;
        bean.identityNo = identityNo;
        bean.realName = realName;
        // The progress dialog is dismissed in both onError and bindResponse.
        showProgressDialog();
        OkHttpUtils
                .post()
                .url("/rest/bankCard/bind")
                .addParams("bankCardNo", bean.bankCardNo)
                .addParams("bankCardMobile", bean.bankCardMobile)
                .addParams("verifyCode", bean.verifyCode)
                .addParams("identityNo", bean.identityNo)
                .addParams("realName", bean.realName)
                .build()
                .execute(new JsonCallback(BindBankSuccessBean.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        // Casts to BindBankSuccessBean, the class given to JsonCallback, and hands
                        // off to bindResponse.
                        bindResponse((BindBankSuccessBean) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                    }

                    public void bindResponse(BindBankSuccessBean bean, int id) {
                        dismissProgressDialog();
                        super.onResponse(bean, id);
                        if (bean != null) {
                            // State 0 with data either finishes here in the refund flow or sends
                            // the new card id to setDefaultBankCard, which finishes after its own
                            // success. State 19000 is the already-bound case; other states show
                            // the server message if it is non-empty. A null bean only dismisses
                            // the progress dialog.
                            if (bean.getState() == 0) {
                                ToastUtils.showMessage("添加银行卡成功");
                                if (bean.getData() != null) {
                                    if (isFromRefund)
                                        finish();
                                    else
                                        setDefaultBankCard(bean.getData().getBankCardId());
                                }
                            } else if (bean.getState() == 19000) {
                                ToastUtils.showMessage("该银行卡已绑定过");
                            } else {
                                if (!TextUtils.isEmpty(bean.getShowMessage()))
                                    ToastUtils.showMessage(bean.getShowMessage());
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans leave the card field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == scanRequestCode) {
                if (data != null) {
                    // The scanner returns the number under "StringS"; spaces are removed before
                    // filling the field, e.g. "6222 0212 3456" becomes "622202123456".
                    String scanned = data.getStringExtra("StringS");
                    String s_huode_hao4 = scanned.replace(" ", "");
                    // Setting the text fires the card watchers, which show the clear button and
                    // re-evaluate confirm.
                    bankCardEditText.setText(s_huode_hao4);
                    com.wintone.bankcard.b c = new com.wintone.bankcard.b(this);
                    c.a("YOUR_WINTONE_DEV_CODE", s_huode_hao4);
                }
            }
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode(AuthBean bean) {
        // Disabled before the request. A network error re-enables it; otherwise the countdown's
        // onFinish does, after any non-null response, whether the code was sent or rejected.
        getCodeButton.setEnabled(false);
        showProgressDialog();
        OkHttpUtils
                .post()
                .url("/rest/bankCard/verifyCode")
                .addParams("bankCardNo", bean.bankCardNo)
                .addParams("bankCardMobile", bean.bankCardMobile)
                .build()
                .execute(new JsonCallback(CodeAuthInfo.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        verifyCodeResponse((CodeAuthInfo) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        getCodeButton.setEnabled(true);
                    }

                    public void verifyCodeResponse(CodeAuthInfo info, int id) {
                        dismissProgressDialog();
                        super.onResponse(info, id);
                        if (info != null) {
                            // Both branches start the countdown; they differ only in which toast
                            // is shown.
                            if (info.state == 0) {
                                ToastUtils.showMessage("验证码发送成功");
                                startCodeCountDown();
                            } else {
                                startCodeCountDown();
                                if (!TextUtils.isEmpty(info.showMessage))
                                    ToastUtils.showMessage(info.showMessage);
                            }
                        }
                    }
                });
    }

    /**
     * 开始获取验证码按钮的60秒倒计时
     */
    public void startCodeCountDown() {
        // Runs 60 s with a 1 s tick. Each call builds a new timer and stores it in countDownTimer.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, and integer division floors: 59990 ms gives
                // 59, so the label reads "(59秒)重新获取".
                int remainTime = (int) millisUntilFinished / 1000;
                getCodeButton.setText(String.format("(%d秒)重新获取", remainTime));
                getCodeButton.setTextColor(getResources().getColor(R.color.item_value));
            }

            public void onFinish() {
                // Restores the enabled state, the original label and the orange colour that onTick
                // replaced.
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(getResources().getColor(R.color.orange_ff8212));
            }
        };
        countDownTimer.start();
    }

    /**
     * 获取用户姓名和身份证号
     */
    protected void loadUserInfo() {
        // Failures are ignored silently; the name then stays empty, and confirm stays disabled.
        OkHttpUtils.get().url("/rest/user/info").build().execute(new JsonCallback(UserInfo.class) {
            @Override
            public void onResponse(Object response, int id) {
                userInfoResponse((UserInfo) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void userInfoResponse(UserInfo info, int id) {
                super.onResponse(info, id);
                if (info != null) {
                    // Only state 0 fills the name and identityNo; other states just show the
                    // server message when there is one.
                    if (info.state == 0) {
                        nameTextView.setText(info.data.name);
                        identityNo = info.data.identityNo;
                    } else if (!TextUtils.isEmpty(info.showMessage)) {
                        ToastUtils.showMessage(info.showMessage);
                    }
                }
            }
        });
    }

    /**
     * 显示还款确认框
     */
    private void showConfirmDialog(int mode) {
        // Shows the last four characters of the untrimmed field: for "6222021234567890",
        // substring(12, 16) gives "7890". bankName comes from the earlier checkBankCard call.
        showPromptDialogWithIcon(String.format("确认将自动还款银行卡更换为尾号%s的%s(开户行)银行卡",bankCardEditText.getText().toString().substring(bankCardEditText.getText().toString().length() - 4,bankCardEditText.getText().toString().length()),bankName), "确定", "取消", mode, bankCardEditText.getText().toString(), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog dialog) {
                // Confirming runs the same bind the refund flow calls directly.
                bindBankCard();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }

        });
    }

    /**
     * 设置默认银行卡
     */
    protected void setDefaultBankCard(String bankCardId) {
        // Reached only after a successful bind outside the refund flow, with the card id from the
        // bind response.
        showProgressDialog();
        OkHttpUtils
                .post()
                .url("/rest/bankCard/default")
                .addParams("bankCardId", bankCardId)
                .build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        defaultCardResponse((MyBaseResponse) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                    }

                    public void defaultCardResponse(MyBaseResponse response, int id) {
                        dismissProgressDialog();
                        super.onResponse(response, id);
                        if (response != null) {
                            if (response.state == 0) {
                                ToastUtils.showMessage("修改默认扣款银行卡成功");
                                // On success, reports the time since startTime once, then
                                // finishes. On a non-zero state the screen stays open and shows
                                // the server message.
                                if (!statsReported) {
                                    reportPageStayDuration(AddNewBankActivity.this, startTime, "添加银行卡");
                                    statsReported = true;
                                }
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(response.showMessage))
                                    ToastUtils.showMessage(response.showMessage);
                            }
                        }
                    }
                });
    }

    /**
     * 从配置加载协议URL
     */
    private void loadAgreementUrls() {
        if (AppPreferences.getInstance().getCommonConfig() != null) {
            // Nothing is assigned when no config is stored, leaving both agreement URLs null.
            bankConfig = AppPreferences.getInstance().getCommonConfig();
            if (bankConfig != null) {
                String h5BaseUrl = bankConfig.commons.h5_base_url;
                autoPayAgreementUrl = h5BaseUrl + bankConfig.commons.agreement_auto_pay_url;
                fastPayAgreementUrl = h5BaseUrl + bankConfig.commons.agreement_fast_pay_url;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page event begun in initData.
        TCAgent.onPageEnd(this, "添加银行卡");
    }

    @Override
    protected void onDestroy() {
        // Stops a countdown still running when the screen goes, e.g. after a card is bound.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}

/*
 * Runs the identity check screen: it collects a name, ID card number, debit card number, the phone
 * number held by the bank and an SMS code, then posts them as one AuthBean to the identity bind
 * endpoint. The init hooks set the layout, inject the views and create the shared authInfo, and
 * they wire the listeners. onClickEvent then sends each tap to the matching action. Card details
 * reach authInfo from the card field's focus handler, from a card scan in onActivityResult or from
 * submitIdentity. A successful bind starts refreshes of user info and auth state, reports the time
 * spent on the page and closes the screen.
 */
package com.obsavia.myf2.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.bean.AuthBean;
import com.obsavia.myf2.auth.bean.CodeAuthInfo;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.ValidationUtils;
import com.obsavia.myf2.utils.ocr.OcrConfig;
import com.obsavia.myf2.widget.dialog.MessageDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.megvii.demo2.IDCardScanActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证
 */

public class AuthActivity extends BaseActivity {
    @ViewInject(R.id.tv_getCode)
    TextView getCodeButton;
    @ViewInject(R.id.checkbox)
    CheckBox agreeCheckBox;
    @ViewInject(R.id.et_code)
    EditText codeEdit;//验证码
    @ViewInject(R.id.et_bank)
    EditText bankCardEdit;
    @ViewInject(R.id.et_phone)
    EditText phoneEdit;//预留收机号
    @ViewInject(R.id.et_IDCard)
    EditText idCardEdit;
    @ViewInject(R.id.iv_camera_idcard)
    ImageView idCardCameraIcon;
    @ViewInject(R.id.x_credit)
    ImageView clearBankCardIcon;
    @ViewInject(R.id.x_idcard)
    ImageView clearIdCardIcon;
    @ViewInject(R.id.et_name)
    EditText nameEdit;
    @ViewInject(R.id.iv_camera_credit)
    ImageView bankCardCameraIcon;
    @ViewInject(R.id.iv_phone_des)
    ImageView phoneDescIcon;
    @ViewInject(R.id.tv_do)
    TextView submitButton;
    @ViewInject(R.id.tv_agreement)
    TextView agreementText;
    /**
     * Decoded front image of the ID card from the latest scan; onActivityResult saves it to the
     * cache before the OCR upload.
     */
    private Bitmap idCardBitmap;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares them with the
     * returned code to tell an ID card scan (0) from a bank card scan (2).
     */
    private int idCardRequestCode = 0;
    private int defaultRequestCode = 1;
    private int bankCardRequestCode = 2;

    /**
     * Boxed result of AppPreferences.isInitIDCardPlus(), read again on every tap of the ID card
     * camera icon and unboxed in the if that decides whether the scanner opens.
     */
    private Boolean cameraAuthorized;
    /**
     * Time in milliseconds when initData ran; a successful bind passes it to
     * reportPageStayDuration.
     */
    private long startTime;
    /**
     * Set after the stay time is reported, so a second successful bind on the same instance does
     * not report it again.
     */
    private boolean stayReported;
    /**
     * Request body for the bind call. It is filled in pieces: card fields from the focus handler
     * or a scan, and the rest when the form is submitted. Its bankCardNo is always stored without
     * spaces.
     */
    private AuthBean authInfo;
    /**
     * Sent to the card scanner as the "ReturnAciton" extra, with resultAction as "ResultAciton";
     * these extra keys are spelled as shown.
     */
    private String returnAction = "android.intent.action.MAIN";
    private String resultAction = "";
    /**
     * Appended to TempDirs.imagePath to build frontImagePath.
     */
    private String frontImageName = "front.JPEG";
    /**
     * Set in onActivityResult before uploadIdCardForOcr runs; the OCR upload reads the file at this
     * path.
     */
    private String frontImagePath;//身份证正面照片路径

    @Override
    public void initData() {
        // The layout must be set before ViewUtils.inject, because injection resolves each
        // @ViewInject id against the views of that layout.
        setContentView(R.layout.activity_auth);
        // Page tracking starts here and ends in onPause, so the two calls bracket the time the
        // page is shown.
        setupTitleBar("身份认证", false);
        ViewUtils.inject(this);
        TCAgent.onPageStart(this, "身份认证");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {
        // A new, empty bean per screen, so card details from an earlier visit are never reused.
        authInfo = new AuthBean();

    }

    @Override
    public void initListeners() {
        // Opens the supported bank list: the H5 page built from commonConfig.h5_base_url when a
        // config is present, otherwise SupportBanksActivity. Both get the same title extra.
        findViewById(R.id.tv_support_banks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without commonConfig there is no H5 page, so the native bank list is opened.
                Intent intent = new Intent(activity, commonConfig != null ? WebViewActivity.class : SupportBanksActivity.class);
                if (commonConfig != null) {
                    intent.putExtra("url", commonConfig.h5_base_url + "iden-page-bank-app.html");
                }
                TCAgent.onEvent(AuthActivity.this, "身份认证", "查看支持的银行");
                intent.putExtra("title", "支持银行");
                startActivity(intent);
            }
        });

        // These views share the activity as their click listener, so taps on them arrive in
        // onClickEvent.
        idCardCameraIcon.setOnClickListener(this);
        bankCardCameraIcon.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }


    @Override
    public void initEvents() {
        // The HTML shows the agreement name underlined in black between grey book-title marks;
        // tapping it opens the agreement page through onClickEvent.
        String agreement = "<font color='#333333'>《</font><u><font color='black'>快捷支付服务协议</font></u><font color='#333333'>》</font>";
        agreementText.setText(Html.fromHtml(agreement));
        clearBankCardIcon.setOnClickListener(this);
        clearIdCardIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        phoneDescIcon.setOnClickListener(this);
        // These watchers keep the submit button in step with the form; see addSubmitWatchers.
        addSubmitWatchers();
        //限制手机号码只能输入11位
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        bankCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Spaces are removed so a number typed in groups, for example "6222 0211 2345", is
                // handled as "622202112345".
                String bankCardNo = bankCardEdit.getText().toString().trim().replace(" ", "");
                // On focus the camera icon hides only if a number is already there. On blur it
                // shows again only when the field is empty.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(bankCardNo)) {
                        bankCardCameraIcon.setVisibility(View.GONE);
                    }

                } else {
                    if (TextUtils.isEmpty(bankCardNo)) {
                        bankCardCameraIcon.setVisibility(View.VISIBLE);
                    } else {
                        bankCardCameraIcon.setVisibility(View.GONE);
                        // The number must pass ValidationUtils first. Then every entry of the
                        // returned array must be non-empty, and entry 3 must equal "借记卡" (debit
                        // card). Only then are the five card fields copied into authInfo. On any
                        // failure a toast is shown and authInfo keeps its earlier card data.
                        if (ValidationUtils.isValidBankCardNo(bankCardNo)) {
                            com.wintone.bankcard.b biz = new com.wintone.bankcard.b(AuthActivity.this);
                            String[] cardInfo = biz.a("YOUR_DEV_CODE", bankCardNo);
                            for (String aCardInfo : cardInfo) {
                                if (TextUtils.isEmpty(aCardInfo)) {
                                    ToastUtils.showMessage("请输入正确的借记卡号");
                                    return;
                                }
                            }
                            // Entries 0 to 3 go to bankName, cardName, bankCode and cardType in
                            // that order, and the same mapping is used in submitIdentity and
                            // onActivityResult.
                            if (!"借记卡".equals(cardInfo[3])) {
                                ToastUtils.showMessage("请输入正确的借记卡号");
                                return;
                            }
                            authInfo.bankCardNo = bankCardNo;
                            authInfo.bankCode = cardInfo[2];
                            authInfo.bankName = cardInfo[0];
                            authInfo.cardName = cardInfo[1];
                            authInfo.cardType = cardInfo[3];
                        } else {
                            ToastUtils.showMessage("银行卡号不合法");
                        }

                    }
                }
            }
        });

        idCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the camera icon changes here; no number check runs when the ID field loses
                // focus.
                String idCardNumber = idCardEdit.getText().toString().trim();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(idCardNumber)) {
                        idCardCameraIcon.setVisibility(View.GONE);
                    }

                } else {
                    if (TextUtils.isEmpty(idCardNumber)) {
                        idCardCameraIcon.setVisibility(View.VISIBLE);
                    } else {
                        idCardCameraIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        // This watcher and the one in addSubmitWatchers both run on idCardEdit; this one only
        // toggles the clear and camera icons.
        addTextWatcher(idCardEdit, new TextEditListener() {

            @Override
            public void onTextEdited(String text, EditText editText) {
                // The clear icon appears as soon as any character is present. The camera icon is
                // hidden while typing but comes back only through the focus handler or the clear
                // button.
                if (text.length() > 0) {
                    clearIdCardIcon.setVisibility(View.VISIBLE);
                    idCardCameraIcon.setVisibility(View.GONE);
                } else {
                    clearIdCardIcon.setVisibility(View.GONE);
                }
            }
        });

        addTextWatcher(bankCardEdit, new TextEditListener() {

            @Override
            public void onTextEdited(String text, EditText editText) {
                // Same icon handling as for the ID card field, using the bank card clear and
                // camera icons.
                if (text.length() > 0) {
                    clearBankCardIcon.setVisibility(View.VISIBLE);
                    bankCardCameraIcon.setVisibility(View.GONE);
                } else {
                    clearBankCardIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One watcher per field, plus the checkbox listener. Together they keep one rule: submit is
     * enabled only when all five fields are non-empty after trimming and the agreement box is
     * checked. Each watcher tests its own text by raw length and the other four after trim. For
     * example, typing "1" into the code field while the name is only spaces leaves submit
     * disabled.
     */
    private void addSubmitWatchers() {
        addTextWatcher(nameEdit, new TextEditListener() {
            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String idCard = idCardEdit.getText().toString().trim();
                    String bankCard = bankCardEdit.getText().toString().trim();
                    String phone = phoneEdit.getText().toString().trim();
                    String code = codeEdit.getText().toString().trim();

                    // The checkbox is read here as well, so unchecking it after the fields are
                    // filled still blocks submit once any field changes.
                    if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(bankCard) && !TextUtils.isEmpty(phone)
                            && !TextUtils.isEmpty(code) && agreeCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }

            }
        });

        // This is the second watcher on idCardEdit, so a text change also runs the icon watcher
        // added in initEvents.
        addTextWatcher(idCardEdit, new TextEditListener() {

            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String name = nameEdit.getText().toString().trim();
                    String bankCard = bankCardEdit.getText().toString().trim();
                    String phone = phoneEdit.getText().toString().trim();
                    String code = codeEdit.getText().toString().trim();

                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(bankCard) && !TextUtils.isEmpty(phone)
                            && !TextUtils.isEmpty(code) && agreeCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // The card number is trimmed but keeps inner spaces here; only emptiness matters for
        // enabling submit.
        addTextWatcher(bankCardEdit, new TextEditListener() {

            @Override
            public void onTextEdited(String text, EditText editText) {

                if (text.length() > 0) {
                    String name = nameEdit.getText().toString().trim();
                    String idCard = idCardEdit.getText().toString().trim();
                    String phone = phoneEdit.getText().toString().trim();
                    String code = codeEdit.getText().toString().trim();

                    if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)
                            && !TextUtils.isEmpty(code) && agreeCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        addTextWatcher(phoneEdit, new TextEditListener() {

            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String name = nameEdit.getText().toString().trim();
                    String idCard = idCardEdit.getText().toString().trim();
                    String bank = bankCardEdit.getText().toString().trim();
                    String code = codeEdit.getText().toString().trim();

                    if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(bank) && !TextUtils.isEmpty(name)
                            && !TextUtils.isEmpty(code) && agreeCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }

            }
        });

        addTextWatcher(codeEdit, new TextEditListener() {

            @Override
            public void onTextEdited(String text, EditText editText) {
                if (text.length() > 0) {
                    String name = nameEdit.getText().toString().trim();
                    String idCard = idCardEdit.getText().toString().trim();
                    String bank = bankCardEdit.getText().toString().trim();
                    String phone = phoneEdit.getText().toString().trim();

                    if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(bank) && !TextUtils.isEmpty(phone)
                            && !TextUtils.isEmpty(name) && agreeCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // Checking the box re-runs the full five-field test. Unchecking disables submit at once,
        // without looking at the fields.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {

                    String name = nameEdit.getText().toString().trim();
                    String idCard = idCardEdit.getText().toString().trim();
                    String bank = bankCardEdit.getText().toString().trim();
                    String phone = phoneEdit.getText().toString().trim();
                    String code = codeEdit.getText().toString().trim();

                    // isChecked() is true in this branch, so the test depends only on the five
                    // fields.
                    if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(bank) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)
                            && !TextUtils.isEmpty(name) && agreeCheckBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClickEvent(View v) {

        // Every click wired to the activity arrives here; ids with no case are ignored.
        switch (v.getId()) {

            case R.id.iv_camera_credit:
                // Starts the card scanner through an implicit action. The result comes back to
                // onActivityResult under bankCardRequestCode, with the number in the "StringS"
                // extra.
                Intent scanBankIntent = new Intent("com.obsavia.myf2.utils.wintong.ScanCamera");
                scanBankIntent.putExtra("devCode", "YOUR_DEV_CODE");
                scanBankIntent.putExtra("CopyrightInfo", "");
                scanBankIntent.putExtra("ReturnAciton", returnAction);
                scanBankIntent.putExtra("ResultAciton", resultAction);
                startActivityForResult(scanBankIntent, bankCardRequestCode);
                break;

            case R.id.x_credit:
                // Clearing the text fires the bank card watchers, which hide the clear icon and
                // disable submit. The camera icon is shown here because the empty-text watcher
                // branch does not show it.
                bankCardEdit.setText("");
                bankCardCameraIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_getCode:

                String name = nameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                // Only the card number loses its inner spaces; name, ID and phone are sent
                // trimmed.
                String bank = bankCardEdit.getText().toString().trim().replace(" ", "");
                // Fields are checked in screen order and only the first empty one is reported. The
                // SMS code is not needed at this step.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showMessage("请输入姓名");
                } else if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showMessage("请输入身份证号");
                } else if (TextUtils.isEmpty(bank)) {
                    ToastUtils.showMessage("请输入借记卡号");
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showMessage("请输入预留手机号");
                } else {
                    // A separate bean holds only the four fields needed for the SMS request, so
                    // authInfo is not changed by asking for a code.
                    AuthBean authBean = new AuthBean();
                    authBean.realName = name;
                    authBean.bankCardMobile = phone;
                    authBean.identityNo = idCard;
                    authBean.bankCardNo = bank;
                    TCAgent.onEvent(AuthActivity.this, "身份认证", "获取短信验证码");
                    requestVerifyCode(authBean);
                }

                break;
            case R.id.tv_do:
                TCAgent.onEvent(AuthActivity.this, "身份认证", "四要素认证");
                submitIdentity();
                break;

            case R.id.iv_camera_idcard:
                // Side 0 is passed to the scanner. The scan starts only when the stored ID card
                // setup flag is true; otherwise a toast reports the failure and nothing is
                // launched.
                Intent scanIdIntent = new Intent(this, IDCardScanActivity.class);
                scanIdIntent.putExtra("side", 0);
                cameraAuthorized = AppPreferences.getInstance().isInitIDCardPlus();
                if (cameraAuthorized) {
                    startActivityForResult(scanIdIntent, idCardRequestCode);
                } else {
                    Log.e("===========IDCard 授权失败", "" + cameraAuthorized);
                    ToastUtils.showMessage("IDCard 授权失败");
                }
                break;
            case R.id.x_idcard:
                // Clears the ID field and shows the camera icon again, as for the bank card.
                idCardEdit.setText("");
                idCardCameraIcon.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_phone_des:
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle("预留手机号说明");
                dialog.setMessage("预留手机号码是办理该银行卡时所填写的手机号码。\n\n没有预留，手机号码忘记或者已停用，请联系银行客服更新处理。");
                dialog.show();
                break;
            case R.id.tv_agreement:
                TCAgent.onEvent(AuthActivity.this, "身份认证", "查看快捷支付协议");
                Intent agreementIntent = new Intent(activity, WebViewActivity.class);
                // The intent type "agreement" and a relative URL are passed to WebViewActivity,
                // unlike the support banks page, which gets a full H5 URL.
                agreementIntent.setType("agreement");
                agreementIntent.putExtra("url", "/showQuickPayProtocol");
                agreementIntent.putExtra("title", "快捷支付服务协议");
                startActivity(agreementIntent);
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submitIdentity() {
        // The length limit counts the untrimmed text. For example, a 41-character name stops the
        // submit and disables the button. Typing in any field runs the watchers again, which can
        // turn it back on.
        if (!StringUtils.isBlank(nameEdit.getText().toString())) {
            if (nameEdit.getText().toString().length() > 40) {
                ToastUtils.showMessage("您输入的姓名超过字数限制");
                submitButton.setEnabled(false);
                return;
            }
        }
        // Every early return after this point must dismiss the progress dialog shown here.
        showProgressDialog();
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String bankCardNo = bankCardEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        authInfo.realName = name;
        authInfo.bankCardMobile = phone;
        authInfo.identityNo = idCard;
        authInfo.verifyCode = code;
        // Stored bank details from the focus handler or a scan are kept while they are for the
        // card in the field. Another card number there is looked up, and only a known debit card
        // is sent, as in the focus handler.
        bankCardNo = bankCardNo.replace(" ", "");
        // authInfo.bankCardNo has no spaces, so comparing it with the stripped field avoids a
        // repeat check when the field shows the same number in groups.
        if (!bankCardNo.equals(authInfo.bankCardNo)) {
            com.wintone.bankcard.b biz = new com.wintone.bankcard.b(AuthActivity.this);
            String[] bankCard = biz.a("YOUR_DEV_CODE", bankCardNo);
            if (TextUtils.isEmpty(bankCard[0]) || TextUtils.isEmpty(bankCard[1])
                    || TextUtils.isEmpty(bankCard[2]) || !"借记卡".equals(bankCard[3])) {
                dismissProgressDialog();
                ToastUtils.showMessage("请输入正确的借记卡号");
                return;
            }
            authInfo.bankCardNo = bankCardNo;
            authInfo.bankCode = bankCard[2];
            authInfo.bankName = bankCard[0];
            authInfo.cardName = bankCard[1];
            authInfo.cardType = bankCard[3];
        }

        // authInfo is sent as JSON. The response is parsed as MyBaseResponse, and its state field
        // decides the outcome.
        OkHttpUtils
                .post()
                .mediaType("application/json")
                .jsonStr(GsonUtils.toJson(authInfo))
                .url("/rest/identityCertify/bind")
                .build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object object, int id) {
                        handleIdentityResponse((MyBaseResponse) object, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        dismissProgressDialog();
                        TCAgent.onEvent(AuthActivity.this, "身份认证", "四要素认证失败");
                    }

                    public void handleIdentityResponse(MyBaseResponse response, int id) {
                        dismissProgressDialog();
                        if (response != null) {
                            // State 0 means the bind succeeded. 19000 means this card was already
                            // bound. Any other state shows the server's showMessage when one is
                            // present.
                            if (response.state == 0) {
                                TCAgent.onEvent(AuthActivity.this, "身份认证", "四要素认证成功");

                                ToastUtils.showMessage("四要素认证成功");


                                // 保存认证状态
                                loadUserInfo();
                                loadAuthState();
                                // BetweenActivity is opened unless the data center's base URL
                                // equals one fixed test address; the screen closes either way.
                                if (!"http://test.example/app".equals(dataCenter.getBaseUrl())) {
                                    startActivity(new Intent(activity, BetweenActivity.class));
                                }
                                if (!stayReported) {
                                    // 未上报则上报页面停留时间，并打上标志位
                                    AuthActivity.this.reportPageStayDuration(AuthActivity.this, startTime, "身份认证");
                                    stayReported = true;
                                }
                                finish();
                            } else if (response.state == 19000) {
                                ToastUtils.showMessage("该银行卡已鉴权过");
                                TCAgent.onEvent(AuthActivity.this, "四要素认证该银行卡已鉴权过");
                            } else {
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    TCAgent.onEvent(AuthActivity.this, "四要素认证失败");
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled scan leaves the fields and authInfo as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            // The path is set on every successful result, including bank card scans, and
            // uploadIdCardForOcr later reads the file there.
            frontImagePath = TempDirs.imagePath + frontImageName;

            if (requestCode == idCardRequestCode) {
                // The scanner returns the card image as JPEG or similar bytes under "idcardImg"
                // and a face crop under "portraitImg"; both are decoded and saved to the cache.
                final byte[] idcardImg = data.getByteArrayExtra("idcardImg");

                if (idcardImg == null) {
                    ToastUtils.showMessage("扫描身份证失败，请重试");
                } else {

                    idCardBitmap = BitmapFactory.decodeByteArray(idcardImg, 0,
                            idcardImg.length);

                    if (requestCode == idCardRequestCode) {
                        // The front image must be saved before uploadIdCardForOcr, which uploads the
                        // file at frontImagePath.
                        FileUtils.saveJpegToCache(idCardBitmap, "front");
                        byte[] portraitImg = data.getByteArrayExtra("portraitImg");
                        Bitmap portraitBmp = BitmapFactory.decodeByteArray(portraitImg, 0, portraitImg.length);
                        FileUtils.saveJpegToCache(portraitBmp, "liceperimg");
                    }
                    // Runs only when card bytes were returned. Its response fills the ID number
                    // and name fields.
                    uploadIdCardForOcr();
                }
            } else if (requestCode == bankCardRequestCode) {
                //StringS为银行卡号字段
                Log.e("data", data + "");
                if (data != null) {
                    String bank_cardS = data.getStringExtra("StringS");
                    //截取StringS字段的到卡号
                    if (bank_cardS != null) {
                        // The field shows the number as scanned, and authInfo keeps it without
                        // spaces. Setting the text fires the bank card watchers.
                        bankCardEdit.setText(bank_cardS);
                        bank_cardS = bank_cardS.replace(" ", "");
                        com.wintone.bankcard.b biz = new com.wintone.bankcard.b(AuthActivity.this);
                        // Unlike the focus handler, this path copies the array entries without
                        // checking for empty values or the debit type. Since authInfo.bankCardNo
                        // then matches the field, submitIdentity does not check the number again.
                        String[] bankCard = biz.a("YOUR_DEV_CODE", bank_cardS);
                        authInfo.bankCardNo = bank_cardS;
                        authInfo.bankCode = bankCard[2];
                        authInfo.bankName = bankCard[0];
                        authInfo.cardName = bankCard[1];
                        authInfo.cardType = bankCard[3];

                    }
                }
            }

        }

    }

    /**
     * 上传身份证正面照片进行OCR识别，回填身份证号和姓名
     */

    public void uploadIdCardForOcr() {

        showProgressDialog();
        // A multipart POST to the OCR URL carries the saved front image as the "image" part, plus
        // the key, the secret and legality "1" as form fields.
        String postUrl = OcrConfig.getOcrUrl();

        LogUtils.logMessage("身份证OCR识别的URL:" + postUrl);

        Map<String, String> params = new HashMap<>();
        params.put("api_key", OcrConfig.apiKey);
        params.put("api_secret", OcrConfig.apiSecret);
        params.put("legality", "1");

        LogUtils.logMessage("OCR识别的文件路径：" + frontImagePath);
        OkHttpUtils.post()
                .addFile("image", "front.jpeg",
                        new File(frontImagePath))
                .alertDialog(activity)
                .url(postUrl)
                .params(params)
                .build()
                .execute(new com.obsavia.myf2.framework.network.callback.StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            // getString throws when a key is missing. So if "legality",
                            // "id_card_number" or "name" is absent, the catch is reached and the
                            // fields are not updated after that point.
                            json.getString("legality");

                            idCardCameraIcon.setVisibility(View.GONE);
                            // Setting these fields fires their watchers, which can enable submit
                            // when the rest of the form is complete.
                            idCardEdit.setText(json.getString("id_card_number"));
                            nameEdit.setText(json.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.logWithLevel("啥异常", Log.ERROR, e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        LogUtils.logWithLevel("出错啦", Log.ERROR, e.getMessage());
                        dismissProgressDialog();
                    }

                });

    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(AuthBean bean) {
        showProgressDialog();
        // The button stays disabled for the whole request. A network error enables it again; any
        // non-null response starts the 60-second countdown instead.
        getCodeButton.setEnabled(false);
        OkHttpUtils
                .post()
                .mediaType("application/json")
                .jsonStr(GsonUtils.toJson(bean))
                .url("/rest/identityCertify/verifyCode")
                .build()
                .execute(new JsonCallback(CodeAuthInfo.class) {
                    @Override
                    public void onResponse(Object object, int id) {
                        handleCodeResponse((CodeAuthInfo) object, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        TCAgent.onEvent(AuthActivity.this, "身份认证", "获取短信验证码失败");
                        getCodeButton.setEnabled(true);
                    }

                    public void handleCodeResponse(CodeAuthInfo response, int id) {
                        dismissProgressDialog();
                        if (response != null) {
                            if (response.state == 0) {
                                ToastUtils.showMessage("验证码发送成功");
                                TCAgent.onEvent(AuthActivity.this, "身份认证", "获取短信验证码成功");
                                // The countdown starts on both success and failure, so a refused
                                // request also makes the user wait before asking again.
                                startCountDown();
                            } else {
                                TCAgent.onEvent(AuthActivity.this, "身份认证", "获取短信验证码失败");
                                startCountDown();
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    private void startCountDown() {
        // Runs for 60 s with a tick every second. Each call makes a new timer that is not kept, so
        // the button is enabled again only by onFinish.
        CountDownTimer timer = new CountDownTimer(60000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The long is cast to int before dividing. For example, 59000 ms gives 59 and the
                // label "(59秒)重新获取"; whole seconds are dropped, so 58999 ms shows 58.
                int count = (int) millisUntilFinished / 1000;
                getCodeButton.setText(String.format("(%d秒)重新获取", count));
                getCodeButton.setTextColor(getResources().getColor(R.color.item_value));

            }

            @Override
            public void onFinish() {
                // Enables the button again and puts back its original label and colour.
                getCodeButton.setEnabled(true);
                getCodeButton.setText("点击获取");
                getCodeButton.setTextColor(getResources().getColor(R.color.getcode));
            }
        };
        timer.start();
    }

    /**
     * Refreshes the stored user info after a successful bind; network errors are ignored.
     */
    protected void loadUserInfo() {
        OkHttpUtils
                .get()
                .url("/rest/user/info")
                .build()
                .execute(new JsonCallback(UserInfo.class) {
                    @Override
                    public void onResponse(Object object, int id) {
                        handleUserInfo((UserInfo) object, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void handleUserInfo(UserInfo response, int id) {
                        // On state 0 the returned user data goes to dataCenter; otherwise any
                        // non-empty showMessage is toasted.
                        if (response != null) {
                            ToastUtils.showMessage(response.showMessage);
                            if (response.state == 0) {
                                dataCenter.setUserInfo(response.data);
                            } else {
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches whether the user is verified and stores the result in dataCenter when state is 0. It
     * also dismisses the progress dialog left open by a successful bind, in both callbacks.
     */
    public void loadAuthState() {
        OkHttpUtils
                .get()
                .url("/rest/user/valid")
                .build()
                .execute(new JsonCallback(IsAuthedInfo.class) {
                    @Override
                    public void onResponse(Object object, int id) {
                        handleAuthedResponse((IsAuthedInfo) object, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                    }

                    public void handleAuthedResponse(IsAuthedInfo response, int id) {
                        dismissProgressDialog();
                        if (response != null) {
                            if (response.state == 0) {
                                // 设置完成认证状态
                                dataCenter.setAuthed(response.data);
                                TCAgent.onEvent(AuthActivity.this, "四要素认证该用户已经进行过了身份认证");
                            } else {
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                    TCAgent.onEvent(AuthActivity.this, "四要素认证该用户没有进行过身份认证");
                                }
                            }
                        }

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page tracking that initData started with the same page name.
        TCAgent.onPageEnd(this, "身份认证");
    }
}

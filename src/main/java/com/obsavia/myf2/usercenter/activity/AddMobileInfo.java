/*
 * Collects the phone's carrier service password for a loan application and submits it, with an SMS
 * code step and an in-app password reset step. loadMobileType fills the phone number and reset
 * method from the server. The submit button and the code link call submitMobilePassword or
 * requestResetCode, and their callbacks switch which layouts are visible. The current step is held
 * only in view visibility and the submit button's text, which handleBack reads to decide whether
 * to step back or close. serverState and resendFlag, set by the submit callback and the countdown,
 * decide what the code link does and which repeat value is sent.
 */
package com.obsavia.myf2.usercenter.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.usercenter.response.MobilePwdResponse;
import com.obsavia.myf2.usercenter.response.MobileTypeResponse;
import com.obsavia.myf2.usercenter.response.MobileVerCodeResponse;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddMobileInfo extends BaseActivity {

    /**
     * Phone number shown on screen. It starts from the "mobile" intent extra and is replaced by
     * the server's value when loadMobileType gets data.
     */
    private String mobile;
    /**
     * Sent as the repeat parameter by the submit button. It stays "" until the first countdown
     * finishes and is "1" from then on.
     */
    private String resendFlag = "";
    /**
     * When not blank, the forget-password link opens the in-app reset step instead of the carrier
     * hotline dialog. It comes from the "restPwdMethod" extra and is overwritten by the server's
     * reset_pwd_method.
     */
    private String resetPwdMethod;
    private String loanApplySerialNo;
    private CountDownTimer countDownTimer;
    /**
     * Set only when a submit returns state 39001. From then on the code link resends the service
     * password instead of requesting a reset SMS.
     */
    private int serverState;
    @ViewInject(R.id.iv_user)
    ImageView userAvatar;

    @ViewInject(R.id.ll_servePassword)
    LinearLayout servePasswordLayout;

    @ViewInject(R.id.ll_mobilenum)
    LinearLayout mobileNumLayout;

    @ViewInject(R.id.ll_newPassword)
    LinearLayout newPasswordLayout;

    @ViewInject(R.id.ll_addinfo_verCode)
    LinearLayout verCodeLayout;

    @ViewInject(R.id.et_addinfo_smscode)
    EditText smsCodeEdit;

    @ViewInject(R.id.et_addinfo_servePsd)
    EditText servePasswordEdit;

    @ViewInject(R.id.tv_addinfo_smscode)
    TextView smsCodeText;

    @ViewInject(R.id.tv_addinfo_forgetPsd)
    TextView forgetPasswordText;

    @ViewInject(R.id.tv_addinfo_newPsd)
    EditText newPasswordEdit;

    @ViewInject(R.id.tv_addinfo_mobileNum)
    TextView mobileNumText;

    @ViewInject(R.id.bt_addinfo_subOrReg)
    Button submitButton;

    @ViewInject(R.id.servePassword_line)
    LinearLayout servePasswordLine;

    @ViewInject(R.id.tv_title_content)
    TextView titleText;

    @ViewInject(R.id.iv_back)
    ImageView backButton;


    @Override
    public void initData() {
        setContentView(R.layout.activity_mobileinfo);
        ViewUtils.inject(this);
        titleText.setText("补充资料");
        // The serial number from the intent keys every request on this screen, so it is read
        // before loadMobileType is started.
        loanApplySerialNo = getIntent().getStringExtra("loanApplySerialNo");

        loadMobileType(loanApplySerialNo);
    }

    @Override
    public void initViews() {
        mobile = getIntent().getStringExtra("mobile");
        resetPwdMethod = getIntent().getStringExtra("restPwdMethod");
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        servePasswordLine.setVisibility(View.GONE);
        // Shows the intent's number until loadMobileType's callback replaces it.
        mobileNumText.setText(mobile);
        submitButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        smsCodeText.setOnClickListener(this);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_user:
                startActivity(new Intent(activity, MessageBoxAct.class));
                break;
            case R.id.tv_addinfo_smscode:
                // A blank flag is normalised to the empty string before any request is built.
                if (StringUtils.isBlank(resendFlag)) {
                    resendFlag = "";
                }
                // After a 39001 reply, the code link resends the service password with repeat "1"
                // and an empty code, which submitMobilePassword leaves out of the request.
                // Otherwise it asks for a password-reset SMS.
                if (serverState == 39001) {
                    String servePassword = servePasswordEdit.getText().toString().trim();
                    submitMobilePassword(loanApplySerialNo, servePassword, "1", "");
                } else {
                    requestResetCode(loanApplySerialNo, resendFlag);
                }
                break;
            case R.id.tv_addinfo_forgetPsd:
                // With a reset method from the server, the reset step (new password and SMS code)
                // opens; handleBack's last branch leaves it again.
                if (!StringUtils.isBlank(resetPwdMethod)) {
                    verCodeLayout.setVisibility(View.VISIBLE);
                    newPasswordLayout.setVisibility(View.VISIBLE);
                    servePasswordLayout.setVisibility(View.GONE);
                    forgetPasswordText.setVisibility(View.GONE);
                    submitButton.setText("重置");
                    break;
                }
                // Without a reset method the user is pointed to the carrier hotlines, and the text
                // is shown through showLoadingDialog.
                showLoadingDialog("请致电10086（中国移动）、10000（中国电信）或10010（中国联通）重置您的服务密码，然后再进行手机实名认证。");
                break;
            case R.id.bt_addinfo_subOrReg:
                // In the reset step the new service password is the one sent.
                String servePassword = (newPasswordLayout.getVisibility() == View.VISIBLE ? newPasswordEdit : servePasswordEdit).getText().toString().trim();
                String smsCode = smsCodeEdit.getText().toString().trim();
                // Before any countdown has finished this sends repeat "", and after one it sends
                // "1".
                submitMobilePassword(loanApplySerialNo, servePassword, resendFlag, smsCode);
                break;
        }
    }

    /**
     * Closes the activity held in AddInfoActivityA.instance as well as this one. It is reached
     * when the server accepts the password with state 0.
     */
    public void finishAddInfo() {
        AddInfoActivityA.instance.finish();
        this.finish();
    }

    public void startCountDown() {
        // Runs for 10 s with a tick every 1 s; the code text stays disabled until onFinish.
        smsCodeText.setEnabled(false);
        countDownTimer = new CountDownTimer(10000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division. For example, 9990
                // ms gives 9990 / 1000 = 9, so the label reads "(9秒)重新获取".
                int second = (int) millisUntilFinished / 1000;
                //倒计时数字正常颜色
                smsCodeText.setText(String.format("(%d秒)重新获取", second));
                smsCodeText.setTextColor(getResources().getColor(R.color.item_value));
            }

            @Override
            public void onFinish() {
                //重新获取事件启动  倒计时重置
                resendFlag = "1";
                smsCodeText.setEnabled(true);
                smsCodeText.setText("重新获取验证码");
                smsCodeText.setTextColor(getResources().getColor(R.color.getcode));
            }
        };
        countDownTimer.start();
    }

    /**
     * 提交手机服务密码并获取手机验证码
     *
     * @param loanApplySerialNo 贷款单号
     * @param mobilePassword    手机服务密码
     * @param repeat            重复提交
     * @param verifyCode        验证码，为空时不提交
     */
    public void submitMobilePassword(String loanApplySerialNo, String
            mobilePassword, String repeat, String verifyCode) {
        // The progress dialog opened here is dismissed on both callback paths, the error and the
        // response.
        showProgressDialog();
        Map<String, String> params = new HashMap<>(); //添加参数集合
        params.put("loanApplySerialNo", loanApplySerialNo);
        params.put("mobilePassword", mobilePassword);
        params.put("repeat", repeat);
        if (!StringUtils.isBlank(verifyCode)) {
            params.put("verifyCode", verifyCode);
        }
        OkHttpUtils.post().url("/rest/mobileOperator/submit").params(params).build().execute(new JsonCallback(MobilePwdResponse.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleMobilePwdResponse((MobilePwdResponse) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                if (e != null) {
                    LogUtils.logWithLevel("erro", Log.ERROR, e.getMessage() + "");
                    LogUtils.logWithLevel("erro", Log.ERROR, ".............................");
                }
            }

            public void handleMobilePwdResponse(MobilePwdResponse response, int id) {
                dismissProgressDialog();
                if (response != null) {
                    // State 0 closes both activities. State 39001 switches to the SMS code step,
                    // hiding the number, the service password and the forget link. Any other state
                    // shows the server's message. A null response only closes the progress dialog.
                    if (response.state == 0) {
                        finishAddInfo();
                    } else if (response.state == 39001) {
                        // Stored so that the next click on the code link resubmits the password
                        // rather than requesting a reset code.
                        serverState = response.state;
                        verCodeLayout.setVisibility(View.VISIBLE);
                        mobileNumLayout.setVisibility(View.GONE);
                        servePasswordLayout.setVisibility(View.GONE);
                        forgetPasswordText.setVisibility(View.GONE);
                    } else {
                        showLoadingDialog(response.showMessage);
                    }
                }
            }
        });
    }

    /**
     * 申请手机服务密码重置短信
     *
     * @param loanApplySerialNo 贷款单号
     * @param resetMethod       重新发送标记
     */
    public void requestResetCode(String loanApplySerialNo, String resetMethod) {
        // The countdown starts before the request is sent, so the link stays disabled for 10 s
        // even if the request fails. Only loanApplySerialNo is posted.
        startCountDown();
        OkHttpUtils.post().url("/rest/mobileOperator/password/resetCode/").addParams("loanApplySerialNo", loanApplySerialNo).build().execute(new JsonCallback(MobileVerCodeResponse.class) {

            @Override
            public void onResponse(Object response, int id) {
                handleMobileVerCodeResponse((MobileVerCodeResponse) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (e != null) {
                    LogUtils.logWithLevel("erro", Log.ERROR, e.getMessage());
                }
            }

            public void handleMobileVerCodeResponse(MobileVerCodeResponse response, int id) {
                // Only state 0 gets visible feedback. Other states show nothing, and errors are
                // only logged.
                if (response != null && response.state == 0) {
                    showToast("已发送验证码");
                }
            }
        });
    }

    /**
     * 获取手机号和手机服务密码重置方式
     *
     * @param loanApplySerialNo 贷款单号
     */
    public void loadMobileType(String loanApplySerialNo) {
        showProgressDialog();
        OkHttpUtils.get().url("/rest/mobileOperator/type").addParams("loanApplySerialNo", loanApplySerialNo).build().execute(new JsonCallback(MobileTypeResponse.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleMobileTypeResponse((MobileTypeResponse) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
            }

            public void handleMobileTypeResponse(MobileTypeResponse response, int id) {
                dismissProgressDialog();
                // Without data, mobile and resetPwdMethod keep the values read from the intent.
                if (response != null && null != response.data) {
                    mobile = response.data.mobile;
                    mobileNumText.setText(mobile);
                    resetPwdMethod = response.data.reset_pwd_method;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressBackKey = false;
        // Only the first back-key event is handled here and consumed. Auto-repeat events and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            pressBackKey = true;
        } else {
            pressBackKey = super.onKeyDown(keyCode, event);
        }

        return pressBackKey;
    }




    /**
     * Infers the current step from view state. With the forget link visible the screen is on its
     * first step and closes. If the button reads 提交, a visible number layout also means the first
     * step; otherwise the SMS code step is rolled back to password entry. Any other button text
     * means the reset step, which is undone.
     */
    public void handleBack() {
        if (forgetPasswordText.getVisibility() == View.VISIBLE) {
            finish();
        } else if ("提交".equals(submitButton.getText().toString().trim())) { //提交的显示
            if (mobileNumLayout.getVisibility() == View.VISIBLE) { //按返回的情况
                finish();
            } else {
                mobileNumLayout.setVisibility(View.VISIBLE); //回到这个页面
                servePasswordLayout.setVisibility(View.VISIBLE);
                verCodeLayout.setVisibility(View.GONE);
                smsCodeEdit.setText(""); //清空验证码和服务密码
                servePasswordEdit.setText("");
            }
        } else {
            verCodeLayout.setVisibility(View.GONE);
            newPasswordLayout.setVisibility(View.GONE);  //控件的显示与隐藏
            servePasswordLayout.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            submitButton.setText("提交");
            newPasswordEdit.setText("");    //重置密码 验证码的清空
            smsCodeEdit.setText("");
        }

    }
}

/*
 * Drives the forgot-password screen, where the user enters a phone number, an image code, an SMS
 * code and a new password, and the server resets the password. On start the screen loads an image
 * code and keeps the Set-Cookie header from that response in a field. Asking for an SMS code posts
 * the phone and image code with that cookie, and a successful reply stores a request token and
 * starts a 60-second countdown on the SMS button. Submitting posts the phone, password, SMS code
 * and stored token, and on success returns to LoginActivity.
 */
package com.obsavia.myf2.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.login.bean.VerifyCodeForResetpwd;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.ValidationUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 说明：act忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText pwdInput;
    private EditText imgCodeInput;
    private EditText smsCodeInput;

    private ImageView backView;
    private ImageView imgCodeView;
    private TextView smsCodeButton;
    private TextView submitButton;
    private CheckBox showPwdCheckBox;

    /**
     * Created anew on each successful SMS send, it drives the countdown text on the SMS button.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set-Cookie value from the latest image-code response. refreshImageCode overwrites it each
     * time a new image arrives, so it always pairs with the image currently shown.
     */
    private String cookie;

    /**
     * Set only when the SMS code is sent successfully, and sent with the reset request. It stays
     * empty if the user submits before any SMS was sent (the server then refuses the reset).
     */
    protected String requestToken = "";

    @Override
    public void initData() {
        // Sets the layout, which the findViewById lookups in initListeners need to have been set
        // first.
        setContentView(R.layout.activity_login_forgetpwd);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {


        // Views are looked up here rather than in initViews. initEvents attaches listeners to
        // these same fields, so it needs this method to have run before it.
        phoneInput = (EditText) findViewById(R.id.et_phone);
        pwdInput = (EditText) findViewById(R.id.et_pwd);
        imgCodeInput = (EditText) findViewById(R.id.et_imgcode);
        smsCodeInput = (EditText) findViewById(R.id.et_smscode);

        imgCodeView = (ImageView) findViewById(R.id.iv_imgcode);
        showPwdCheckBox = (CheckBox) findViewById(R.id.iv_showpwd);
        backView = (ImageView) findViewById(R.id.iv_back);

        smsCodeButton = (TextView) findViewById(R.id.tv_smscode);
        submitButton = (TextView) findViewById(R.id.tv_do);


        RelativeLayout transparentLayout = (RelativeLayout) findViewById(R.id.transparent_status);
        // Below Lollipop the spacer's margins are cleared. From Lollipop on, the margins from the
        // layout file are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transparentLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            transparentLayout.setLayoutParams(layoutParams);
        }

        // Loads the first image code when the screen starts, which also gives cookie its first
        // value before any SMS request can be made.
        refreshImageCode();

    }

    @Override
    public void initEvents() {
        imgCodeView.setOnClickListener(this);
        backView.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Checks only when focus leaves the password field. An invalid password shows a hint but
        // does not disable the submit button.
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = pwdInput.getText().toString().trim();
                    if (!ValidationUtils.isValidPassword(password)) {
                        ToastUtils.showMessage("请输入8-20数字和字母混合的密码");
                    }
                }
            }
        });

        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swapping the input type switches between shown and masked password text without
                // touching the content.
                if (showPwdCheckBox.isChecked()) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });


        // Caps the phone at 11 characters, so the watchers' length-equals-11 test means the field
        // is full.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // Each of the four watchers applies the same rule from its own field's side. Submit is
        // enabled only when the phone has 11 characters and the image code, SMS code and password
        // are all non-empty. For example, typing the 11th digit with the other three fields filled
        // enables it, and deleting one digit disables it again.
        addTextWatcher(phoneInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                if (s.length() == 11) {
                    String imgCode = imgCodeInput.getText().toString().trim();
                    String smscode = smsCodeInput.getText().toString().trim();
                    String password = pwdInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(imgCode) && !TextUtils.isEmpty(smscode) && !TextUtils.isEmpty(password)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });//手机号

        // Same enabling rule as the phone watcher. Here the password is the field being edited and
        // the other three are read fresh.
        addTextWatcher(pwdInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                if (s.length() > 0) {
                    String phone = phoneInput.getText().toString().trim();
                    String imgCode = imgCodeInput.getText().toString().trim();
                    String smscode = smsCodeInput.getText().toString().trim();
                    if (phone.length() == 11 && !TextUtils.isEmpty(smscode) && !TextUtils.isEmpty(imgCode)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }

        });//密码

        // Same enabling rule, triggered by edits to the image code.
        addTextWatcher(imgCodeInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                if (s.length() > 0) {
                    String phone = phoneInput.getText().toString().trim();
                    String password = pwdInput.getText().toString().trim();
                    String smscode = smsCodeInput.getText().toString().trim();
                    if (phone.length() == 11 && !TextUtils.isEmpty(smscode) && !TextUtils.isEmpty(password)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }

        });//图形验证码

        // Same enabling rule, triggered by edits to the SMS code.
        addTextWatcher(smsCodeInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                if (s.length() > 0) {
                    String phone = phoneInput.getText().toString().trim();
                    String password = pwdInput.getText().toString().trim();
                    String imgCode = imgCodeInput.getText().toString().trim();
                    if (phone.length() == 11 && !TextUtils.isEmpty(imgCode) && !TextUtils.isEmpty(password)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }

        });//短信验证码
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {

            case R.id.tv_do:
                submitReset();
                break;
            case R.id.iv_back:
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
                break;
            case R.id.iv_imgcode:
                refreshImageCode();
                break;
            // The button is disabled before the request goes out. It is enabled again by a network
            // error, by a reply with non-zero state, or when the countdown ends.
            case R.id.tv_smscode:
                String imgCode = imgCodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(imgCode)) {
                    smsCodeButton.setEnabled(false);
                    requestSmsCode(imgCode);
                } else {
                    ToastUtils.showMessage("请输入图形码");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with repeat count 0, is handled here. Auto-repeats from a
        // held key are passed to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning true consumes the key, so the default back behaviour does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the trimmed phone number together with the image code the user typed.
     */
    private void requestSmsCode(final String imgCode) {

        // The cookie ties this request to the image code fetched by refreshImageCode. If no image
        // was loaded yet, it is null.
        OkHttpUtils
                .post()
                .url("/send/resetverifycode/")
                .addHeader("Cookie", cookie)
                .addParams("mobile", phoneInput.getText().toString().trim())
                .addParams("imgCode", imgCode)
                .build()
                .execute(new JsonCallback(VerifyCodeForResetpwd.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleVerifyResult((VerifyCodeForResetpwd) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        smsCodeButton.setEnabled(true);
                    }

                    public void handleVerifyResult(VerifyCodeForResetpwd response, int id) {
                        if (response != null) {
                            // State 0 means the SMS was sent. The token from the reply replaces
                            // requestToken for the next submitReset.
                            if (response.state == 0) {
                                requestToken = response.data.requestToken;
                                ToastUtils.showMessage("验证码发送成功");
                                // Runs for 60 000 ms with a tick every 1 000 ms. The button stays
                                // disabled the whole time, so the user cannot request a second SMS
                                // until onFinish.
                                countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // The cast applies to millisUntilFinished before the
                                        // division, and integer division truncates. For example,
                                        // 58 400 ms left displays 58.
                                        int seconds = (int) millisUntilFinished / 1000;
                                        smsCodeButton.setText(String.format("(%d秒)重新获取", seconds));
                                        smsCodeButton.setTextColor(getResources().getColor(R.color.item_value));
                                    }

                                    @Override
                                    public void onFinish() {
                                        smsCodeButton.setEnabled(true);
                                        smsCodeButton.setText("点击获取");
                                        smsCodeButton.setTextColor(getResources().getColor(R.color.getcode));
                                    }
                                };
                                countDownTimer.start();
                            } else {
                                // On a refused request a new image is loaded, so the next attempt
                                // uses a fresh image and cookie. The button is enabled again for
                                // the retry.
                                refreshImageCode();
                                smsCodeButton.setEnabled(true);
                                // The server's message is shown only when it has text. An empty
                                // message leaves the user with no toast.
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    private void submitReset() {
        // Values are read when the button is pressed. Beyond what enabled the button, there is no
        // further check here.
        String phone = phoneInput.getText().toString().trim();
        String smsCode = smsCodeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();

        // The phone is sent as the username, together with the token kept from the last successful
        // SMS request.
        OkHttpUtils
                .post()
                .url("/passwordReset/")
                .addParams("username", phone)
                .addParams("newPassword", pwd)
                .addParams("requestToken", requestToken)
                .addParams("verifyCode", smsCode)
                .build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResetResult((MyBaseResponse) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void handleResetResult(MyBaseResponse response, int id) {
                        if (response != null) {
                            // On success the screen opens LoginActivity and finishes itself.
                            // Otherwise the form stays as it is, and the server's message, if any,
                            // is shown.
                            if (response.state == 0) {
                                ToastUtils.showMessage("重置密码成功！");
                                startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
                                ForgetPwdActivity.this.finish();
                            } else {
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }


    private void refreshImageCode() {
        // A plain GET whose body is an image rather than JSON, so it uses a raw Callback with its
        // own parsing.
        OkHttpUtils
                .get()
                .url("/vcode/image/?dkdkkdk")
                .build()
                .execute(new Callback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        showImage((Bitmap) response, id);
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        return parseBitmap(response, id);
                    }

                    public Bitmap parseBitmap(Response response, int id) {
                        // The cookie is read from the same response as the image, so the value
                        // sent with the SMS request matches the picture the user read.
                        cookie = response.header("Set-Cookie");
                        // BitmapFactory.decodeStream returns null when the bytes cannot be decoded
                        // as an image. In that case showImage leaves the previous image in place.
                        return BitmapFactory.decodeStream(response.body().byteStream());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    public void showImage(Bitmap bmp, int id) {
                        if (bmp != null) {
                            imgCodeView.setImageBitmap(bmp);
                        }
                    }
                });
    }


}

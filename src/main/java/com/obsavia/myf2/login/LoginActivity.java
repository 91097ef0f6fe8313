/*
 * Runs a combined login and registration screen keyed on the phone number. Once eleven digits are
 * typed, checkMobile asks the server whether the number is registered and sets the shared mode
 * field to 0 (login), 1 (register) or 2 (neither), which decides what the submit button does and
 * which fields must be filled before it is enabled. Registration shows a captcha image whose
 * Set-Cookie header is kept in cookie and sent back with the SMS-code request, and a successful
 * register call runs the same doLogin path. After login the token and user list go to
 * AppPreferences, then user info and auth state are fetched, and the auth-state reply decides
 * which verification screen to open and closes this activity.
 */
package com.obsavia.myf2.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.AuthActivity;
import com.obsavia.myf2.auth.BetweenActivity;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.Callback;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.login.bean.LoginInfo;
import com.obsavia.myf2.login.bean.RegisterInfo;
import com.obsavia.myf2.login.bean.VerifyCodeInfo;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.TextSpanUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.ValidationUtils;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * initEvents registers listeners on views that are looked up in initListeners, so initListeners
 * must run first or those fields are still null.
 */
@SuppressLint("ResourceAsColor")
public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText smsCodeInput;
    private TextView captchaInput;
    private CheckBox showPasswordBox;
    private TextView smsCodeButton;
    private ImageView backButton;
    private TextView submitButton;
    private ImageView captchaImage;
    private TextView titleText;
    private TextView forgetPwdText;
    private TextView agreementText;
    private RelativeLayout captchaLayout;
    private RelativeLayout smsCodeLayout;
    /**
     * 0 = login, 1 = register, 2 = number rejected by the server. It starts at 0 and only
     * checkMobile changes it, so before the first reply the submit button routes to doLogin.
     */
    private int mode;
    private CountDownTimer countDownTimer;
    /**
     * Set-Cookie header from the most recent captcha image response, sent as the Cookie header of
     * requestSmsCode. It stays null until a captcha response arrives, and each refreshCaptcha
     * overwrites it.
     */
    protected String cookie;
    private AppPreferences session;
    /**
     * True only after the server answered state 0 or 10016 for the typed number. Other states set
     * it false. Shorter input and network errors leave it unchanged.
     */
    private boolean mobileVerified;
    /**
     * Start time for the page-stay report. With pageStayReported it makes the report happen once,
     * on the first successful login.
     */
    private long pageStartTime;
    private boolean pageStayReported;

    @Override
    public void initData() {
        // The layout is set here because initListeners calls findViewById on it.
        setContentView(R.layout.activity_login_register);
        // The page span opened here is closed by onPageEnd in onPause.
        TCAgent.onPageStart(this, "注册/登录");
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {
        // Used later by the login and auth-state callbacks to store the token, users and auth
        // data.
        session = AppPreferences.getInstance();
    }

    @Override
    public void initListeners() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        smsCodeInput = (EditText) findViewById(R.id.et_smscode);
        captchaInput = (EditText) findViewById(R.id.et_imgcode);
        showPasswordBox = (CheckBox) findViewById(R.id.iv_showpwd);
        smsCodeButton = (TextView) findViewById(R.id.tv_smscode);
        submitButton = (TextView) findViewById(R.id.tv_do);
        titleText = (TextView) findViewById(R.id.tv_title);
        forgetPwdText = (TextView) findViewById(R.id.tv_forgetpwd);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        backButton = (ImageView) findViewById(R.id.iv_back);
        captchaImage = (ImageView) findViewById(R.id.iv_imgcode);
        captchaLayout = (RelativeLayout) findViewById(R.id.rl_imgcode);
        smsCodeLayout = (RelativeLayout) findViewById(R.id.rl_smscode);
        TextSpanUtils.setColorSpan(agreementText, "《", R.color.primary_color);
        RelativeLayout transparentStatus = (RelativeLayout) findViewById(R.id.transparent_status);
        //低于 Lollipop 时去掉状态栏占位的边距
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transparentStatus.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            transparentStatus.setLayoutParams(params);
        }
    }

    @Override
    public void initEvents() {
        smsCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // Only a toast on losing focus. The text watchers that enable submit check for a non-empty
        // password, not for this format.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!ValidationUtils.isValidPassword(passwordInput.getText().toString().trim())) {
                        ToastUtils.showMessage("请输入8-20数字和字母混合的密码");
                    }
                }
            }
        });
        // The length filter caps input at 11 characters, so the watcher's length == 11 test means
        // a full number. Every time the text returns to 11 characters, for example after deleting
        // and retyping the last digit, another verifyMobile request is sent.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        addTextWatcher(phoneInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                // The enablement computed here still uses the previous mode and mobileVerified,
                // because checkMobile is asynchronous. Its callback recomputes it once the server
                // answers.
                if (s.length() == 11) {
                    checkMobile(s);
                    String smsCode = smsCodeInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    boolean enabled = false;
                    switch (mode) {
                        case 0:
                            enabled = !TextUtils.isEmpty(password) && mobileVerified;
                            break;
                        case 1:
                            enabled = !TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(password) && mobileVerified;
                            break;
                        case 2:
                            break;
                    }
                    if (enabled) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    // Fewer than 11 digits resets the title and hides the captcha and SMS rows.
                    // The mode and mobileVerified fields keep their old values until the next full
                    // number is checked.
                    submitButton.setEnabled(false);
                    titleText.setText("登录/注册");
                    submitButton.setText("登录/注册");
                    captchaLayout.setVisibility(View.GONE);
                    smsCodeLayout.setVisibility(View.GONE);
                }
            }
        });
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches keep TYPE_CLASS_TEXT and switch only the variation between visible
                // and masked password.
                if (showPasswordBox.isChecked()) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        addTextWatcher(passwordInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                // Mirrors the phone watcher from the password side: mode 0 needs a full phone and
                // a verified number, mode 1 also needs an SMS code, and mode 2 leaves the button
                // disabled.
                if (s.length() > 0) {
                    String phone = phoneInput.getText().toString().trim();
                    String smsCode = smsCodeInput.getText().toString().trim();
                    boolean enabled = false;
                    switch (mode) {
                        case 0:
                            enabled = phone.length() == 11 && mobileVerified;
                            break;
                        case 1:
                            enabled = phone.length() == 11 && !TextUtils.isEmpty(smsCode) && mobileVerified;
                            break;
                        case 2:
                            break;
                    }
                    if (enabled)
                        submitButton.setEnabled(true);
                    else
                        submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        addTextWatcher(smsCodeInput, new TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText editText) {
                // In mode 0 only the phone length is checked here. In mode 1 a full phone and a
                // non-empty password are needed. Mode 2 leaves the button disabled.
                if (s.length() > 0) {
                    String phone = phoneInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    boolean enabled = false;
                    switch (mode) {
                        case 0:
                            enabled = phone.length() == 11;
                            break;
                        case 1:
                            enabled = phone.length() == 11 && !TextUtils.isEmpty(password);
                            break;
                        case 2:
                            break;
                    }
                    if (enabled)
                        submitButton.setEnabled(true);
                    else
                        submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Posts the number to verifyMobile and maps the reply state onto mode and the visible layout.
     * For example, state 10016 with a password already typed gives mode 0, the login layout, and
     * an enabled submit button. State 0 switches to register mode, which also needs an SMS code
     * before submit is enabled.
     */
    protected void checkMobile(String mobile) {
        OkHttpUtils.post().url("/verifyMobile/").addParams("mobile", mobile).build().execute(new JsonCallback<MyBaseResponse>(MyBaseResponse.class) {
            @Override
            public void onResponse(MyBaseResponse response, int requestId) {
                handleResponse(response, requestId);
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                // On a network error mode, mobileVerified and the layout are left as they were.
                super.onError(call, e, requestId);
            }

            public void handleResponse(MyBaseResponse response, int requestId) {
                if (response != null) {
                    if (response.state == 0) { //未注册
                        mode = 1;
                        showRegisterMode();
                        mobileVerified = true;
                    } else if (response.state == 10016) { //已注册
                        mode = 0;
                        showLoginMode();
                        mobileVerified = true;
                    } else {
                        mobileVerified = false;
                        mode = 2;
                        if (!TextUtils.isEmpty(response.showMessage)) {
                            ToastUtils.showMessage(response.showMessage);
                        }
                    }
                    // Inputs are read when the reply arrives, so text typed while the request was
                    // in flight is counted.
                    String smsCode = smsCodeInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    boolean enabled = false;
                    switch (mode) {
                        case 0:
                            enabled = !TextUtils.isEmpty(password) && mobileVerified;
                            break;
                        case 1:
                            enabled = !TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(password) && mobileVerified;
                            break;
                        case 2:
                            break;
                    }
                    if (enabled) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Each switch into register mode loads a fresh captcha, which also replaces cookie, so the
     * typed captcha must match the newest image.
     */
    protected void showRegisterMode() {
        refreshCaptcha();
        titleText.setText("注册");
        submitButton.setText("注册");
        captchaLayout.setVisibility(View.VISIBLE);
        smsCodeLayout.setVisibility(View.VISIBLE);
        agreementText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the captcha row, the SMS row and the agreement link, which only registration uses. The
     * captcha is not refreshed here.
     */
    protected void showLoginMode() {
        titleText.setText("登录");
        submitButton.setText("登录");
        captchaLayout.setVisibility(View.GONE);
        smsCodeLayout.setVisibility(View.GONE);
        agreementText.setVisibility(View.GONE);
    }

    /**
     * Dispatches clicks by view id. The submit button follows mode, and mode 2 does nothing.
     */
    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_do:
                switch (mode) {
                    case 0:
                        doLogin();
                        break;
                    case 1:
                        TCAgent.onEvent(this, "注册", "点击注册");
                        doRegister();
                        break;
                    case 2:
                        break;
                }
                break;
            case R.id.tv_forgetpwd:
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);
                // The activity is closed after starting the reset screen, so Back from there does
                // not return here.
                finish();
                break;
            case R.id.tv_smscode:
                String imgCode = captchaInput.getText().toString().trim();
                // The SMS button stays disabled until the request fails, the server rejects it, or
                // the 60-second countdown finishes.
                if (!TextUtils.isEmpty(imgCode)) {
                    smsCodeButton.setEnabled(false);
                    showProgressDialog();
                    requestSmsCode(imgCode);
                    TCAgent.onEvent(this, "注册", "获取验证码");
                } else {
                    ToastUtils.showMessage("请输入图形码");
                }
                break;
            case R.id.iv_imgcode:
                refreshCaptcha();
                break;
            case R.id.tv_agreement:
                // Opens the registration agreement page in the web view screen, passing its path
                // and title as extras.
                Intent agreementIntent = new Intent(activity, WebViewActivity.class);
                agreementIntent.setType("agreement");
                agreementIntent.putExtra("url", "/showLoginProtocol");
                agreementIntent.putExtra("title", "用户注册协议");
                startActivity(agreementIntent);
                break;
        }
    }

    /**
     * Registers with the phone as username and the SMS code as verifyCode. On state 0 it calls
     * doLogin, which reads the same input fields again to log in with the credentials just used.
     * Submit is re-enabled here only on a network error. Otherwise doLogin or a text watcher
     * enables it again.
     */
    private void doRegister() {
        submitButton.setEnabled(false);
        showProgressDialog();
        String phone = phoneInput.getText().toString().trim();
        String smsCode = smsCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        OkHttpUtils
                .post()
                .url("/register/")
                .addParams("username", phone)
                .addParams("password", password)
                .addParams("client_id", "m1")
                .addParams("client_secret", "s1")
                .addParams("grant_type", "password")
                .addParams("scope", "write")
                .addParams("verifyCode", smsCode)
                .build()
                .execute(new JsonCallback<RegisterInfo>(RegisterInfo.class) {

                    @Override
                    public void onResponse(RegisterInfo response, int requestId) {
                        handleResponse(response, requestId);
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        super.onError(call, e, requestId);
                        submitButton.setEnabled(true);
                        dismissProgressDialog();
                    }

                    public void handleResponse(RegisterInfo response, int requestId) {
                        // The dialog is dismissed before doLogin shows its own dialog, so only one
                        // progress dialog is open at a time.
                        dismissProgressDialog();
                        if (response != null) {
                            if (response.state == 0) {
                                ToastUtils.showMessage("注册成功！");
                                TCAgent.onEvent(LoginActivity.this, "注册", "注册成功");
                                doLogin();
                            } else {
                                TCAgent.onEvent(LoginActivity.this, "注册", "注册失败");
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Requests a token using the password grant. username is final because the callback uses it to
     * record the user after success.
     */
    private void doLogin() {
        submitButton.setEnabled(false);
        showProgressDialog();
        final String username = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        OkHttpUtils
                .post()
                .url("/oauth/token")
                .addParams("username", username)
                .addParams("password", password)
                .addParams("grant_type", "password")
                .addParams("scope", "write")
                .addParams("client_id", "m1")
                .addParams("client_secret", "s1")
                .build()
                .execute(new JsonCallback<LoginInfo>(LoginInfo.class) {
                    @Override
                    public void onResponse(LoginInfo response, int requestId) {
                        handleResponse(response, requestId);
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        super.onError(call, e, requestId);
                        submitButton.setEnabled(true);
                        dismissProgressDialog();
                    }

                    public void handleResponse(LoginInfo response, int requestId) {
                        dismissProgressDialog();
                        // Submit is enabled again as soon as a reply arrives, success or not.
                        // loadAuthState enables it again when its own reply comes.
                        submitButton.setEnabled(true);
                        if (response != null) {
                            if (response.state == 0) {
                                TCAgent.onEvent(LoginActivity.this, "登录", "登录成功");
                                // The stay duration is reported only once per activity instance,
                                // even if login succeeds more than once.
                                if (!pageStayReported) {
                                    reportPageStayDuration(LoginActivity.this, pageStartTime, "注册/登录");
                                    pageStayReported = true;
                                }
                                // The token is stored before the user-info and auth-state requests
                                // are sent.
                                session.setToken(response.token);
                                String users = session.getUsers();
                                // The stored users string is comma-joined, and duplicates are not
                                // removed. With no stored list, number N gives "N,N". A later
                                // login with number M gives "N,N,M", and logging in as N again
                                // appends another N.
                                StringBuffer sb = new StringBuffer();
                                if (!TextUtils.isEmpty(users)) {
                                    sb.append(users).append("," + username);
                                } else {
                                    sb.append(username + "," + username);
                                }
                                AppPreferences.getInstance().setUsers(sb.toString());
                                AppPreferences.getInstance().setUserId(username);
                                application.setCurrentUserKey(username);
                                // This marks success for the caller. The activity itself closes
                                // later, in loadAuthState, and only when that request succeeds.
                                setResult(RESULT_OK);
                                // The two requests run independently, and their replies may arrive
                                // in either order. The user-info callback can run after
                                // loadAuthState has finished the activity, and it still writes to
                                // dataCenter.
                                loadUserInfo();
                                loadAuthState();
                                ToastUtils.showMessage("登录成功");
                                // Logs the gesture flag from dataCenter at error level under the
                                // tag LoginLock.
                                LogUtils.logWithLevel("LoginLock", Log.ERROR, "" + dataCenter.isGesture());
                            } else {
                                TCAgent.onEvent(LoginActivity.this, "登录", "登录失败");
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the verification state. On state 0 it stores the data in the session, then opens
     * AuthActivity when identityValidation is "0". It opens BetweenActivity when identity is not
     * "0" and the two flags are not both "1", and opens nothing when both are "1". It then
     * finishes this activity. For example, identity "1" with face "0" opens BetweenActivity. On
     * any other state or a network error the activity stays open.
     */
    public void loadAuthState() {
        OkHttpUtils.get().url("/rest/user/valid").build().execute(new JsonCallback<IsAuthedInfo>(IsAuthedInfo.class) {
            @Override
            public void onResponse(IsAuthedInfo response, int requestId) {
                handleResponse(response, requestId);
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                super.onError(call, e, requestId);
                submitButton.setEnabled(true);
                dismissProgressDialog();
            }

            public void handleResponse(IsAuthedInfo response, int requestId) {
                submitButton.setEnabled(true);
                dismissProgressDialog();
                if (response != null) {
                    if (response.state == 0) {
                        session.setAuthed(response.data);
                        // response.data is dereferenced after state 0, so a success reply without
                        // data would throw here.
                        if (!("1".equals(response.data.identityValidation) && "1".equals(response.data.faceValidation))) {
                            if ("0".equals(response.data.identityValidation)) {
                                startActivity(new Intent(LoginActivity.this, AuthActivity.class));
                            } else {
                                startActivity(new Intent(LoginActivity.this, BetweenActivity.class));
                            }
                        }
                        finish();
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
     * Stores the user profile in dataCenter on state 0. A failed state only shows the server
     * message. A network error only runs the base JsonCallback handling.
     */
    protected void loadUserInfo() {
        OkHttpUtils.get().url("/rest/user/info").build().execute(new JsonCallback<UserInfo>(UserInfo.class) {
            @Override
            public void onResponse(UserInfo response, int requestId) {
                handleResponse(response, requestId);
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                super.onError(call, e, requestId);
            }

            public void handleResponse(UserInfo response, int requestId) {
                if (response != null) {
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
     * The Cookie header must be the one from the captcha image the user just typed. The mobile
     * number is read from the field at send time, and the action is always REGISTER.
     */
    private void requestSmsCode(String imgCode) {
        OkHttpUtils
                .post()
                .url("/vcode/mobile/")
                .addHeader("Cookie", cookie)
                .addParams("mobile", phoneInput.getText().toString().trim())
                .addParams("imgCode", imgCode)
                .addParams("action", "REGISTER")
                .build()
                .execute(new JsonCallback<VerifyCodeInfo>(VerifyCodeInfo.class) {

                    @Override
                    public void onResponse(VerifyCodeInfo response, int requestId) {
                        handleResponse(response, requestId);
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        super.onError(call, e, requestId);
                        smsCodeButton.setEnabled(true);
                        dismissProgressDialog();
                    }

                    public void handleResponse(VerifyCodeInfo response, int requestId) {
                        dismissProgressDialog();
                        if (response != null) {
                            if (response.state == 0) {
                                ToastUtils.showMessage("验证码发送成功");
                                TCAgent.onEvent(LoginActivity.this, "注册", "获取短信验证码成功");
                                // Starts a 60-second countdown that ticks once per second while
                                // the button stays disabled. The cast applies before the division,
                                // which gives the same result for values up to 60000. A tick at
                                // 45500 ms shows 45 seconds.
                                countDownTimer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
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
                                TCAgent.onEvent(LoginActivity.this, "注册", "获取短信验证码失败");
                                // After a rejection a new captcha and cookie are fetched, so the
                                // next attempt is checked against a fresh image.
                                refreshCaptcha();
                                smsCodeButton.setEnabled(true);
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Downloads the captcha with a plain Callback. parseNetworkResponse saves the Set-Cookie
     * header and decodes the body into a Bitmap, and onResponse puts it into captchaImage. Errors
     * are ignored, so the previous image stays on screen.
     */
    private void refreshCaptcha() {
        OkHttpUtils.get().url("/vcode/image/?dkdkkdk").build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int requestId) {
                return decodeBitmap(response, requestId);
            }

            public Bitmap decodeBitmap(Response response, int requestId) {
                cookie = response.header("Set-Cookie");
                // decodeStream returns null when the body is not a decodable image, and
                // showCaptcha then leaves the old image in place.
                return BitmapFactory.decodeStream(response.body().byteStream());
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
            }

            @Override
            public void onResponse(Object response, int requestId) {
                showCaptcha((Bitmap) response, requestId);
            }

            //显示图片
            public void showCaptcha(Bitmap response, int requestId) {
                if (response != null) {
                    captchaImage.setImageBitmap(response);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "注册/登录");
    }
}

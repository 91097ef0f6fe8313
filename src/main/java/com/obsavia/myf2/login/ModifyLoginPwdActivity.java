/*
 * Lets a signed-in user change the login password through three fields for the old, new and
 * confirmed password. Text watchers enable the submit button only when all three fields hold text.
 * A click checks that the new and confirmed passwords match, then submitPassword posts both
 * passwords and the response handler decides the outcome. On success it clears the token, user
 * info and auth state held in dataCenter and sends the user to LoginActivity; on failure it shows
 * the server's message. TalkingData events bracket the page, and startTime with statReported makes
 * the stay-duration report happen once.
 */
package com.obsavia.myf2.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.login.bean.VerifyCodeInfo;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.ValidationUtils;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

/**
 * 修改登录密码页面
 */
public class ModifyLoginPwdActivity extends BaseActivity {

    private EditText prePwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView submitView;
    /**
     * Set in initData when the page opens; it is the base for the stay duration reported after a
     * successful change.
     */
    private long startTime;
    /**
     * Guards reportPageStayDuration so the stay duration is sent at most once for this page
     * instance.
     */
    private boolean statReported;


    @Override
    public void initData() {
        setContentView(R.layout.activity_modifypwd);
        setupTitleBar("修改登录密码", false);
        //talkingdata统计
        TCAgent.onPageStart(this, "修改登录密码");
        startTime = System.currentTimeMillis();
    }
    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // Despite the hook's name, this binds the four views; initEvents dereferences these
        // fields, so it needs this method to have run first.
        prePwdEdit= (EditText) findViewById(R.id.et_prepwd);
        newPwdEdit= (EditText) findViewById(R.id.et_newpwd);
        confirmPwdEdit= (EditText) findViewById(R.id.et_newpwd2);
        submitView = (TextView) findViewById(R.id.tv_do);

    }

    @Override
    public void initEvents() {
        submitView.setOnClickListener(this);
        // Losing focus on the new-password field only shows a toast when ValidationUtils rejects
        // the trimmed text; it never disables the button, whose state comes from the text watchers
        // alone.
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(!ValidationUtils.isValidPassword(newPwdEdit.getText().toString().trim())) {
                        ToastUtils.showMessage("请输入8-20数字和字母混合的密码");
                    }
                }
            }
        });
        //设置文案监听事件
        addTextWatcher(prePwdEdit, new BaseActivity.TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText et) {
                // All three watchers share one rule: enable submit only when this field's edited
                // text s is non-empty and the other two fields are non-empty after trimming.
                // Example: old "abc", new "   ", confirm "x" gives a trimmed empty new password,
                // so the button stays disabled.
                if(s.length()>0) {
                    String newPwd = newPwdEdit.getText().toString().trim();
                    String confPwd = confirmPwdEdit.getText().toString().trim();
                    if(!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confPwd)){
                        submitView.setEnabled(true);
                    }else{
                        submitView.setEnabled(false);
                    }
                }else {
                    submitView.setEnabled(false);
                }

            }
        });
        addTextWatcher(newPwdEdit, new BaseActivity.TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText et) {
                // Same rule as the old-password watcher, here checking the old and confirm fields.
                if(s.length()>0) {
                    String preP = prePwdEdit.getText().toString().trim();
                    String confPwd = confirmPwdEdit.getText().toString().trim();
                    if(!TextUtils.isEmpty(preP) && !TextUtils.isEmpty(confPwd)){
                        submitView.setEnabled(true);
                    }else{
                        submitView.setEnabled(false);
                    }
                }else {
                    submitView.setEnabled(false);
                }

            }
        });
        addTextWatcher(confirmPwdEdit, new BaseActivity.TextEditListener() {
            @Override
            public void onTextEdited(String s, EditText et) {
                // Same rule again, checking the new and old fields.
                if(s.length()>0) {
                    String newP = newPwdEdit.getText().toString().trim();
                    String preP = prePwdEdit.getText().toString().trim();
                    if(!TextUtils.isEmpty(newP) && !TextUtils.isEmpty(preP)){
                        submitView.setEnabled(true);
                    }else{
                        submitView.setEnabled(false);
                    }
                }else {
                    submitView.setEnabled(false);
                }

            }
        });
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_do:
                // Only the new and confirmed passwords are compared here, trimmed and
                // case-sensitive via equals; whether the old password is filled in is left to the
                // button state.
                String pwdNew= newPwdEdit.getText().toString().trim();
                String pwdConf= confirmPwdEdit.getText().toString().trim();
                if(pwdNew.equals(pwdConf)) {
                    submitPassword();
                }else{
                    ToastUtils.showMessage("两次输入密码不一致，请重新输入");
                }
                break;
        }
    }

    /**
     * Sends oldPassword and newPassword as POST parameters to the relative update path; both are
     * trimmed, matching what the watchers and the click check looked at.
     */
    private void submitPassword() {
        String pwdNew= newPwdEdit.getText().toString().trim();
        String pwdOld= prePwdEdit.getText().toString().trim();
        OkHttpUtils.post()
                .url("/rest/update/password/")
                .addParams("oldPassword",pwdOld)
                .addParams("newPassword",pwdNew)
                .build()
                .execute(new JsonCallback<VerifyCodeInfo>(VerifyCodeInfo.class) {
                    @Override
                    public void onResponse(VerifyCodeInfo verifyCodeInfo, int id) {
                        handleResponse(verifyCodeInfo, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The base onError runs first, then the failure event is recorded in
                        // TalkingData.
                        super.onError(call, e, id);
                        TCAgent.onEvent(ModifyLoginPwdActivity.this, "修改登录密码", "修改失败");
                    }


                    // Called from onResponse; it runs the JsonCallback onResponse first, then
                    // reacts to state.
                    public void handleResponse(VerifyCodeInfo verifyCodeInfo, int id) {
                        super.onResponse(verifyCodeInfo, id);
                        // A null parse result falls through with no toast and no event.
                        if(verifyCodeInfo!=null){
                            // State 0 is the only success value; any other state counts as
                            // failure.
                            if(verifyCodeInfo.state==0){
                                ToastUtils.showMessage("修改成功");
                                // Clears the stored session so the next screen starts logged out;
                                // each cast fixes the static type of null so the call binds to the
                                // setter taking that type.
                                dataCenter.setToken("");
                                dataCenter.setUserInfo((UserInfo.DataBean)null);
                                dataCenter.setAuthed((IsAuthedInfo.DataBean)null);
                                //talkingdata统计
                                TCAgent.onEvent(ModifyLoginPwdActivity.this, "修改登录密码", "修改成功");

                                if (!statReported){
                                    reportPageStayDuration(ModifyLoginPwdActivity.this, startTime,"修改登录密码");
                                    statReported=true;
                                }
                                TCAgent.onPageEnd(ModifyLoginPwdActivity.this, "修改登录密码");



                                // LoginActivity starts before finish() so the user lands on the
                                // login screen instead of returning to the previous page.
                                Intent intent=new Intent(ModifyLoginPwdActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                //talkingdata统计
                                TCAgent.onEvent(ModifyLoginPwdActivity.this, "修改登录密码", "修改失败");

                                // Server text is shown only when non-empty; otherwise the failure
                                // is silent to the user.
                                if(!TextUtils.isEmpty(verifyCodeInfo.showMessage)){
                                    ToastUtils.showMessage(verifyCodeInfo.showMessage);
                                }
                            }
                        }

                    }

                });
    }
}

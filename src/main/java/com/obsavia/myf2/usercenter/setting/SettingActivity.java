/*
 * Shows the settings menu: password management, feedback, common questions, about, the app
 * version, and a logout entry shown only while a token is stored. Setup caches the common config's
 * commons part for building web page urls, looks up the rows and registers this activity as their
 * click listener. Password management and feedback open only when checkAuthAndLogin returns true;
 * common questions opens a web page; about reports the page stay duration once before opening.
 * Logout is confirmed in a dialog, then clears the local session state and notifies the server.
 */
package com.obsavia.myf2.usercenter.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.ToastUtils;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    private RelativeLayout modifyPwdItem;
    private RelativeLayout feedbackItem;
    private RelativeLayout commonIssueItem;
    private RelativeLayout aboutItem;

    private TextView logoutView;
    private TextView versionView;

    private CommonConfigInfo.DataBean.CommonsBean commons;
    private boolean reported;
    private long startTime;


    @Override
    public void initData() {
        setContentView(R.layout.activity_setting);
        setupTitleBar("设置", false);

        startTime = System.currentTimeMillis();
        TCAgent.onPageStart(this, "设置页面");
    }

    @Override
    public void initViews() {
        // If the common config is missing, commons stays null and the common questions page opens
        // without a url extra.
        if (dataCenter.getCommonConfig() != null)
            commons = dataCenter.getCommonConfig().commons;
    }

    @Override
    public void initListeners() {
        modifyPwdItem = (RelativeLayout)findViewById(R.id.rl_modifypwd);
        feedbackItem = (RelativeLayout)findViewById(R.id.rl_feedback);
        commonIssueItem = (RelativeLayout)findViewById(R.id.rl_commonissue);
        aboutItem = (RelativeLayout)findViewById(R.id.rl_about);


        logoutView = (TextView)findViewById(R.id.tv_do);

        versionView = (TextView)findViewById(R.id.tv_version);
    }

    @Override
    public void initEvents() {
        modifyPwdItem.setOnClickListener(this);

        feedbackItem.setOnClickListener(this);
        commonIssueItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);

        logoutView.setOnClickListener(this);

        showVersion();

        // With no stored token there is no session to end, so the logout entry is removed from the
        // layout with GONE.
        if (!AppPreferences.getInstance().hasToken()) {
            logoutView.setVisibility(View.GONE);
        }
    }

    private void showVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // Shows "v" plus the versionName, so "1.4.0" becomes "v1.4.0"; if the lookup throws,
            // the label is left as it was.
            versionView.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickEvent(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_do:
                // Logout runs only from the dialog's confirm button; cancel just dismisses the
                // dialog.
                showConfirmDialogWithTitle("您确定要退出吗？", "退出", "取消", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        logout();
                    }

                    @Override
                    public void onCancel(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.rl_modifypwd:
                TCAgent.onEvent(this, "设置", "点击密码管理");
                // When checkAuthAndLogin returns false the intent stays null, and nothing is
                // started from here.
                if (checkAuthAndLogin())
                    intent = new Intent(this, ManagePwdActivity.class);
                break;
            case R.id.rl_feedback:
                TCAgent.onEvent(this, "设置", "点击用户反馈");
                if (checkAuthAndLogin())
                    intent = new Intent(this, FeedbackActivity.class);
                break;
            case R.id.rl_commonissue:
                TCAgent.onEvent(this, "设置", "点击常见问题");
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "常见问题");
                // The url is h5_base_url and introduce_question_url joined as they are, with no
                // separator added between them.
                if (commons != null)
                    intent.putExtra("url", commons.h5_base_url + commons.introduce_question_url);
                break;
            case R.id.rl_about:
                TCAgent.onEvent(this, "设置", "点击关于");

                // The reported flag is shared with logout, so whichever comes first sends the
                // single stay-duration report.
                if (!reported) {
                    reportPageStayDuration(this, startTime, "设置页面");
                    reported = true;
                }

                intent = new Intent(this, AboutActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Logs out locally first: it closes the other pages, turns the gesture lock off, clears the
     * user and auth info, and hides the logout entry. Then the server is told, with the token
     * still on the request, and the token is cleared. The server's answer only records analytics
     * events; a failure does not restore the session.
     */
    private void logout() {
        TCAgent.onEvent(this, "设置", "用户退出");

        if (!reported) {
            reportPageStayDuration(this, startTime, "设置页面");
            reported = true;
        }

        // Every page in the stack is finished except this one and MainActivity; null entries are
        // skipped.
        for (Activity a : SoftApplication.activityStack) {
            if (a != null && a != SettingActivity.this && !(a instanceof MainActivity))
                a.finish();
        }

        ToastUtils.showMessage("退出成功");

        if (dataCenter.isGesture()) {
            dataCenter.setGesture(false);
        }
        // The casts give each null argument the DataBean parameter type, so these calls clear the
        // stored user and auth info.
        dataCenter.setUserInfo((UserInfo.DataBean) null);
        dataCenter.setAuthed((IsAuthedInfo.DataBean)null);

        logoutView.setVisibility(View.GONE);

        OkHttpUtils.post().url("/rest/logout/")
                .build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((MyBaseResponse)response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TCAgent.onEvent(SettingActivity.this, "设置", "用户退出失败");
                    }

                    public void handleResponse(MyBaseResponse response, int id) {
                        // Only a non-null response with state 0 records the success event; any
                        // other answer records nothing.
                        if (response != null && response.state == 0) {
                            TCAgent.onEvent(SettingActivity.this, "设置", "用户退出成功");
                        }
                    }
                });
        dataCenter.setToken("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "设置页面");
    }
}

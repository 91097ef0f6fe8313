/*
 * Lists two password entries, one for changing the login password and one for managing the gesture
 * lock, each opening its own page. Both rows use this activity as their click listener. The page
 * stay duration is reported at most once, and only when the gesture entry is tapped.
 */
package com.obsavia.myf2.usercenter.setting;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.login.ModifyLoginPwdActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * 修改密码跟关于手势密码
 */
public class ManagePwdActivity extends BaseActivity {
    private RelativeLayout loginPwdItem;
    private RelativeLayout gestruePwdItem;
    private boolean reported;
    private long startTime;

    @Override
    public void initData() {
        setContentView(R.layout.activity_managepwd);
        setupTitleBar("密码管理", false);
        // The start time and page-start event pair with the stay-duration report and with the
        // page-end event sent in onPause.
        TCAgent.onPageStart(this, "密码管理");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        loginPwdItem = (RelativeLayout)findViewById(R.id.loginPassword);
        gestruePwdItem = (RelativeLayout)findViewById(R.id.gestruePassword);
    }

    @Override
    public void initEvents() {
        loginPwdItem.setOnClickListener(this);
        gestruePwdItem.setOnClickListener(this);
    }


    @Override
    public void onClickEvent(View v) {
        // The intent stays null for any other view id, so nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.loginPassword:
                TCAgent.onEvent(this, "密码管理", "修改登录密码");
                intent = new Intent(this, ModifyLoginPwdActivity.class);
                break;
            case R.id.gestruePassword:
                TCAgent.onEvent(this, "密码管理", "修改手势密码");
                // The login-password entry skips this report, so leaving the page that way records
                // no stay duration.
                if (!reported) {
                    reportPageStayDuration(this, startTime, "密码管理");
                    reported = true;
                }
                intent = new Intent(this, ManageGestruePwdActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "密码管理");
    }
}

/*
 * Turns the gesture lock on or off and lets the user change the pattern. It drives the lock
 * screens through startActivityForResult with request codes 8 (set a new pattern), 9 (verify, then
 * turn the lock off) and 10 (verify, then set a new pattern). Views are injected by annotation
 * after the layout is set. The switch is synced from the data center each time the page resumes,
 * and onActivityResult moves the switch and the stored flag according to each request code and
 * result.
 */
package com.obsavia.myf2.usercenter.setting;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.gesturepassword.LockActivity;
import com.obsavia.myf2.widget.gesturepassword.LockSetActivity;
import com.obsavia.myf2.widget.switchbutton.SwitchButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ManageGestruePwdActivity extends BaseActivity {
    @ViewInject(R.id.modify_GestruePassword)
    private RelativeLayout modifyGestruePwdItem;
    @ViewInject(R.id.switchBtn)
    private SwitchButton switchButton;
    @ViewInject(R.id.openGesturePassword)
    private RelativeLayout openGestruePwdItem;

    @Override
    public void initData() {
        setContentView(R.layout.modify_gestruepassword);
        // Injection fills the @ViewInject fields from the layout just set, so it has to follow
        // setContentView and come before any use of those fields.
        ViewUtils.inject(this);
        setupTitleBar("管理手势密码", false);

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        modifyGestruePwdItem.setOnClickListener(this);
        openGestruePwdItem.setOnClickListener(this);
        switchButton.setOnClickListener(this);
    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the flag again on every resume keeps the switch matching the stored state after
        // returning from another page.
        switchButton.setChecked(dataCenter.isGesture());
        LogUtils.logWithLevel("isopen", Log.ERROR, dataCenter.isGesture() + "");
    }


    @Override
    public void onClickEvent(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.switchBtn:
                // The branch follows the switch's checked state at the moment the click is
                // handled. Checked asks for a new pattern with the skip option hidden; unchecked
                // asks for the current pattern with the close flag set.
                if (switchButton.isChecked()) {
                    intent = new Intent(ManageGestruePwdActivity.this, LockSetActivity.class);
                    intent.putExtra("hideSkip",true);
                    startActivityForResult(intent,8);

                }
                else {
                    intent = new Intent(ManageGestruePwdActivity.this, LockActivity.class);
                    intent.putExtra("Password", true);
                    intent.putExtra("CLOSE", true);
                    startActivityForResult(intent,9);
                }
                break;
            case R.id.modify_GestruePassword:
                if (v.getId() == R.id.modify_GestruePassword) {
                    // With the lock off there is no pattern to change, so only a toast is shown.
                    if (!dataCenter.isGesture()) {
                        ToastUtils.showMessage("手势没有开启");
                    } else {
                        intent = new Intent(ManageGestruePwdActivity.this, LockActivity.class);
                        intent.putExtra("Password", true);
                        startActivityForResult(intent,10);
                    }
                }
                break;
        }
    }

    // 关于手势密码界面的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled set (8) unchecks the
        // switch. A cancelled verify (9 or 10) marks the gesture flag on and checks the switch
        // again.
        if (requestCode==8 && resultCode == Activity.RESULT_CANCELED){
            switchButton.setChecked(false);
        } else if (requestCode==9 && resultCode == Activity.RESULT_CANCELED){
            AppPreferences.getInstance().setGesture(true);
            switchButton.setChecked(true);
        } else if (requestCode==10 && resultCode == Activity.RESULT_CANCELED){
            AppPreferences.getInstance().setGesture(true);
            switchButton.setChecked(true);
        }

        // Success results are checked after the cancel chain: request 8 turns the lock on and
        // request 9 turns it off, each through the data center and with a toast.
        if (8 == requestCode && resultCode == Activity.RESULT_OK) {
            dataCenter.setGesture(true);
            switchButton.setChecked(true);
            ToastUtils.showMessage("开启手势密码");
        }
        if (9 == requestCode && resultCode == Activity.RESULT_OK) {
            dataCenter.setGesture(false);
            switchButton.setChecked(false);
            ToastUtils.showMessage("关闭手势密码");
        }
        if (10 == requestCode && resultCode == Activity.RESULT_OK) {
            // After the verify for request 10 succeeds, a new pattern is requested only while the
            // preference reads off. The set screen reuses code 10, so its own result comes back
            // through these same branches.
            if (AppPreferences.getInstance().isGesture()) {
                return;
            }
            Intent intent;
            intent = new Intent(ManageGestruePwdActivity.this, LockSetActivity.class);
            intent.putExtra("hideSkip", true);
            startActivityForResult(intent, 10);
        }
        // Result code 112 on request 10 turns the lock off in the preferences and unchecks the
        // switch.
        if (10 == requestCode && resultCode == 112) {
            AppPreferences.getInstance().setGesture(false);
            switchButton.setChecked(false);
        }
    }
}

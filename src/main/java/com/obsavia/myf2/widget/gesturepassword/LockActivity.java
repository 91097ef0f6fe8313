/*
 * Checks a drawn gesture pattern against the one stored for the user, and also serves when the
 * gesture lock is changed or turned off, as chosen by the "Password" and "CLOSE" intent extras.
 * onCreate loads the stored pattern and the failed-attempt count from AppPreferences.
 * onPatternDetected either resets the count on a match or raises it on a miss, and after five
 * misses it disables input and offers a login. Both login routes go through startLoginForResult,
 * which clears the stored user state. onActivityResult then chooses between the main screen and
 * restarting gesture locking before the screen finishes.
 */
package com.obsavia.myf2.widget.gesturepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obsavia.myf2.R;
import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.utils.LogUtils;

import java.util.List;

public class LockActivity extends BaseActivity implements View.OnClickListener,
        LockPatternView.PatternListener {

    AppPreferences accountManager = AppPreferences.getInstance();
    private LockPatternView patternView;
    private List<LockPatternView.PatternCell> pattern;
    private String userId;
    private TextView forgetPasswordView;
    private TextView otherAccountView;
    private TextView userNameView;
    private boolean passwordMode;
    private boolean closeMode;
    private RelativeLayout bottomLayout;
    /**
     * Count of consecutive misses, saved per user, so the limit still holds when the screen is
     * opened again.
     */
    private int wrongCount = 0;

    /**
     * Message 1 clears the drawn pattern on the main thread. It arrives from a background thread
     * after a delay, so a wrong pattern stays visible briefly.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    patternView.clearPattern();

                    break;
            }
        }
    };

    public LockActivity() {
        // Initial value only; onCreate replaces it with the user id stored in AppPreferences.
        userId = SoftApplication.currentUserKey;
    }

    /**
     * Set in onCreate to the most recently created instance.
     */
    public static LockActivity instance;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        userId = accountManager.getUserId();
        String patternCode = null;

        // When the current user key is the literal "CURRENT_USER", the pattern belongs to the last
        // id in the comma-separated user list, so "a,b,c" gives "c". With no list, onCreate
        // returns early, leaving the layout shown but no views bound.
        if ("CURRENT_USER".equals(SoftApplication.currentUserKey)) {
            String userIds = AppPreferences.getInstance().getUsers();
            //当前没有用户
            if (userIds == null) {
                return;
            }
            String currentUserId = userIds.substring(userIds.lastIndexOf(",") + 1);
            patternCode = accountManager.getString(currentUserId);
        } else {
            patternCode = accountManager.getString(userId);
        }
        passwordMode = getIntent().getBooleanExtra("Password", false);
        closeMode = getIntent().getBooleanExtra("CLOSE", false);
        // The stored string is turned into cells so that equals can compare it with a drawn
        // pattern in onPatternDetected.
        pattern = LockPatternView.stringToPattern(patternCode);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        forgetPasswordView = (TextView) findViewById(R.id.forgetpassword);
        forgetPasswordView.setOnClickListener(this);
        otherAccountView = (TextView) findViewById(R.id.otheraccount);
        otherAccountView.setOnClickListener(this);
        userNameView = (TextView) findViewById(R.id.user_name);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        instance = this;

        // Close mode is checked first, so it wins when both extras are set.
        if (closeMode) {
            setupTitleBar("关闭手势密码", false);
        } else if (passwordMode) {
            setupTitleBar("修改手势密码", false);
            otherAccountView.setVisibility(View.GONE);
            bottomLayout.setGravity(Gravity.CENTER);
        } else {
            setupTitleBarWithBackOption("解锁手势密码", false, false);
        }
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.empty).showImageOnLoading(R.drawable.empty)
                .showImageOnFail(R.drawable.empty).build();
        // Restores this user's saved miss count, so earlier misses still count toward the limit of
        // five.
        wrongCount = accountManager.getIntBySuffix(userId);

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternStart() {
        Log.d("LockActivity", "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d("LockActivity", "onPatternCleared");
    }

    /**
     * 用户完成在界面中绘制手势密码后，这个回调将会被触发。需要验证用户绘制的手势。
     */
    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        Log.d("LockActivity", "onPatternDetected");
        // 验证用户绘制的手势．
        if (pattern.equals(this.pattern)) {
            // 密码正确．
            GesturePasswordManager.getInstance().reset();
            // A correct pattern clears the saved miss count. In password mode it also turns the
            // gesture flag off before returning RESULT_OK.
            accountManager.setIntBySuffix(userId, 0);
            if (passwordMode) {
                dataCenter.setGesture(false);
            }
            setResult(RESULT_OK);
            finish();
        } else {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

            // The background thread sleeps 500 ms and then posts message 1, so the Handler clears
            // the wrong pattern on the main thread.
            final Thread delayThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
            delayThread.start();
            // The count is saved and then read back. After the third miss it is 3, so the text
            // says 2 tries remain. The fifth miss makes it 5, which exceeds 4 and locks input.
            accountManager.setIntBySuffix(userId, ++wrongCount);
            if (accountManager.getIntBySuffix(userId) <= 4) {
                userNameView.setText("密码不正确还可以输入" + (5 - wrongCount) + "次");
            } else {
                userNameView.setText("您已连续5次输错手势，手势解锁已关闭，请重新登录。");
                patternView.disableInput();
                // Confirm goes to the forgot-password login (request 101) and cancel goes to the
                // other login (request 100).
                showConfirmDialogWithTitle("您已连续5次输错手势，手势解锁已关闭，请重新登录。", "忘记密码", "其他方式登录", new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        startForgotPasswordLogin();
                    }

                    @Override
                    public void onCancel(ConfirmDialog dialog) {
                        startLoginForResult(100);
                    }
                });
            }
        }
    }

    private void startForgotPasswordLogin() {
        startLoginForResult(101);
    }

    /**
     * Back does nothing unless in password mode, where it returns RESULT_CANCELED and closes.
     */
    @Override
    public void onBackPressed() {
        // 如果是修改密码 那么需要关闭该Activity
        if (passwordMode) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * User id saved before a login starts, so onActivityResult can tell whether a different
     * account signed in.
     */
    private String previousUserId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetpassword:
                startForgotPasswordLogin();
                break;
            case R.id.otheraccount:
                startLoginForResult(102);
                break;

        }

    }

    /**
     * Saves the current user id, clears user state and the stored preferences except the base URL,
     * resets GesturePasswordManager and turns the gesture flag off. The request code then tells
     * onActivityResult which route was taken: 100 from the lockout dialog's cancel, 101 for forgot
     * password, 102 for another account.
     */
    private void startLoginForResult(int requestCode) {
        previousUserId = AppPreferences.getInstance().getUserId();
        AppPreferences.getInstance().resetUserState();
        AppPreferences.getInstance().clearKeepingBaseUrl();
        Intent intent = new Intent(this, LoginActivity.class);
        GesturePasswordManager.getInstance().reset();
        LogUtils.logWithLevel("Lisopen", Log.ERROR, "" + dataCenter.isGesture());
        AppPreferences.getInstance().setGesture(false);
        LogUtils.logWithLevel("Lisopen1", Log.ERROR, "" + dataCenter.isGesture());
        intent.putExtra("userid", SoftApplication.currentUserKey);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (resultCode == RESULT_OK) {
            // Request 100 returns result 112 to the caller, and opens the main screen only when a
            // different user logged in.
            if (requestCode == 100) {
                setResult(112);
                LogUtils.logWithLevel("Lisopen2", Log.ERROR, "" + dataCenter.isGesture());
                // 不是当前用户时，回到首页
                if (!AppPreferences.getInstance().getUserId().equals(previousUserId)) {
                    this.startActivity(new Intent(this, MainActivity.class));
                }
            } else if (requestCode == 101 || requestCode == 102) {

                LogUtils.logWithLevel("LUser", Log.ERROR, "" + AppPreferences.getInstance().getUserId());
                LogUtils.logWithLevel("LCurUser", Log.ERROR, "" + previousUserId);
                // 不是当前用户时，回到首页
                if (!AppPreferences.getInstance().getUserId().equals(previousUserId)) {
                    this.startActivity(new Intent(this, MainActivity.class));
                } else {
                    // For the same user, the forgot-password route clears state again and opens
                    // LockSetActivity to set a new pattern. Both 101 and 102 then restart
                    // GesturePasswordManager.
                    if (requestCode == 101) {
                        AppPreferences.getInstance().resetUserState();
                        startActivity(LockSetActivity.createIntent(this));
                    }
                    GesturePasswordManager.getInstance().start();
                }
            }
        } else {
            // Any result other than RESULT_OK sends the user to the main screen.
            this.startActivity(new Intent(this, MainActivity.class));
        }
        // Every result path closes this screen here.
        finish();
        LogUtils.logWithLevel("Lisopen3", Log.ERROR, "" + dataCenter.isGesture());
    }


    /**
     * These BaseActivity hooks are left empty because all setup happens in onCreate.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View view) {

    }
}

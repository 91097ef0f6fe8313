/*
 * Base for the app's screens. onCreate fills the shared fields, registers the screen in
 * SoftApplication.activityStack, then calls the four init hooks in a fixed order. Clicks go to
 * onClickEvent. The class tracks one reused loading dialog and at most one prompt dialog, and
 * onDestroy dismisses both and removes the screen from the stack. The title bar, auth check, text
 * watcher and stay report are helpers that subclasses call when needed.
 */
package com.obsavia.myf2.framework.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.auth.AuthActivity;
import com.obsavia.myf2.auth.BetweenActivity;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.dialog.NoticeDialog;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.bean.MessageConfigInfo;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens. onCreate fills the shared fields, then runs the hooks in the order
 * initData, initViews, initListeners, initEvents; the layout is set in initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String ERROR_BROADCAST_ACTION = "com.obsavia.myf2.ERROR_BROADCAST_ACTION";
    public static final String SHOW_NETWORK_ERROR_EXTRA = "show_network_error";

    /**
     * Log tag of the screen.
     */
    protected String className = getClass().getSimpleName();
    /**
     * These are set in onCreate before any hook runs, so the hooks can rely on them.
     */
    public Activity activity;
    public SoftApplication application;
    public AppPreferences dataCenter;
    /**
     * Null when no common or message configuration is cached yet.
     */
    public CommonConfigInfo.DataBean.CommonsBean commonConfig;
    public MessageConfigInfo.DataBean.MessagesBean messageConfig;

    /**
     * Created on first use and reused for every later show.
     */
    private LoadingDialog loadingDialog;
    /**
     * The single prompt currently tracked; a new prompt replaces it.
     */
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        application = SoftApplication.instance;
        dataCenter = AppPreferences.getInstance();
        // Only the commons or messages part of each cached configuration is kept; with no cache
        // the field stays null.
        CommonConfigInfo.DataBean common = dataCenter.getCommonConfig();
        if (common != null) {
            commonConfig = common.commons;
        }
        MessageConfigInfo.DataBean message = dataCenter.getMessageConfig();
        if (message != null) {
            messageConfig = message.messages;
        }
        // Added before the hooks run and removed in onDestroy.
        SoftApplication.activityStack.add(this);

        initData();
        initViews();
        initListeners();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed here so none outlives the screen's window.
        SoftApplication.activityStack.remove(this);
        dismissProgressDialog();
        dismissLoadingDialog();
        super.onDestroy();
    }

    public abstract void initData();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initEvents();

    public abstract void onClickEvent(View v);

    @Override
    public void onClick(View v) {
        onClickEvent(v);
    }

    /**
     * Sets the title of the layout's title bar; back acts as onBackPressed. showUserIcon shows the
     * right-hand icon, which opens the message center.
     */
    public void setupTitleBar(String title, boolean showUserIcon) {
        setupTitleBarWithBackOption(title, true, showUserIcon);
    }

    /**
     * Each view is looked up by id and skipped when the layout lacks it. showBack set to false
     * hides the back view rather than removing its listener.
     */
    public void setupTitleBarWithBackOption(String title, boolean showBack, boolean showUserIcon) {
        TextView titleView = (TextView) findViewById(R.id.tv_title_content);
        if (titleView != null) {
            titleView.setText(title);
        }
        View backView = findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
            // A listener the screen set itself is kept.
            if (!backView.hasOnClickListeners()) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        View userView = findViewById(R.id.iv_user);
        if (userView != null) {
            userView.setVisibility(showUserIcon ? View.VISIBLE : View.GONE);
            if (!userView.hasOnClickListeners()) {
                userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMessageCenter();
                    }
                });
            }
        }
    }

    private void openMessageCenter() {
        // Does nothing without cached common configuration. When checkAuthAndLogin fails, it may
        // already have opened login or verification instead. The page address is the H5 base, then
        // the introduce path, then "?app=" and the token.
        if (commonConfig != null && checkAuthAndLogin()) {
            Intent intent = new Intent(this, MessageBoxAct.class);
            intent.putExtra("url", commonConfig.h5_base_url + commonConfig.introduce_app_url + "?app=" + dataCenter.getToken());
            intent.putExtra("title", "消息中心");
            startActivity(intent);
        }
    }

    public void setTitleBarHidden(boolean hidden) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (hidden) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /**
     * Transparent status bar drawn over by the layout, as on the welcome screen (API 21 and up).
     */
    public void setImmersiveStatusBar(boolean immersive) {
        // Passing false, or running below API 21, changes nothing, so it never restores a normal
        // status bar.
        if (immersive && Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Skips showing while already shown or while the screen is finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * showLoading and hideLoading are aliases for the progress dialog pair.
     */
    public void showLoading() {
        showProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * A prompt with a single "知道了" button.
     */
    public void showLoadingDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setOkText("知道了");
        showPrompt(dialog);
    }

    /**
     * Dismisses the prompt opened by showLoadingDialog, showConfirmDialog or the prompt helpers.
     */
    public void dismissLoadingDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next prompt starts with nothing tracked.
        promptDialog = null;
    }

    public void showToast(String msg) {
        ToastUtils.showMessage(msg);
    }

    public void toast(String msg) {
        ToastUtils.showMessage(msg);
    }

    public void showConfirmDialog(String msg, String okText, MessageDialog.OkListener listener) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setOkText(okText);
        dialog.setListener(listener);
        showPrompt(dialog);
    }

    public void showConfirmDialog(String msg, String yesText, String noText, ConfirmDialog.ConfirmListener listener) {
        showConfirmDialogWithTitle(msg, yesText, noText, listener);
    }

    public void showConfirmDialogWithTitle(String msg, String yesText, String noText, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // Only the two buttons close it, so the lock screen cannot be left without a choice.
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setYesText(yesText);
        dialog.setNoText(noText);
        dialog.setListener(listener);
        showPrompt(dialog);
    }

    /**
     * Same name as the ConfirmDialog variant; the listener type picks this overload, which shows a
     * titled NoticeDialog.
     */
    public void showConfirmDialogWithTitle(String title, String msg, String okText, NoticeDialog.OkListener listener) {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setOkText(okText);
        dialog.setListener(listener);
        showPrompt(dialog);
    }

    public void showPromptDialogWithTitle(String title, String msg, String yesText, String noText, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setYesText(yesText);
        dialog.setNoText(noText);
        dialog.setListener(listener);
        showPrompt(dialog);
    }

    public void showPromptDialogWithIcon(String msg, String yesText, String noText, int type, String bankCardNo, ConfirmDialog.ConfirmListener listener) {
        // Passes a null source to the full variant.
        showPromptDialogWithIconAndButton(msg, yesText, noText, type, bankCardNo, null, listener);
    }

    public void showPromptDialogWithIconAndButton(String msg, String yesText, String noText, int type, String bankCardNo, String source, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setYesText(yesText);
        dialog.setNoText(noText);
        dialog.setType(type);
        dialog.setBankCardNo(bankCardNo);
        dialog.setSource(source);
        dialog.setListener(listener);
        showPrompt(dialog);
    }

    private void showPrompt(Dialog dialog) {
        // Only one prompt is kept at a time, so the previous one is closed first. When finishing,
        // the dialog is still tracked but not shown.
        dismissLoadingDialog();
        promptDialog = dialog;
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Calls listener.onTextEdited with the new text after each change. A change the listener makes
     * itself (setText) does not call it again.
     */
    public void addTextWatcher(final EditText editText, final TextEditListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            // True while the listener runs, so text it sets inside onTextEdited does not call it
            // again.
            private boolean editing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                editing = true;
                try {
                    listener.onTextEdited(s.toString(), editText);
                } finally {
                    // Reset in finally, so a listener that throws still gets later edits.
                    editing = false;
                }
            }
        });
    }

    public interface TextEditListener {
        void onTextEdited(String text, EditText editText);
    }

    /**
     * Returns true only when identityValidation and faceValidation are both "1". With no token it
     * opens login. Otherwise an identity value of "0" opens AuthActivity, else a face value of "0"
     * opens BetweenActivity.
     */
    public boolean checkAuthAndLogin() {
        // Returns false on every path except both values being "1". With a token but no cached
        // auth info, or values other than "0", it opens nothing.
        if (!dataCenter.hasToken()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            IsAuthedInfo.DataBean info = dataCenter.getAuthed();
            if (info != null) {
                if ("1".equals(info.identityValidation) && "1".equals(info.faceValidation)) {
                    return true;
                } else if ("0".equals(info.identityValidation)) {
                    startActivity(new Intent(this, AuthActivity.class));
                } else if ("0".equals(info.faceValidation)) {
                    startActivity(new Intent(this, BetweenActivity.class));
                }
            }
        }
        return false;
    }

    /**
     * Reports the whole seconds since beginTime under the page name.
     */
    public void reportPageStayDuration(Context context, long beginTime, String pageName) {
        long duration = System.currentTimeMillis() - beginTime;
        Map<String, Object> stay = new HashMap<>();
        // Integer division drops the remainder; for example, a stay of 12,500 ms is reported as
        // 12.
        stay.put("页面停留时长", duration / 1000);
        TCAgent.onEvent(context, pageName, "页面停留时长", stay);
    }
}

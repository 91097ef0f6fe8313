/*
 * Base for app dialogs, where subclasses supply a layout id and wire views in initView. onCreate
 * runs on the first show and inflates the layout as window content on a transparent ColorDrawable.
 * It stops outside touches from cancelling the dialog and dims what is behind it. show stretches
 * the window to the screen width. showAutoDismiss shows at the themed width and can close itself
 * after 500 ms.
 */
package com.obsavia.myf2.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.obsavia.myf2.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    
    protected abstract int getLayoutId();
    protected abstract void initView(View view);
    private Activity activity;
    public BaseDialog(Context context){
        this(context, R.style.MyDialog);
        // The cast requires an Activity context; any other Context throws ClassCastException. show
        // later needs its window manager.
        activity = (Activity) context;
    }
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(getLayoutId(), null,false);
        setCanceledOnTouchOutside(false);

        getWindow().setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable());

        initView(layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        // Sizing comes after super.show(), so on the first show onCreate has already set up the
        // window.
        super.show();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(p);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 显示弹出框并设置是否自动隐藏
     * @param autoDismiss 如果true，自动隐藏，否则不会
     */
    public void showAutoDismiss(boolean autoDismiss) {
        // Dialog.show is called directly here, so the width is not stretched to the screen.
        super.show();
        if (autoDismiss) {
            setCancelable(true);
            CountDownTimer timer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The check skips dismissing a dialog that was closed before the 500 ms ran
                    // out.
                    if (BaseDialog.this.isShowing()) {
                        BaseDialog.this.dismiss();
                    }
                }
            };
            timer.start();
        }
    }
}

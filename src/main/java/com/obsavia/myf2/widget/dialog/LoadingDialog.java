/*
 * Shows a spinning image as a busy indicator that an outside touch cannot close. The rotation is
 * built once in initView, started after each show and cleared after each dismiss. initView must
 * therefore have run before show() reaches startAnimation.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

/**
 * 加载中弹出框
 */

public class LoadingDialog extends BaseDialog {
    private ImageView loadingImage;
    private RotateAnimation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context);
        // Touches outside the dialog are ignored, so only code that calls dismiss removes the
        // indicator.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initView(View view) {
        loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
        // One full turn about the image centre every 1000 ms at constant speed, repeated
        // forever.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void show() {
        super.show();
        // The animation starts after super.show() so that the image is on screen when it begins.
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the animation stops the endless rotation, so a reused dialog starts again from
        // 0 degrees on the next show.
        loadingImage.clearAnimation();
    }
}

/*
 * Shows one line of gray text that changes with a vertical slide. The switcher builds its two text
 * views from makeView, and on each text change the outgoing view moves up while the incoming one
 * enters from below.
 */
package com.obsavia.myf2.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 竖直滚动的单行文字(滚动广告语):每次setText时旧文字向上移出,新文字从下方移入。
 * resetAnimations重新设置移入、移出动画,供下一次setText使用
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final long DURATION = 300;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory must be set before any setText, because the switcher takes its two child
        // views from makeView.
        setFactory(this);
        resetAnimations();
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The size is in scaled pixels.
        textView.setTextSize(13);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    //新文字从下方移入,旧文字向上移出
    public void resetAnimations() {
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
    }

    private Animation createAnimation(float fromY, float toY) {
        // Offsets are fractions of the view's own height, so 1 starts one full line below and -1
        // ends one line above.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        // Keeps each view at its end position once the 300 ms slide finishes.
        animation.setFillAfter(true);
        return animation;
    }
}

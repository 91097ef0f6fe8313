/*
 * Draws a switch itself instead of using the CompoundButton check mark. CompoundButton keeps the
 * checked state and toggles it on click. onMeasure asks for a 50 by 30 dp default. onDraw paints
 * the track in the on or off colour with the white thumb at the matching end.
 */
package com.obsavia.myf2.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮:点击时先切换选中状态,再回调OnClickListener(与CompoundButton相同),
 * 因此onClick中isChecked()读到的是新状态。绘制为圆角轨道加圆形滑块,开为右侧彩色
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = Color.parseColor("#E8453C");
    private static final int OFF_COLOR = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The default check mark and background are removed so only the drawing in onDraw shows.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws on every state change, whether from a click or a call.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 50 dp unless the parent's limit is smaller or its exact size differs.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a height of 60 px the inset is 3, the track runs from 3 to 57, its corner radius is
        // 27 and the thumb radius is 27 - 6 = 21.
        float inset = getHeight() * 0.05f;
        track.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = track.height() / 2;
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float thumbRadius = radius - inset * 2;
        // The thumb centre sits one corner radius in from the track end, so it lines up with the
        // rounded end.
        float cx = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }
}

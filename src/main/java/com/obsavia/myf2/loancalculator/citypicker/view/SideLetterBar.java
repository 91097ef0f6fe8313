/*
 * Vertical A to Z index bar that draws the 26 letters in equal slots, maps a touch height to a
 * slot, and reports each newly touched letter to a listener. The touched letter is also
 * highlighted and shown in an optional overlay TextView. Touch state lives in touchIndex and
 * touching; lifting the finger clears both and hides the overlay. Nothing is highlighted or
 * reported unless a listener has been set.
 */
package com.obsavia.myf2.loancalculator.citypicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;

public class SideLetterBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private TextView overlayView;
    private OnLetterChangedListener letterChangedListener;

    /**
     * -1 means no letter is highlighted.
     */
    private int touchIndex = -1;

    private Paint paint = new Paint( );

    private boolean touching = false;

    public SideLetterBar(Context context) {
        super(context);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverlay(TextView overlay) {
        this.overlayView = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) canvas.drawColor(Color.TRANSPARENT);
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer division, so leftover pixels end up below Z. Example: a height of 530 gives 20
        // per letter.
        int singleHeight = viewHeight / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setTextSize(getResources().getDimension(R.dimen.city_other_text));
            paint.setColor(getResources().getColor(R.color.gray_citypicker));
            paint.setAntiAlias(true);
            if (i == touchIndex) {
                paint.setColor(getResources().getColor(R.color.gray_deep));
            }
            float xPos = viewWidth / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of slot i: with 20-pixel slots, C (i = 2) is drawn
            // at y = 60.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Reset clears the highlight color, so the next letter starts again from the settings
            // applied above.
            paint.reset();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldTouchIndex = touchIndex;
        final OnLetterChangedListener listener = letterChangedListener;
        // Example: y = 130 on a 520-pixel bar gives 130 / 520 * 26 = 6.5, truncated to 6, the
        // letter G. A y below the bar gives 26 or more and is ignored, while truncation toward
        // zero maps a slightly negative y to A.
        final int letterIndex = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Only a change of slot is reported, so moving within one letter's slot does not
                // call the listener again.
                if (oldTouchIndex != letterIndex && listener != null) {
                    if (letterIndex >= 0 && letterIndex < LETTERS.length) {
                        listener.onLetterChanged(LETTERS[letterIndex]);
                        touchIndex = letterIndex;
                        invalidate();
                        if (overlayView != null) {
                            overlayView.setVisibility(View.VISIBLE);
                            overlayView.setText(LETTERS[letterIndex]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldTouchIndex != letterIndex && listener != null) {
                    if (letterIndex >= 0 && letterIndex < LETTERS.length) {
                        listener.onLetterChanged(LETTERS[letterIndex]);
                        touchIndex = letterIndex;
                        invalidate();
                        if (overlayView != null) {
                            overlayView.setVisibility(View.VISIBLE);
                            overlayView.setText(LETTERS[letterIndex]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                touchIndex = -1;
                invalidate();
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.letterChangedListener = listener;
    }

    public interface OnLetterChangedListener {

        void onLetterChanged(String letter);
    }
}

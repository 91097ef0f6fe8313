/*
 * Draws a scanning frame over the camera preview: four translucent rectangles cover everything
 * outside a centered frame, and each edge is stroked in white, or in green at twice the thickness
 * once its flag is 1. The four setters redraw through postInvalidate, so they can be called from
 * any thread. onDraw recomputes the frame from the current view size on every pass.
 */
package com.obsavia.myf2.utils.wintong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 银行卡扫描取景框:框外半透明遮罩,框的四条边在识别到卡片对应边缘时高亮。
 * 框的位置与ScanCamera设置的识别区域一致:上下边距为高度的1/10(4:3屏为1/5),宽度为框高的1.58577倍,水平居中
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x99000000;
    private static final int LINE_COLOR = Color.WHITE;
    private static final int FOUND_COLOR = Color.GREEN;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    //四条边是否已对齐,1为对齐
    private int leftLine;
    private int topLine;
    private int rightLine;
    private int bottomLine;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftLine(int leftLine) {
        this.leftLine = leftLine;
        postInvalidate();
    }

    public void setTopLine(int topLine) {
        this.topLine = topLine;
        postInvalidate();
    }

    public void setRightLine(int rightLine) {
        this.rightLine = rightLine;
        postInvalidate();
    }

    public void setBottomLine(int bottomLine) {
        this.bottomLine = bottomLine;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1920x1080 view, which is not 4:3, top is 108, bottom 972, frame height 864, frame
        // width 1370 and left 275; a 1440x1080 view gives top 216 and left 206.
        int top = height / 10;
        if (width * 3 == height * 4) {
            top = height / 5;
        }
        int bottom = height - top;
        int left = (width - (int) ((bottom - top) * 1.58577)) / 2;
        int right = width - left;
        frame.set(left, top, right, bottom);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The four rectangles tile the area around the frame without overlapping, so the
        // translucent color is never applied twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // The stroke grows with height but is never thinner than 4 pixels; at 1080 high it is 9.
        float stroke = Math.max(4f, height / 120f);
        drawEdge(canvas, leftLine, frame.left, frame.top, frame.left, frame.bottom, stroke);
        drawEdge(canvas, topLine, frame.left, frame.top, frame.right, frame.top, stroke);
        drawEdge(canvas, rightLine, frame.right, frame.top, frame.right, frame.bottom, stroke);
        drawEdge(canvas, bottomLine, frame.left, frame.bottom, frame.right, frame.bottom, stroke);
    }

    private void drawEdge(Canvas canvas, int found, float x1, float y1, float x2, float y2, float stroke) {
        paint.setStyle(Paint.Style.STROKE);
        // Only the exact value 1 counts as found; any other value draws the plain white edge.
        paint.setStrokeWidth(found == 1 ? stroke * 2 : stroke);
        paint.setColor(found == 1 ? FOUND_COLOR : LINE_COLOR);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}

/*
 * Draws one month as a seven-column grid under a weekday header row, with an outlined circle on
 * today and a filled circle on the selected day. The month field always holds the first day of the
 * shown month at midnight. Drawing, hit testing and month navigation all work out day positions
 * from it. A tap on a day stores that day, redraws the view and reports the day to the listener.
 */
package com.obsavia.myf2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历控件:一行星期标题加六行日期,只显示当前月的日期。
 * 点击一天即选中并回调(起止日期都是这一天);调用方只用单选,selectMore只是记下的标志
 */
public class CalendarView extends View {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /** 当前显示月份的1日 */
    private final Calendar month = Calendar.getInstance();
    private boolean selectMore;
    private Date selectedDate;
    private OnDateSelectListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setCalendarData(new Date());
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    //显示date所在的月份
    public void setCalendarData(Date date) {
        // Snapping to day 1 at midnight keeps the first-column math valid and lets day dates be
        // compared by equality.
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);
        invalidate();
    }

    //当前显示的年月,格式yyyy-MM
    public String getYearAndmonth() {
        return monthFormat.format(month.getTime());
    }

    public String prevMonth() {
        // Adding a month to day 1 always lands on day 1, so the first-day invariant still holds.
        month.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String nextMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    public void setOnItemClickListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is seven rows, each 0.8 of a cell width, which is 0.8 of the width; 700 wide
        // gives 560 high, then resolved against the parent's limit.
        int height = (int) (width / 7f * 0.8f * (ROWS + 1));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float rowHeight() {
        return getHeight() / (float) (ROWS + 1);
    }

    //本月1日在第一行中的列号(0为星期日)
    private int firstColumn() {
        // SUNDAY is 1, so a month that starts on a Wednesday (4) gets column 3.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = cellWidth();
        float rowHeight = rowHeight();
        textPaint.setTextSize(rowHeight * 0.38f);
        // Half of descent plus ascent is negative, so subtracting it moves the baseline until the
        // text is centered on the given y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), rowHeight / 2 - textOffset, textPaint);
        }

        Calendar today = Calendar.getInstance();
        clearTime(today);
        Calendar day = (Calendar) month.clone();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = firstColumn();
        float radius = Math.min(cellWidth, rowHeight) * 0.42f;
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Day cells start below the header row; with first column 3, day 10 has index 12,
            // column 5, and a center at 2.5 row heights.
            int index = first + d - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            float cy = rowHeight * (index / 7 + 1.5f);
            Date date = day.getTime();
            // Each drawn date is midnight of its day, like the stored selection, so equality
            // matches the same calendar day.
            boolean selected = date.equals(selectedDate);
            if (selected) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(Color.parseColor("#E8453C"));
                canvas.drawCircle(cx, cy, radius, markPaint);
            } else if (day.equals(today)) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(2);
                markPaint.setColor(Color.parseColor("#E8453C"));
                canvas.drawCircle(cx, cy, radius, markPaint);
            }
            textPaint.setColor(selected ? Color.WHITE : Color.parseColor("#333333"));
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event is what lets the later up event reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getAction() != MotionEvent.ACTION_UP)
            return super.onTouchEvent(event);
        // Subtracting 1 skips the header row; with first column 3, a tap in row 1, column 5 gives
        // day 7 + 5 - 3 + 1 = 10.
        int row = (int) (event.getY() / rowHeight()) - 1;
        int column = (int) (event.getX() / cellWidth());
        int d = row * 7 + column - firstColumn() + 1;
        // Taps on the header, past the right edge, or on blank cells before day 1 or after the
        // last day are consumed without selecting anything.
        if (row < 0 || column < 0 || column > 6 || d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH))
            return true;
        Calendar clicked = (Calendar) month.clone();
        clicked.set(Calendar.DAY_OF_MONTH, d);
        onDateClicked(clicked.getTime());
        return true;
    }

    private void onDateClicked(Date clickedDate) {
        selectedDate = clickedDate;
        invalidate();
        if (listener != null) {
            // Start date, end date and clicked date are all the same single day.
            listener.onDateSelected(clickedDate, clickedDate, clickedDate);
        }
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public interface OnDateSelectListener {
        void onDateSelected(Date startDate, Date endDate, Date clickedDate);
    }
}

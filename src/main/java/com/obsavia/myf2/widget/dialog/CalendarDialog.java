/*
 * Wraps a CalendarView in a dialog that closes on an outside tap. The header shows year and month,
 * and each arrow pages the calendar and rewrites the header from the returned year-month string. A
 * date click either formats the date, passes that string to the listener and closes, or in
 * multi-select mode only toasts the range.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：日历Dialog
 */
public class CalendarDialog extends BaseDialog {
    private CalendarView calendarView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView centerText;

    private Date initialDate;
    private SimpleDateFormat dateFormat;
    private OnDateSelectedListener listener;
    private final Context context;

    public CalendarDialog(Context context, Date initialDate, OnDateSelectedListener listener) {
        super(context);
        this.context = context;
        this.initialDate = initialDate;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void initView(View view) {
        setCanceledOnTouchOutside(true);
        // Gives zero-padded text in this pattern, eleven characters for a four-digit year; the
        // listener receives this string, not a Date.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        calendarView = (CalendarView) view.findViewById(R.id.calendar);
        // The click handler below branches on isSelectMore, so this decides whether a click
        // returns one date or only shows a toast.
        calendarView.setSelectMore(false);
        leftButton = (ImageButton) view.findViewById(R.id.calendarLeft);
        centerText = (TextView) view.findViewById(R.id.calendarCenter);
        rightButton = (ImageButton) view.findViewById(R.id.calendarRight);
        calendarView.setCalendarData(new Date());
        // getYearAndmonth returns year and month joined by "-". At least two parts are needed, or
        // yearMonth[1] throws.
        String[] yearMonth = calendarView.getYearAndmonth().split("-");
        centerText.setText(yearMonth[0] + "年" + yearMonth[1] + "月");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prevMonth and nextMonth return the new year-month in the same dash form, so the
                // header is rebuilt exactly as at startup.
                String prevMonth = calendarView.prevMonth();
                String[] yearMonth = prevMonth.split("-");
                centerText.setText(yearMonth[0] + "年" + yearMonth[1] + "月");
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nextMonth = calendarView.nextMonth();
                String[] yearMonth = nextMonth.split("-");
                centerText.setText(yearMonth[0] + "年" + yearMonth[1] + "月");
            }
        });
        calendarView.setOnItemClickListener(new CalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date startDate, Date endDate, Date clickedDate) {
                if (calendarView.isSelectMore()) {
                    // Range mode neither calls the listener nor dismisses.
                    ToastUtils.showMessage(dateFormat.format(startDate) + "到" + dateFormat.format(endDate));
                } else {
                    // listener is called without a null check, so the constructor must get a
                    // non-null one.
                    listener.onDateSelected(dateFormat.format(clickedDate));
                    dismiss();
                }
            }
        });
    }

    /**
     * The views here use their own anonymous listeners, so this override is empty.
     */
    @Override
    public void onClick(View v) {

    }

    public interface OnDateSelectedListener {
        public void onDateSelected(String text);
    }
}

/*
 * Shows the result screen after a repayment date change. initViews reads the new date text and a
 * flag from the launching Intent. initListeners then puts the date into the view with enlarged
 * unit characters and picks the hint wording from the flag, so initViews must run before
 * initListeners.
 */
package com.obsavia.myf2.usercenter.adjustdate;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;

/**
 * 修改还款日成功
 */
public class AdjustSuccessActivity extends BaseActivity {
    /**
     * Selects the next-period hint when true and the current-period hint when false. A missing
     * extra defaults to false, which gives the current-period wording.
     */
    private boolean preRepayBeforeToday;
    private String newDate;
    private TextView preDateView;
    private TextView hintView;

    @Override
    public void initData() {
        setContentView(R.layout.activity_adjust_success);
        setupTitleBar("修改还款日", true);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        newDate = intent.getStringExtra("newDate");
        preRepayBeforeToday = intent.getBooleanExtra("isPreRepayDateBeforeToday", false);
    }

    @Override
    public void initListeners() {
        preDateView = (TextView) findViewById(R.id.tv_pre_date);
        hintView = (TextView) findViewById(R.id.tv_xiugaiwei);

        // An empty or missing date leaves the layout's own text in place and skips the
        // highlighting.
        if (!TextUtils.isEmpty(newDate)) {
            // 设定预计还款日
            preDateView.setText(newDate);

            // 高亮显示日期
            highlightDate();
        }

        if (preRepayBeforeToday) {
            hintView.setText("下期还款日为");
        } else {
            hintView.setText("本期还款日为");
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {

    }

    /**
     * 高亮还款日
     */
    private void highlightDate() {
        // For text shaped like yyyy年MM月dd日, positions 4, 7 and 10 are 年, 月 and 日, so these spans
        // enlarge the unit characters to 24dp, not the digits. Text shorter than 11 characters
        // makes setSpan throw IndexOutOfBoundsException.
        SpannableString spanneString = new SpannableString(preDateView.getText().toString().trim());
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        preDateView.setText(spanneString);
        preDateView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}

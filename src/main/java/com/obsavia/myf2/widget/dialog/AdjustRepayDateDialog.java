/*
 * Confirms a repayment-date change: initView builds one of two sentences from the stored dates by
 * isFixedDateMode, enlarges and darkens both dates with spans found by searching for marker
 * characters, and shows the day of month later repayments fall on. The OK button runs the Task and
 * closes; cancel only closes.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.task.Task;
import com.obsavia.myf2.framework.dialog.BaseDialog;

/**
 * 描述：还款日调整提示框
 */
public class AdjustRepayDateDialog extends BaseDialog {
    /** 取消*/
    private TextView tvCancel;
    /** 确认*/
    private TextView tvOk;
    /** 本期还款日*/
    private TextView tvDate;
    /** 下期还款日*/
    private TextView tvAdjustedDate;
    private Task listener;
    /**
     * 当前的还款日
     */
    private String currentRepayDate;
    /**
     * 还款调整为的下一个具体的还款日
     */
    private String adjustedDate;
    /**
     * 调整还款日的模式：true—调整本期还款日，false—调整下期还款日
     */
    private boolean isFixedDateMode;

    /**
     * Only stores the arguments; all text is built later in initView from these fields.
     */
    public AdjustRepayDateDialog(Context context, String currentRepayDate, String adjustedDate, boolean isFixedDateMode, Task listener) {
        super(context);
        this.currentRepayDate = currentRepayDate;
        this.adjustedDate = adjustedDate;
        this.isFixedDateMode = isFixedDateMode;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adjust_repaydate_dialog;
    }

    @Override
    protected void initView(View view) {
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvAdjustedDate = (TextView) view.findViewById(R.id.tv_adjusted_date);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        String repayDateText;
        if (!isFixedDateMode) {
            repayDateText = String.format("本期还款日为%s\n下期还款日调整为%s",currentRepayDate,adjustedDate);
        } else {
            repayDateText = String.format("本期还款日由%s\n调整为%s",currentRepayDate,adjustedDate);
        }
        SpannableString spannableString = new SpannableString(repayDateText);
        if (!isFixedDateMode) {
            // In this sentence the first 为 sits right before currentRepayDate, and 整 followed by 为
            // before adjustedDate, so +1 and +2 land on each date's first character. Each span
            // covers 11 characters, so both dates must be at least that long or setSpan is out of
            // range.
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), repayDateText.indexOf("为") + 1, repayDateText.indexOf("为") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), repayDateText.indexOf("整") + 2, repayDateText.indexOf("整") + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Here 由 precedes currentRepayDate and the only 为 in the template precedes
            // adjustedDate, with the same 11-character width.
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), repayDateText.indexOf("由") + 1, repayDateText.indexOf("由") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), repayDateText.indexOf("为") + 1, repayDateText.indexOf("为") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!isFixedDateMode) {
            // Uses exactly the ranges of the size spans above, so size and colour always cover the
            // same characters.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), repayDateText.indexOf("为") + 1, repayDateText.indexOf("为") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), repayDateText.indexOf("整") + 2, repayDateText.indexOf("整") + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), repayDateText.indexOf("由") + 1, repayDateText.indexOf("由") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), repayDateText.indexOf("为") + 1, repayDateText.indexOf("为") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvDate.setText(spannableString);
        tvDate.setMovementMethod(LinkMovementMethod.getInstance());


        // Keeps the text from two characters before the first 日 in adjustedDate to its end, so a
        // date ending in 15日 gives 后续还款日为每月15日. adjustedDate must contain 日 at index 2 or later,
        // or substring throws.
        String afterAdjusted = String.format("后续还款日为每月%s", adjustedDate.substring(adjustedDate.indexOf("日") - 2), adjustedDate.indexOf("日"));
        SpannableString adjustedSpannable = new SpannableString(afterAdjusted);
        // The 5 characters after 为 are 每月 plus a three-character day such as 15日, so the whole
        // monthly day is enlarged.
        adjustedSpannable.setSpan(new AbsoluteSizeSpan(20, true), afterAdjusted.indexOf("为") + 1, afterAdjusted.indexOf("为") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAdjustedDate.setText(adjustedSpannable);
        tvAdjustedDate.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // The Task runs before dismiss, while the dialog is still showing.
                listener.execute();
                dismiss();
                break;
        }
    }
}

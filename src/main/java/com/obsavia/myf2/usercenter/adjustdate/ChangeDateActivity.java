/*
 * Lets the user pick a new repayment date for one contract and submit it. The contract arrives as
 * a Serializable Intent extra, and its yyyyMMdd nextTermRepayDate is shown as yyyy年MM月dd日. Tapping
 * the date text or the icon opens a CalendarDialog, whose selection sets newDate, sameMonth and
 * the hint wording. Submitting shows an AdjustRepayDateDialog whose Task calls submitChange, which
 * posts the date with its unit characters removed; on state 0 it opens AdjustSuccessActivity with
 * the date and a period flag. showDatePicker must run before submitChange, since it sets
 * preRepayBeforeToday and newDate.
 */
package com.obsavia.myf2.usercenter.adjustdate;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.task.Task;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.usercenter.bean.OrderListInfoToAdjustDate;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.AdjustRepayDateDialog;
import com.obsavia.myf2.widget.dialog.CalendarDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

/**
 * 修改还款日
 */
public class ChangeDateActivity extends BaseActivity {
    /**
     * Read from the Intent in initViews; finish() is called there when the extra is missing.
     */
    private OrderListInfoToAdjustDate.DataBean.ItemsBean contract;
    private TextView preDateView;
    private TextView newDateView;
    private ImageView chooseDateIcon;
    private TextView submitView;
    private String newDate;// 要修改的新日期
    private boolean preRepayBeforeToday;// 预计还款日是不是在当天前
    /**
     * True when the picked month equals the month of nextTermRepayDate, and false until a date is
     * picked. It is passed to the confirm dialog, and its negation feeds the success screen's
     * flag.
     */
    private boolean sameMonth;
    private RelativeLayout newDateLayout;
    private TextView hintView;// 修改为


    @Override
    public void initData() {
        setContentView(R.layout.activity_changedate);
        setupTitleBar("修改还款日", true);
    }

    @Override
    public void initViews() {
        // 1.先取到传过来的信息
        Intent intent = getIntent();
        contract = (OrderListInfoToAdjustDate.DataBean.ItemsBean) intent
                .getSerializableExtra("adjustable_contract");

        if (contract == null) {
            finish();
        }
    }

    @Override
    public void initListeners() {
        // 初始化
        preDateView = (TextView) findViewById(R.id.tv_pre_date);
        hintView = (TextView) findViewById(R.id.tv_xiugaiwei);
        newDateView = (TextView) findViewById(R.id.tv_new_date);
        submitView = (TextView) findViewById(R.id.tv_do);
        chooseDateIcon = (ImageView) findViewById(R.id.iv_choose_date);

        // 新日期区
        newDateLayout = (RelativeLayout) findViewById(R.id.rl_newdate);

        newDateLayout.setOnClickListener(this);
        chooseDateIcon.setOnClickListener(this);
        newDateView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        // 显示预还款日
        if (contract != null) showRepayDate(contract.nextTermRepayDate);
    }

    /**
     * 显示预计还款日
     */
    private void showRepayDate(String nextTermRepayDate) {
        // Expects nextTermRepayDate to hold at least 8 characters in yyyyMMdd order. Substrings
        // 0–4, 4–6 and 6–8 become year, month and day, giving yyyy年MM月dd日.
        String year = nextTermRepayDate.substring(0, 4);
        String month = nextTermRepayDate.substring(4, 6);
        String day = nextTermRepayDate.substring(6, 8);
        preDateView.setText(String.format("%s年%s月%s日", year, month, day));

        // 高亮显示日期
        SpannableString spanneString = new SpannableString(preDateView.getText().toString().trim());
        // Uses the same 11-character layout as showNewDate: indices 4, 7 and 10 hold 年, 月 and 日,
        // which are enlarged to 24dp.
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        preDateView.setText(spanneString);
        preDateView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * 弹出日期选择器.
     */
    private void showDatePicker() {
        // 1.将当期还款日解析成日期型
        Date preRepayDate = null;
        // Uses the same yyyyMMdd pattern as showRepayDate. A parse failure is only printed and
        // leaves preRepayDate null.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            preRepayDate = df.parse(contract.nextTermRepayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 2.判断当期还款日是不是在当前日期之前
        Date now = new Date();
        // The parsed date is midnight at the start of the repay day, so a repay date of today
        // counts as before now at any later moment that day. The value is recomputed each time the
        // picker opens.
        preRepayBeforeToday = preRepayDate.before(now);

        // 3.弹出日期选择器
        CalendarDialog calendarDialog = new CalendarDialog(this, preRepayDate, new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String dateStr) {
                if (!TextUtils.isEmpty(dateStr)) {
                    String oriMonthStr = contract.nextTermRepayDate.substring(4, 6);// 取出原来的月份来
                    // Takes characters 5–6 of the picker's string as the month, which fits the
                    // yyyy年MM月dd日 shape that submitChange later strips. It is compared with
                    // characters 4–5 of the yyyyMMdd original. For example, a picked "07" against
                    // an original "06" makes sameMonth false and gives the next-period wording.
                    String monthStr = dateStr.substring(5, 7);
                    int selectedMonth = Integer.parseInt(monthStr);
                    int oriMonth = Integer.parseInt(oriMonthStr);
                    ChangeDateActivity.this.sameMonth = selectedMonth == oriMonth;
                    if (!sameMonth) {
                        hintView.setText("下期还款日修改为");
                    } else {
                        hintView.setText("本期还款日修改为");
                    }
                    // 高亮
                    SpannableString spannableString = new SpannableString(hintView.getText().toString().trim());
                    // Colours only the first two characters, the period word 下期 or 本期, dark grey.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hintView.setText(spannableString);
                    hintView.setMovementMethod(LinkMovementMethod.getInstance());
                    // 使可点
                    submitView.setEnabled(true);
                }
                // Stored even when empty; a later tap on tv_do is then ignored because newDate is
                // empty.
                newDate = dateStr;
                showNewDate(dateStr);
            }
        });
        calendarDialog.show();
    }

    @Override
    public void initEvents() {
        // 初始化完成，高亮显示日期
        String date = newDateView.getText().toString().trim();
        // Applies the unit-character enlargement to whatever text the layout starts with, so that
        // text needs at least 11 characters or setSpan throws.
        showNewDate(date);
    }

    /**
     * 显示新日期内容，高亮
     *
     * @param date
     */
    private void showNewDate(String date) {
        // The picker's dateStr is shown as it is, so it must arrive in the yyyy年MM月dd日 shape for
        // the spans to land on 年, 月 and 日.
        SpannableString spanneString = new SpannableString(date);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanneString.setSpan(new AbsoluteSizeSpan(24, true), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newDateView.setText(spanneString);
        newDateView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_do:// 提交申请
                // 展示弹窗（未选过新日期时不提交）
                if (TextUtils.isEmpty(this.newDate)) break;

                String prerepayDate = preDateView.getText().toString().trim();
                // This local shadows the field. The dialog shows this displayed text, while
                // submitChange sends the field set by the picker (the same date once one is picked).
                String newDate = newDateView.getText().toString().trim();

                // submitChange is reached only through this Task. The dialog receives both
                // displayed dates and sameMonth to word its confirmation.
                AdjustRepayDateDialog dialog = new AdjustRepayDateDialog(this
                        , prerepayDate
                        , newDate
                        , sameMonth
                        , new Task() {
                    @Override
                    public void execute() {
                        ChangeDateActivity.this.submitChange();
                    }
                });

                dialog.show();
                break;
            case R.id.tv_new_date:// 选择新日期
            case R.id.iv_choose_date:// 显示日期选择器
                showDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * 提交修改请求
     */
    private void submitChange() {
        // Both the error path and the response path dismiss this progress dialog.
        showProgressDialog();

        OkHttpUtils
                .post()
                .url("/rest/contract/update/repay_date")
                .addParams("contractNo", contract.contractNo)
                .addParams("repayDate",
                        newDate
                                .replace("年", "")
                                .replace("月", "")
                                .replace("日", "")
                )
                .build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((MyBaseResponse) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error only hides the progress dialog; the user stays on this
                        // screen and sees no message.
                        dismissProgressDialog();
                    }

                    public void handleResponse(MyBaseResponse response, int id) {
                        dismissProgressDialog();

                        if (response != null) {
                            // State 0 means success. Any other state keeps the user here and
                            // toasts the server's showMessage when it is non-empty.
                            if (response.state == 0) {
                                // 修改成功
                                Intent intent = new Intent(ChangeDateActivity.this, AdjustSuccessActivity.class);
                                intent.putExtra("newDate", newDate);
                                // A date in another month moves the next period, as the dialog said.
                                intent.putExtra("isPreRepayDateBeforeToday", preRepayBeforeToday || !sameMonth);
                                startActivity(intent);
                                // Finishing removes this screen, so going back from the success
                                // screen returns to whatever lies below it, not to the picker.
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }
                    }
                });
    }
}

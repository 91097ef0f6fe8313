/*
 * Early-repayment dialog in which the user picks a principal amount between a minimum and a
 * maximum taken from the Intent, by typing or by dragging a seek bar. It shows the handling fee
 * and the total that the server calculates for that amount. initData reads the extras;
 * initListeners binds the views, seeds the input with the minimum and requests the first
 * calculation, then wires a keyboard detector, the seek bar listener and a text watcher. The seek
 * bar and the text field drive each other, and the followSeekBar and userInput flags stop each one
 * echoing the other's update back. Submitting checks the amount, hands it, the displayed fees and
 * the last calculation results to RefundActivity, then closes the dialog.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.bean.CaculateResultBean;
import com.obsavia.myf2.utils.BigDecimalUtils;
import com.obsavia.myf2.utils.ToastUtils;

import java.util.Locale;

import okhttp3.Call;

/**
 * Function: 提前还款
 */
public class RefundDialogActivity extends BaseActivity{
    private TextView refundAdvanceMoneyText, payTotalMoneyText, atLeastMoneyText, atMostMoneyText;
    private EditText amountEdit;
    private SeekBar seekBar;
    private Button immediateRefundButton;
    private LinearLayout rootLayout;
    private ImageView cancelImage;
    private Intent intent;
    /**
     * Values from the launching Intent; atLeastMoney and atMostMoney bound the amount and are
     * parsed as numbers in several places, so they need to hold numeric text.
     */
    private String contactNo, atLeastMoney, atMostMoney, flexiblePayBagSaveFee, refundInadvanceMoney, payTotalMoney;
    /**
     * True while the layout listener considers the soft keyboard open; a recalculation runs only
     * when this changes from open to closed.
     */
    private boolean keyboardShown;
    /**
     * Repayment mode passed to RefundActivity, 21 or 22, chosen from the seek bar position at
     * submit time.
     */
    private int refundState;
    /**
     * When true, seek bar progress changes rewrite the amount field; typing sets it false so that
     * moving the bar to match typed text does not overwrite that text.
     */
    boolean followSeekBar = true;
    /**
     * Cleared by the seek bar just before it writes the field, so the text watcher does not move
     * the bar back; afterTextChanged sets it to true again after every change.
     */
    boolean userInput = true;
    /*计算接口返回的还款数据*/
    private String perTermAmount, payDate, flexiblePayBagFee, handleFee, totalFee, perFirstTermAmount;
    private long startTime;
    private boolean firstInput = true;

    @Override
    public void initData() {
        setContentView(R.layout.dialog_refund_inadvance);
        intent = getIntent();
        contactNo = intent.getStringExtra("contactNo");
        // 拿到提前还款计算金额,所需要的数据
        refundInadvanceMoney = intent.getStringExtra("refundInadvanceMoney");
        payTotalMoney = intent.getStringExtra("payTotalMoney");
        atLeastMoney = intent.getStringExtra("atLeastMoney");
        atMostMoney = intent.getStringExtra("atMostMoney");
        flexiblePayBagSaveFee = intent.getStringExtra("flexiblePayBagSaveFee"); //保费

    }

    @Override
    public void initViews() {
        //设置软键盘顶起布局
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Clearing the non-focusable flags and using adjust-resize makes the root layout shrink
        // when the keyboard opens, which is what the height check in the global layout listener
        // measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void initListeners() {
        refundAdvanceMoneyText = (TextView) findViewById(R.id.refund_advance_money);
        atMostMoneyText = (TextView) findViewById(R.id.at_most_money);
        amountEdit = (EditText) findViewById(R.id.capital);
        payTotalMoneyText = (TextView) findViewById(R.id.pay_total_money);
        atLeastMoneyText = (TextView) findViewById(R.id.at_least_money);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        immediateRefundButton = (Button) findViewById(R.id.immediaterefund);
        cancelImage = (ImageView) findViewById(R.id.cancel);

        //设置监听
        immediateRefundButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);

        // The fee and total labels start with the Intent values and are replaced once a
        // calculation returns.
        refundAdvanceMoneyText.setText(refundInadvanceMoney);
        payTotalMoneyText.setText(payTotalMoney);
        atLeastMoneyText.setText(atLeastMoney);
        atMostMoneyText.setText(atMostMoney);
        // Seeds the field with the minimum before the text watcher is attached, so no watcher code
        // runs for it; the calculation right after this fetches fees for that minimum.
        amountEdit.setText(atLeastMoney);
        calculateRepayAmount();

        rootLayout = (LinearLayout) findViewById(R.id.rl_parent);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 高度差较大时认为软键盘已弹出
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                com.lidroid.xutils.util.LogUtils.d("heightDiff------------>" + heightDiff);
                // Example: a root view 1920 px high with the layout resized to 1100 px gives 820,
                // above 300, so the keyboard counts as open. The button stays disabled and the
                // labels show a placeholder until it closes, so fees are not shown for an amount
                // still being edited.
                if (heightDiff > 300) {
                    immediateRefundButton.setEnabled(false);
                    keyboardShown = true;
                    refundAdvanceMoneyText.setText("计算中...");
                    payTotalMoneyText.setText("计算中...");
                } else if (keyboardShown) {
                    keyboardShown = false;
                    calculateRepayAmount();
                }
            }
        });

        // 设置滑动条监听
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        /*输入框的文字监听*/
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // sequence keeps the text as received, while s may be replaced below by truncated
                // or prefixed text.
                String sequence = s.toString();
                if (s.toString().contains(".")) {
                    // Limits input to two decimals: for "12.345" the dot is at index 2 and 6 - 1 -
                    // 2 = 3 digits follow, so the text becomes "12.34"; setText re-enters this
                    // watcher with the shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot, and the rest of this pass
                // is skipped.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                    return;
                }
                // A leading zero followed by anything but a dot, such as "05", replaces the whole
                // field with the minimum amount.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    amountEdit.setText(atLeastMoney);
                } else {
                    // Skipped for empty text and for zero values such as "0" or "0.00".
                    if (sequence.length() > 0 && Double.parseDouble(sequence) != 0) {
                        // Above the maximum, the character typed at start is removed and the
                        // cursor put back there: with a maximum of "5000.00", typing "1" after
                        // "5000" gives "50001" with start 4, and the field returns to "5000".
                        if ((!TextUtils.isEmpty(atMostMoney)) && Double.valueOf(s.toString()) > Double.valueOf(atMostMoney)) {
                            ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", atLeastMoney, atMostMoney));
                            if (sequence.length() <= atMostMoney.indexOf(".")) {
                                amountEdit.setSelection(sequence.length());
                            }
                            StringBuffer stringBuffer = new StringBuffer(sequence);
                            stringBuffer.deleteCharAt(start);
                            amountEdit.setText(stringBuffer.toString());
                            amountEdit.setSelection(start);
                        }
                    }

                    // Bounds are parsed from the labels, which initListeners filled with
                    // atLeastMoney and atMostMoney.
                    Double min = Double.valueOf(atLeastMoneyText.getText().toString());
                    Double max = Double.valueOf(atMostMoneyText.getText().toString());
                    // Only typed changes move the bar; followSeekBar is cleared first so the
                    // setProgress calls below do not make onProgressChanged rewrite the field.
                    if (userInput) {
                        followSeekBar = false;
                        if (!TextUtils.isEmpty(s)) {
                            if (Double.valueOf(s.toString()) >= min && Double.valueOf(s.toString()) <= max) {
                                // Maps the amount onto 0–100: with min 1000, max 5000 and input
                                // 2000, the ratio is 1000 / 4000 = 0.25 and the progress 25.
                                Double ratio = BigDecimalUtils.divideDefault(BigDecimalUtils.subtract(Double.valueOf(s.toString()), min), BigDecimalUtils.subtract(max, min));
                                seekBar.setProgress((int) (100 * ratio));
                                seekBar.setContentDescription(s.toString());
                            } else if (Double.valueOf(s.toString()) < min) {
                                seekBar.setProgress(0);
                                seekBar.setContentDescription(atLeastMoney);
                            } else if (Double.valueOf(s.toString()) > max) {
                            }
                        } else {
                            // Empty text puts the bar at 0, as an amount below the minimum does.
                            seekBar.setProgress(0);
                            seekBar.setContentDescription(atLeastMoney);
                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Marks the next change as typed, unless the seek bar clears the flag again before
                // its own setText.
                userInput = true;
                if (firstInput) {
                    startTime = System.currentTimeMillis();
                    firstInput = false;
                }
                if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Double amount = Double.valueOf(amountEdit.getText().toString());
                    if (!TextUtils.isEmpty(atLeastMoney) && !TextUtils.isEmpty(atMostMoney)) {
                        // An out-of-range amount only gets a message here; the field is left as it
                        // is.
                        if (amount < Double.parseDouble(atLeastMoney) || amount > Double.parseDouble(atMostMoney)) {
                            /*提示金额错误*/
                            ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", atLeastMoney, atMostMoney));
                        } else {
                            InputMethodManager imm = (InputMethodManager) RefundDialogActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                            Double inputDouble = Double.valueOf(amountEdit.getText().toString());
                            // For an amount strictly between the bounds, with the field as the
                            // active input target, the keyboard is forced to stay shown.
                            if (inputDouble > Double.parseDouble(atLeastMoney) && inputDouble < Double.parseDouble(atMostMoney) && imm.isActive(amountEdit)) {
                                imm.showSoftInput(amountEdit, InputMethodManager.SHOW_FORCED);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.immediaterefund:
                // validateAmount checks only emptiness and the lower bound; the upper bound is
                // held by the text watcher, which removes characters that push the amount above
                // the maximum.
                if (validateAmount()) {
                    if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                        /*立即还款*/
                        Intent intent = new Intent(RefundDialogActivity.this, RefundActivity.class);

                        // 滑动条未到最大时为21，否则为22
                        if (seekBar.getProgress() < 100) {
                            refundState = 21;
                        } else {
                            refundState = 22;
                        }
                        //传入合同号，还款模式，
                        intent.putExtra("contactNo", contactNo);
                        intent.putExtra("refundState", refundState);
                        // Fee and total are read from the labels as displayed, so they carry the
                        // latest successful calculation or the Intent values.
                        intent.putExtra("refundmoney", payTotalMoneyText.getText().toString());      //还款金额
                        intent.putExtra("captical", amountEdit.getText().toString());             //本金
                        intent.putExtra("refundInadvanceMoney", refundAdvanceMoneyText.getText().toString()); //手续费

                        intent.putExtra("flexiblePayBagSaveFee", flexiblePayBagFee);    //保费
                        intent.putExtra("perTermAmount", perTermAmount);  //本期还款金额
                        intent.putExtra("payDate", payDate);          //截至日期
                        intent.putExtra("perFirstTermAmount", perFirstTermAmount);  //第一期还款总额

                        startActivity(intent);
                        // Finishing removes the dialog, so going back from RefundActivity does not
                        // return to it.
                        finish();
                    } else {
                        ToastUtils.showMessage("请输入还款金额");
                    }
                }

                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /*根据还款金额，计算合理费用、总费用*/

    private void calculateRepayAmount() {
        String inputAmount = amountEdit.getText().toString().trim();
        // Does nothing for an empty field.
        if (!TextUtils.isEmpty(inputAmount)) {
            Double money = Double.parseDouble(inputAmount);
            Double atLeastMoneyOfDouble = Double.parseDouble(atLeastMoney);
            // An amount below the minimum is first replaced by the minimum, and the request reads
            // the field again, so input 500 with a minimum of 1000 sends 1000.
            if (money < atLeastMoneyOfDouble) {
                amountEdit.setText(atLeastMoney);
            }
            // The progress dialog is dismissed in both the success and the error callbacks.
            showProgressDialog();
            OkHttpUtils.get()
                    .url("/rest/contract/repayment/amount/calculate")
                    .addParams("contractNo", contactNo)   //合同号
                    .addParams("principalFee", amountEdit.getText().toString())  //输入的还款金额
                    .build()
                    .execute(new JsonCallback(CaculateResultBean.class) {
                        @Override
                        public void onResponse(Object response, int id) {
                            // The response is cast to CaculateResultBean, the class this callback
                            // was built with.
                            handleResult((CaculateResultBean) response, id);
                        }


                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure only the dialog is closed; the labels, the stored results
                            // and the button keep their current state.
                            RefundDialogActivity.this.dismissProgressDialog();
                        }

                        public void handleResult(CaculateResultBean response, int id) {
                            RefundDialogActivity.this.dismissProgressDialog();
                            super.onResponse(response, id);
                            if (response != null) {
                                // With data present, the button is enabled, the results are stored
                                // for submit and the fee and total are shown; otherwise the
                                // server's message is shown if there is one and nothing else
                                // changes.
                                if (response.getData() != null) {
                                    immediateRefundButton.setEnabled(true);
                                    perTermAmount = response.getData().getPerTermAmount();
                                    payDate = response.getData().getRepayDate();
                                    flexiblePayBagFee = response.getData().getFlexiblePayBagSaveFee();  //保费
                                    handleFee = response.getData().getHandleFee();
                                    totalFee = response.getData().getTotalFee();
                                    perFirstTermAmount = response.getData().getPerFirstTermAmount(); //第一期还款金额
                                    refundAdvanceMoneyText.setText(handleFee);
                                    payTotalMoneyText.setText(totalFee);
                                } else if (!TextUtils.isEmpty(response.getShowMessage())) {
                                    ToastUtils.showMessage(response.getShowMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns true for a non-empty amount at or above the minimum; empty input, missing bounds and
     * amounts below the minimum each show a message and return false. No upper-bound check is made
     * here.
     */
    private boolean validateAmount() {
        if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
            Double amount = Double.valueOf(amountEdit.getText().toString());
            if (!TextUtils.isEmpty(atLeastMoney) && !TextUtils.isEmpty(atMostMoney)) {
                if (amount < Double.parseDouble(atLeastMoney)) {
                    /*提示金额错误*/
                    ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", atLeastMoney, atMostMoney));
                    return false;
                } else {
                    return true;
                }
            } else {
                ToastUtils.showMessage("还款金额不能为空");
                return false;
            }
        } else {
            ToastUtils.showMessage("请输入还款金额");
            return false;
        }
    }

    /**
     * Converts the bar position into an amount and, on release, requests the fees for it; it
     * shares followSeekBar and userInput with the text watcher.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A drag takes over from typed text, so the bar writes the amount from its first move.
            followSeekBar = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            /*根据当前的滑动条的数值，算出EditText的value*/
            Double ratio = BigDecimalUtils.divideDefault(Double.valueOf(seekBar.getProgress()), Double.valueOf(100));
            Double min = Double.valueOf(atLeastMoneyText.getText().toString());
            Double max = Double.valueOf(atMostMoneyText.getText().toString());
            if (followSeekBar) {
                // Cleared before setText so the text watcher, which runs inside setText, does not
                // set the progress back.
                userInput = false;
                // Locale.US keeps a dot as the decimal separator, which the Double.valueOf parsing
                // elsewhere requires.
                amountEdit.setText(String.format(Locale.US, "%.2f", min + BigDecimalUtils.subtract(max, min) * ratio));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ending a drag restores bar-driven text and fetches fees for the final amount. With
            // no amount no request is sent, so no progress dialog is shown.
            followSeekBar = true;
            if (!TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                RefundDialogActivity.this.showProgressDialog();
            }
            calculateRepayAmount();

        }
    }


}

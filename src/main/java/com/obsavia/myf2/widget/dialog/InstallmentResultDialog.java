/*
 * Confirms an instalment calculation. The dialog shows the down payment, monthly payment, loan
 * amount and term count from a result object, then posts that same object as JSON to the confirm
 * endpoint. A successful reply closes the dialog and opens FillBaseInfoActivity, passing on
 * whether the flow came from the Dajiadian entry. setResult must be called before the view is
 * built, because initView reads every field of the result directly.
 */
package com.obsavia.myf2.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.dialog.BaseDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.installment.bean.SubmitCaculateResultBeanForDajiadian;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.TextSpanUtils;
import com.obsavia.myf2.utils.ToastUtils;

import okhttp3.Call;

/**
 * 分期计算结果确认界面
 */

public class InstallmentResultDialog extends BaseDialog {
    private Activity activity;
    private ImageView closeButton;
    private TextView downPaymentText;
    private TextView monthlyText;
    private TextView loanAmountText;
    private TextView termText;
    private TextView confirmButton;
    private SubmitCaculateResultBeanForDajiadian result;
    private boolean fromDajiadian;

    /**
     * The context must be an Activity, because the cast throws otherwise. That Activity is used
     * later to start the next screen.
     */
    public InstallmentResultDialog(Context context, int themeResId, boolean fromDajiadian) {
        super(context, themeResId);
        this.activity = (Activity) context;
        this.fromDajiadian = fromDajiadian;
    }

    /**
     * Must precede initView, which otherwise dereferences a null result.
     */
    public void setResult(SubmitCaculateResultBeanForDajiadian result) {
        this.result = result;

    }

    @Override
    protected void initView(View view) {

        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        downPaymentText = (TextView) view.findViewById(R.id.tv_shoufu);
        monthlyText = (TextView) view.findViewById(R.id.tv_yuehuan);
        loanAmountText = (TextView) view.findViewById(R.id.tv_fenqi);
        termText = (TextView) view.findViewById(R.id.tv_qishu);
        confirmButton = (TextView) view.findViewById(R.id.tv_do);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The amount strings must parse as doubles, or NumberFormatException is thrown. Each is
        // shown with two decimals and a unit, for example "7500" becomes "7500.00元".
        downPaymentText.setText(String.format("%.2f", Double.parseDouble(result.downPaymentAmount)) + "元");
        monthlyText.setText(String.format("%.2f", Double.parseDouble(result.monthlyPayment)) + "元");
        loanAmountText.setText(String.format("%.2f", Double.parseDouble(result.loanAmount)) + "元");
        termText.setText(result.loanTerm + "期");
        // All four values get the same TextSpanUtils treatment, with size 14 and the
        // item_value_hint colour.
        TextSpanUtils.setLastCharSpan(downPaymentText, 14, R.color.item_value_hint);
        TextSpanUtils.setLastCharSpan(monthlyText, 14, R.color.item_value_hint);
        TextSpanUtils.setLastCharSpan(loanAmountText, 14, R.color.item_value_hint);
        TextSpanUtils.setLastCharSpan(termText, 14, R.color.item_value_hint);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_installment_ensure;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_do:
                // The button is disabled before the request so that repeated taps cannot send the
                // confirmation twice. It is enabled again on error and on any response.
                confirmButton.setEnabled(false);
                submitConfirm();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void submitConfirm() {
        // The result is posted unchanged as the JSON body, so the server confirms exactly the
        // figures displayed.
        OkHttpUtils.post()
                .mediaType("application/json")
                .jsonStr(GsonUtils.toJson(this.result))
                .url("/rest/instalment/confirm/v2")
                .build()
                .execute(new JsonCallback<MyBaseResponse>(MyBaseResponse.class) {
                    @Override
                    public void onResponse(MyBaseResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        confirmButton.setEnabled(true);
                    }

                    public void handleResponse(MyBaseResponse response, int id) {
                        confirmButton.setEnabled(true);
                        // A null response only restores the button. state 0 means success. Any
                        // other state shows the server's showMessage when it is non-empty and
                        // keeps the dialog open.
                        if (response != null) {
                            if (response.state == 0) {
                                dismiss();
                                Intent intent = new Intent(activity, FillBaseInfoActivity.class);
                                intent.putExtra("isFromDajiadian", fromDajiadian);
                                activity.startActivity(intent);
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

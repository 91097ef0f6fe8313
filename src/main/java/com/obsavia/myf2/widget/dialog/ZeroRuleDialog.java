/*
 * Explains the zero-down-payment instalment rule with a fixed worked example in two text views,
 * and closes from a close icon.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

public class ZeroRuleDialog extends BaseDialog {
    private ImageView closeButton;
    private TextView exampleText;
    private TextView introText;

    public ZeroRuleDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homeapplicance_tewlve_dialog;
    }

    @Override
    protected void initView(View view) {

        // Lookups go through the dialog, so BaseDialog must already have set the content view when
        // initView runs.
        closeButton = (ImageView) findViewById(R.id.close);
        exampleText = (TextView) findViewById(R.id.caculate_example);
        introText = (TextView) findViewById(R.id.refund_introduce);

        // Example: 15000 yuan financed entirely over 12 terms. Each term repays 15000 / 12 = 1250
        // principal plus a 105 fee, which is 1355.
        exampleText.setText(Html.fromHtml("客户成功申请购买总价值<font color='#333333'>15000</font>元的冰箱、洗衣机、空调一套，选择分期期数<font color='#333333'>12</font>期，首付<font color='#333333'>0</font>元，则该客户："));
        introText.setText(Html.fromHtml("每期还款额<font ><big>1355</big></font>元=本金<font ><big>1250</big></font>+费用<font ><big>105</big></font>元"));

        // The close icon is the only registered view, so onClick handles that single id.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }
}

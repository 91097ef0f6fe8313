/*
 * Explains the half-down-payment instalment rule with a fixed worked example shown in three text
 * views, and closes from a close icon.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

public class HalfRuleDialog extends BaseDialog {
    private TextView halfText;
    private TextView firstText;
    private TextView secondText;
    private ImageView closeButton;

    public HalfRuleDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homeapplicance_dialog;
    }

    @Override
    protected void initView(View view) {
        // Views are looked up on the dialog rather than on the passed view. This relies on
        // BaseDialog having set the content view before calling initView.
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        halfText = (TextView) this.findViewById(R.id.half_text);
        firstText = (TextView) this.findViewById(R.id.text1);
        secondText = (TextView) this.findViewById(R.id.text2);
        // Worked example: a 15000 yuan appliance set with 7500 down, 7500 financed over 6 terms.
        // Terms 1-5 each pay only the 75 fee, and term 6 pays the 7500 principal plus 75, which is
        // 7575.
        halfText.setText(Html.fromHtml("客户成功申请购买总价值<font color='#333333'>15000</font>元的冰箱、洗衣机、空调一套，首付<font color='#333333'>7500</font>元，分期金额<font color='#333333'>7500</font>元，选择分期期数<font color='#333333'>6</font>期，则该客户:"));
        firstText.setText(Html.fromHtml("第<font><big>1-5</big></font>期还款额<font><big>75</big></font>元"));
        secondText.setText(Html.fromHtml("第<font><big>6</big></font>期还款额<font ><big>7575</big></font>元=本金<font ><big>7500</big></font>元+费用<font ><big>75</big></font>元"));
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

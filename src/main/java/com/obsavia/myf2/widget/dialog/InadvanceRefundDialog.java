/*
 * Bottom-anchored sheet offering early repayment of a contract. It shows the refund amount and, on
 * confirmation, opens RefundActivity with the contract number and the amounts given to the
 * constructor. The constructor only stores the values. onCreate inflates the layout, wires the
 * views through initView, then sets the window to full width, pinned to the bottom, dimmed behind
 * and cancelable by an outside touch. Cancel just dismisses.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundActivity;

public class InadvanceRefundDialog extends BaseDialog {

    private String refundInadvanceMoney;

    private String capital;

    private String refundMoney;

    private String flexiblePayBagSaveFee;
    private Button refundButton;
    private ImageView cancelButton;
    private TextView totalMoneyText;
    private Context context;
    private String contactNo;
    private int refundState;

    public InadvanceRefundDialog(Context context, String contactNo, String refundInadvanceMoney, String capital, String refundMoney, String flexiblePayBagSaveFee) {
        // Delegates with the Refund_dialog style. The second constructor passes that same style on
        // to the superclass.
        this(context, R.style.Refund_dialog, contactNo, refundInadvanceMoney, capital, refundMoney, flexiblePayBagSaveFee);
    }

    public InadvanceRefundDialog(Context context, int theme, String contactNo, String refundInadvanceMoney, String capital, String refundMoney, String flexiblePayBagSaveFee) {
        super(context, R.style.Refund_dialog);
        this.contactNo = contactNo;
        this.context = context;
        this.refundInadvanceMoney = refundInadvanceMoney;
        this.capital = capital;
        this.refundMoney = refundMoney;
        this.flexiblePayBagSaveFee = flexiblePayBagSaveFee;
    }

    /**
     * Builds the content itself instead of relying on the base class. The view is inflated and
     * initView runs before window.setContentView, so the labels are already filled when the view
     * is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(getLayoutId(), null, false);
        initView(view);
        Window window = getWindow();
        // Clearing the decor padding and setting MATCH_PARENT lets the sheet span the full screen
        // width. BOTTOM gravity anchors it to the lower edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.x = 0;
        attributes.y = -1000;
        attributes.gravity = Gravity.BOTTOM;
        // The changed attributes only take effect once they are pushed back to the window.
        onWindowAttributesChanged(attributes);
        setCanceledOnTouchOutside(true);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setContentView(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_closeoffinadvance;
    }

    @Override
    protected void initView(View view) {
        refundButton = (Button) view.findViewById(R.id.immediaterefund);
        cancelButton = (ImageView) view.findViewById(R.id.cancel);
        totalMoneyText = (TextView) view.findViewById(R.id.total_money);

        cancelButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);

        // The displayed total is the refundMoney string as given. It is read back from this view
        // when the refund screen is opened.
        totalMoneyText.setText(refundMoney);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.immediaterefund:
                // The second putExtra under "refundmoney" replaces the int put just before.
                // RefundActivity therefore receives the displayed total text under that key, plus
                // refundState as its own extra. The key "captical" carries the capital value.
                Intent intent = new Intent(context, RefundActivity.class);
                refundState = 22;
                intent.putExtra("contactNo", contactNo);
                intent.putExtra("refundState", refundState);
                intent.putExtra("refundmoney", refundState);
                intent.putExtra("refundInadvanceMoney", refundInadvanceMoney);
                intent.putExtra("captical", capital);
                intent.putExtra("refundmoney", totalMoneyText.getText().toString());
                intent.putExtra("flexiblePayBagSaveFee", flexiblePayBagSaveFee);
                // The dialog's context starts the activity, then the dialog closes itself.
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}

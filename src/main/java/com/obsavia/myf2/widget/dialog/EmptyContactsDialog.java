/*
 * Shows the known_alert layout as a simple notice whose only action, the confirm view, closes the
 * dialog.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

public class EmptyContactsDialog extends BaseDialog {
    private Context context;
    private TextView titleText;
    private TextView messageText;
    private TextView confirmText;

    public EmptyContactsDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.known_alert;
    }

    /**
     * Title and message views are looked up but not filled here. Their text comes from the layout
     * unless a caller sets it.
     */
    @Override
    protected void initView(View view) {
        titleText = (TextView) view.findViewById(R.id.title);
        messageText = (TextView) view.findViewById(R.id.message);
        confirmText = (TextView) view.findViewById(R.id.confirm);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                dismiss();
                break;
        }

    }
}

/*
 * Dialog that dials the number shown in its text: a tap on that text keeps the part after the
 * first colon, removes dashes and spaces, and starts an ACTION_CALL intent; cancel only closes.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

public class CallDialog extends BaseDialog {
    private TextView numberText;
    private TextView cancelButton;
    private Context context;

    public CallDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_call;
    }

    @Override
    protected void initView(View view) {
        numberText = (TextView) view.findViewById(R.id.tv_num);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        numberText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_num:
                String text = numberText.getText().toString().trim();
                // With no colon indexOf gives -1, so the whole text is kept; for example Tel:
                // 12-34 5 becomes 12345.
                String substring = text.substring(text.indexOf(":") + 1, text.length());
                String phoneNum = substring.replace("-", "").replace(" ", "");
                com.lidroid.xutils.util.LogUtils.d(phoneNum);
                dial(phoneNum);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void dial(String phoneNum) {
        Intent intent = new Intent();
        // ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
        // permission; without it startActivity throws SecurityException.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }
}

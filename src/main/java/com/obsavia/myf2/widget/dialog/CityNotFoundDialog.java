/*
 * A notice dialog built from a fixed layout, whose only handled click, the OK button, closes it.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

/**
 * 定位失败或所在城市未开通时的提示,请用户手动选择城市。只有"知道了"一个按钮
 */
public class CityNotFoundDialog extends BaseDialog {
    private TextView okButton;

    public CityNotFoundDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_city_not_found;
    }

    @Override
    protected void initView(View view) {
        // The layout must contain a tv_ok view, or the next line fails.
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through with no effect.
        switch (v.getId()) {
            case R.id.tv_ok:
                dismiss();
                break;
        }
    }
}

/*
 * Shows a list in a dialog: initView binds the data given to the constructor to the ListView
 * through a RepayListAdapter, and the delete image closes the dialog.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;
import com.obsavia.myf2.loancalculator.adapter.RepayListAdapter;

import java.util.ArrayList;

/**
 * 描述：账单试算框
 */
public class CalculateRefundDialog extends BaseDialog {
    private ListView listView;
    private ImageView deleteButton;

    /**
     * Raw list handed unchanged to RepayListAdapter; its element type is whatever that adapter
     * reads.
     */
    private ArrayList data;
    private RepayListAdapter adapter;
    public CalculateRefundDialog(Context context, ArrayList data) {
        super(context);
        this.data = data;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.caculate_refund_dialog;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        deleteButton = (ImageView) view.findViewById(R.id.delete);
        adapter = new RepayListAdapter(getContext(), data);
        listView.setAdapter(adapter);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the delete image is registered here; any other id is ignored.
        switch (v.getId()) {
            case R.id.delete:
                dismiss();
                break;
        }
    }
}

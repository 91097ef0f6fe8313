/*
 * Lists the goods passed in by the caller, using GoodsInfoAdapter inside a dialog. Its one button
 * closes the dialog.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;
import com.obsavia.myf2.homepage.check.billcheck.adapter.GoodsInfoAdapter;

import java.util.ArrayList;

public class GoodsListDialog extends BaseDialog {

    private ListView listView;

    private ImageView deleteButton;

    private ArrayList goods;

    private GoodsInfoAdapter goodsAdapter;


    /**
     * The list is untyped and handed to the adapter as given. Its element type must be what
     * GoodsInfoAdapter expects.
     */
    public GoodsListDialog(Context context, ArrayList selectedGoods) {
        super(context);
        goods = selectedGoods;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.goods_info_dialog;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        deleteButton = (ImageView) view.findViewById(R.id.delete);
        // The adapter is built from the list stored at construction, so the list must be passed in
        // before the dialog's view is created.
        goodsAdapter = new GoodsInfoAdapter(getContext(), goods);
        listView.setAdapter(goodsAdapter);
        deleteButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Despite the view id, this only dismisses the dialog. The goods list is left
            // unchanged.
            case R.id.delete:
                dismiss();
                break;

        }
    }
}

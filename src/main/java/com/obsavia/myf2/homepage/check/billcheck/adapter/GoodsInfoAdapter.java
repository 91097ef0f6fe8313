/*
 * Lists goods in a ListView, one goods_info_item row per entry showing its goodName and quantity.
 * Rows are recycled through a GoodsViewHolder kept in each row's tag, so the two TextViews are
 * looked up only when a row is first inflated.
 */
package com.obsavia.myf2.homepage.check.billcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.bean.QerryGoodsResponse;

import java.util.ArrayList;

public class GoodsInfoAdapter extends BaseAdapter {
    private ArrayList<QerryGoodsResponse.GoodInfo> goods;

    private Context context;


    /**
     * Keeps the list reference as passed; a null list makes getCount return 0 and getItem return
     * null.
     */
    public GoodsInfoAdapter(Context context, ArrayList list) {
        this.goods = list;
        this.context = context;

    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods == null ? null : goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GoodsViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; parent is still
            // passed so the layout params come from it.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.goods_info_item, parent, false);
            viewHolder = new GoodsViewHolder();

            viewHolder.stageText = (TextView) convertView.findViewById(R.id.statge);
            viewHolder.refundMoneyText = (TextView) convertView.findViewById(R.id.refund_money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GoodsViewHolder) convertView.getTag();
        }
        viewHolder.stageText.setText(goods.get(position).goodName);
        viewHolder.refundMoneyText.setText(goods.get(position).quantity);

        return convertView;
    }

    static class GoodsViewHolder {
        TextView stageText;
        TextView refundMoneyText;
    }
}

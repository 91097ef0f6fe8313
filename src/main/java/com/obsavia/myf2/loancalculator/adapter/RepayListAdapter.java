/*
 * List adapter showing one row per repayment term from a calculation result, with each term and
 * its total amount. The list is passed in once through the constructor and never replaced.
 * getCount and getItem treat a null list as empty. getView reuses rows through a ViewHolder tag,
 * so caculate_refund_item is inflated only for new rows.
 */
package com.obsavia.myf2.loancalculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.loancalculator.bean.CaculateModel;

import java.util.ArrayList;

public class RepayListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CaculateModel.DataEntity.RepayListEntity> repayList;


    /**
     * Takes a raw ArrayList, so the element type is not checked here; a wrong element fails only
     * when getView reads it as a RepayListEntity.
     */
    public RepayListAdapter(Context context, ArrayList repayList) {
        this.repayList = repayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return repayList == null ? 0 : repayList.size();
    }

    @Override
    public Object getItem(int i) {
        return repayList == null ? null : repayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (null == itemView) {
            // Inflated against the parent without attaching, so the row keeps its layout params.
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.caculate_refund_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.stageView = (TextView) itemView
                    .findViewById(R.id.statge);
            viewHolder.refundMoneyView = (TextView) itemView
                    .findViewById(R.id.refund_money);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        viewHolder.stageView.setText(repayList.get(i).getCurrentTerm());
        // Appending "" turns the amount, whatever its type, into text for setText.
        viewHolder.refundMoneyView.setText(repayList.get(i).getTotalAmount() + "");
        return itemView;
    }

    static class ViewHolder {
        TextView stageView;
        TextView refundMoneyView;
    }

}

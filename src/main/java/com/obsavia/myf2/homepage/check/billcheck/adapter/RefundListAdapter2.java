/*
 * Binds installment rows from a list of ContactDetailBean detail entities into recycled
 * refund_list_item views. Each bind fills the term, repay date and amount, styles a status badge
 * from loanState, and picks the notice or default layout from type. It also sets a click listener
 * that opens RefundDetaiActivity with the item's fee values as string extras. View lookups are
 * cached in a ViewHolder kept as the row tag, so each bind has to reset whatever a previous item
 * set on a recycled view.
 */
package com.obsavia.myf2.homepage.check.billcheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.ListDataAdapter;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundDetaiActivity;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;
import com.obsavia.myf2.utils.StringUtils;

public class RefundListAdapter2 extends ListDataAdapter {
    /**
     * Keeps its own context reference for starting the detail activity, besides handing it to the
     * superclass.
     */
    public RefundListAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    private Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its children looked up once; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(super.getContext()).inflate(R.layout.refund_list_item, null);
            holder = new ViewHolder();
            holder.stateText = (TextView) convertView.findViewById(R.id.state);
            holder.periodsText = (TextView) convertView.findViewById(R.id.periods);
            holder.dateText = (TextView) convertView.findViewById(R.id.date);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);
            holder.dividerView = convertView.findViewById(R.id.divider_view);
            holder.noticeLayout = (RelativeLayout) convertView.findViewById(R.id.notice_relative);
            holder.defaultLayout = (RelativeLayout) convertView.findViewById(R.id.dedault_relative);
            holder.repayMessageText = (TextView) convertView.findViewById(R.id.repaymessage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to DetailsEntity, so any other item type in the list throws
        // ClassCastException.
        final ContactDetailBean.DataEntity.DetailsEntity detail = (ContactDetailBean.DataEntity.DetailsEntity) super.getItems().get(position);
        //currentTerm 当前期
        //loanTerm 总期数
        holder.stateText.setText(String.valueOf(detail.getCurrentTerm()+"/"+String.valueOf(detail.getLoanTerm())));
        //repayDate 还款日
        holder.periodsText.setText(detail.getRepayDate());
        //termAmount 期供
        holder.dateText.setText(detail.getTermAmount());

        String loanState = detail.getLoanState();
        String repayMessage = detail.getRepayMessage();
        String type = detail.getType();

        // PAYABLE and UNEXPIRED clear the badge. OVERDUE shows a red "已逾期" badge, and PAYOFF shows
        // a gray "已还款" badge and grays the three text fields.
        if ("PAYABLE".equals(loanState)) {
            holder.moneyText.setBackground(null);
            holder.moneyText.setText("");
            holder.stateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
        } else if ("OVERDUE".equals(loanState)) {
            holder.moneyText.setText("已逾期");
            holder.moneyText.setBackgroundResource(R.drawable.bg_red_cornor);
            holder.moneyText.setTextColor(super.getContext().getResources().getColor(R.color.white1));
            holder.stateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
        } else if ("PAYOFF".equals(loanState)) {
            holder.moneyText.setText("已还款");
            holder.moneyText.setBackgroundResource(R.drawable.bg_gray_cornor);
            holder.moneyText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray));
            holder.stateText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray1));
            holder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray1));
            holder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray1));
        } else if ("UNEXPIRED".equals(loanState)) {
            holder.moneyText.setText("");
            holder.moneyText.setBackground(null);
            holder.moneyText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.stateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            holder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
        }

        // The divider is hidden only when the position is a multiple of 5 with no 0 digit: 5, 15,
        // 25, 35, 45 and 55 hide it, while 0, 10, 20, 50 and 100 show it.
        if (position % 5 == 0 && !String.valueOf(position).contains("0")) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // type "2": show the notice layout instead of the default one; any other type, blank
        // included, shows the default one
        convertView.setEnabled(true);
        // The enable reset just above undoes a disabled state left by a type "2" row with a
        // message that this view showed before.
        if (!StringUtils.isBlank(type)) {
            if ("2".equals(type)) {
                holder.noticeLayout.setVisibility(View.VISIBLE);
                holder.defaultLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(repayMessage)) {
                    holder.repayMessageText.setText(repayMessage);
                    // A type "2" row is disabled only when it has a message; without one it stays
                    // enabled.
                    convertView.setEnabled(false);
                }
            } else {
                holder.noticeLayout.setVisibility(View.GONE);
                holder.defaultLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.noticeLayout.setVisibility(View.GONE);
            holder.defaultLayout.setVisibility(View.VISIBLE);
        }

        // A fresh listener per bind captures this position's detail, so a recycled view never
        // opens a previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalFee = detail.getTotalFee(); //总计
                String handleFee = detail.getHandleFee(); //费用,手续费
                String serviceFee = detail.getServiceFee(); //费用,服务费
                String lateFee = detail.getLateFee(); //费用,滞纳金
                String interestFee = detail.getInterestFee(); //期供合计中,利息
                String flexiblePayBagFee = detail.getFlexiblePayBagFee(); //期供合计中,灵活付包费
                String principalFee = detail.getPrincipalFee();
                // Terms and several fees go through String.valueOf, so each of those extras is
                // sent as a String.
                String currentTerm = String.valueOf(detail.getCurrentTerm());  //当前期
                String loanTerm = String.valueOf(detail.getLoanTerm());  //总期数
                String termAmount = String.valueOf(detail.getTermAmount()); //期供
                String managementFee = String.valueOf(detail.getManagementFee()); //期供合计中,管理费
                String arLifeInsuFee = String.valueOf(detail.getArLifeInsuFee()); //期供合计中,生命保险费
                String clickType = detail.getType();
                if (!StringUtils.isBlank(clickType)) {
                    // A type "2" row disables itself on click but still opens the detail screen
                    // below.
                    if ("2".equals(clickType)) {
                        v.setEnabled(false);
                    }
                }

                // The receiver reads these extras by key name, so keep the keys exactly as written
                // here.
                Intent intent = new Intent(context, RefundDetaiActivity.class);
                intent.putExtra("curentTerm", currentTerm);
                intent.putExtra("loanTerm", loanTerm);
                intent.putExtra("totalFree", totalFee);
                intent.putExtra("handFree", handleFee);
                intent.putExtra("serviceFree", serviceFee);
                intent.putExtra("lateFree", lateFee);
                intent.putExtra("interestFree", interestFee);
                intent.putExtra("flexiblePayBagFee", flexiblePayBagFee);
                intent.putExtra("prinxipleFee", principalFee);
                intent.putExtra("termAmount", termAmount);
                intent.putExtra("manageFee", managementFee);
                intent.putExtra("arLifeInsuFee", arLifeInsuFee);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        public TextView stateText;
        public TextView periodsText;
        public TextView dateText;  //金额
        public TextView moneyText;  //分期根状态
        public ImageView selectImage;
        public View dividerView;
        public RelativeLayout noticeLayout;
        public RelativeLayout defaultLayout;
        public TextView repayMessageText;
    }

}

/*
 * Shows one row per loan contract from the ListDataAdapter base's items. Each row has the monthly
 * payment with a yuan suffix, the next repayment date and the contract number, plus a state label
 * whose text, colour and amount caption follow loanState. Overdue states add a "请立即还款" notice, and
 * the term is shown as current/total with the current-term digits enlarged. Rows are recycled
 * through a holder kept in the row's tag.
 */
package com.obsavia.myf2.homepage.check.billcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.ListDataAdapter;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactListBean;
import com.obsavia.myf2.utils.TextSpanUtils;

public class RefundListAdapter extends ListDataAdapter {

    /**
     * Created once from the constructor's context and reused for every inflated row.
     */
    private LayoutInflater inflater;
    private Context context;

    public RefundListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup viewGroup) {
        RefundListViewHolder viewHolder;

        // The item is read before the view is prepared; a null item skips all binding, so the row
        // shows what its last bind or the layout left.
        ContactListBean.DataEntity.ItemsEntity item = (ContactListBean.DataEntity.ItemsEntity) getItems().get(position);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.refund_item, null);
            viewHolder = new RefundListViewHolder();
            viewHolder.moneyText = (TextView) rootView.findViewById(R.id.money);
            viewHolder.codeText = (TextView) rootView.findViewById(R.id.code);
            viewHolder.dateText = (TextView) rootView.findViewById(R.id.date);
            viewHolder.stateText = (TextView) rootView.findViewById(R.id.state);
            viewHolder.noticeText = (TextView) rootView.findViewById(R.id.notice);
            viewHolder.periodsText = (TextView) rootView.findViewById(R.id.periods);
            viewHolder.shouldPayText = (TextView) rootView.findViewById(R.id.should_pay);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (RefundListViewHolder) rootView.getTag();
        }
        //初赋值
        if (item != null) {
            // getLoanState must be non-null here, since it is the receiver of equals in the checks
            // below.
            viewHolder.moneyText.setText(String.valueOf(item.getMonthlyPayment() + "元"));
            viewHolder.dateText.setText(item.getNextRepayDate());
            viewHolder.codeText.setText(item.getContractNo());
            //根据loanState不同逾期or未到期显示不同的信息
            if (item.getLoanState().equals("OVERDUE")) {
                //已逾期
                viewHolder.stateText.setText("已逾期");
                // OVERDUE and OVERDUE3 share the red colour and overdue caption, while PAYOFF and
                // PAYABLE share the blue colour and current-due caption. Any other state leaves
                // stateText and shouldPayText as the last bind set them.
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.apply_red));
                viewHolder.shouldPayText.setText("逾期金额:");
            } else if (item.getLoanState().equals("OVERDUE3")) {
                //严重逾期
                viewHolder.stateText.setText("严重逾期");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.apply_red));
                viewHolder.shouldPayText.setText("逾期金额:");
            } else if (item.getLoanState().equals("PAYOFF")) {
                viewHolder.stateText.setText("已还款");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.blue));
                viewHolder.shouldPayText.setText("当期应还:");
            } else if (item.getLoanState().equals("PAYABLE")) {
                viewHolder.stateText.setText("待还款");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.blue));
                viewHolder.shouldPayText.setText("当期应还:");
            }
            //根据还款状态显示“请立即还款”
            if (item.getLoanState().equals("OVERDUE3") || "OVERDUE".equals(item.getLoanState())) {
                // The notice is set both ways, so a recycled overdue row never keeps it when
                // rebound to another state.
                viewHolder.noticeText.setVisibility(View.VISIBLE);
                viewHolder.noticeText.setText("请立即还款");
            } else {
                viewHolder.noticeText.setVisibility(View.GONE);
            }
            // Current term 3 of 12 gives "3/12期".
            viewHolder.periodsText.setText(item.getCurrentTerm() + "/" + item.getLoanTerm() + "期");
            // Enlarges the current-term digits to size 18 through TextSpanUtils: two characters
            // when the term is above 9, as with "12" in "12/24期", otherwise one.
            if (item.getCurrentTerm()>9){
                TextSpanUtils.setSizeSpanRange(viewHolder.periodsText,0,2,18);
            }else{
                TextSpanUtils.setSizeSpanRange(viewHolder.periodsText,0,1,18);
            }
        }

        return rootView;
    }

    static class RefundListViewHolder {

        public TextView moneyText;
        public TextView dateText;
        public TextView codeText;
        public TextView stateText;
        public TextView noticeText;
        public TextView periodsText;
        public TextView shouldPayText;
    }

}

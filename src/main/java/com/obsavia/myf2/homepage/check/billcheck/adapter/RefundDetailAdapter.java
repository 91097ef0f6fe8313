/*
 * Binds one repayment installment per ListView row from a list of DetailsEntity held by the
 * ListDataAdapter base. getView shows the term as current/total, the repayment date and the term
 * amount, then styles the row by loanState. It also hides the divider on every eighth position and
 * switches to the all-repaid layout when type is "2". A click listener set on each bind opens the
 * installment's detail screen, choosing the activity and some fee values by whether type is empty.
 * Rows are recycled, so a view keeps whatever the last bind set unless this bind sets it again.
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
import com.obsavia.myf2.homepage.check.billcheck.activity.AllRefundDetaiActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundDetaiActivity;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;

public class RefundDetailAdapter extends ListDataAdapter {


    /**
     * Used for inflating rows and starting activities; colours are read through the base class's
     * context instead.
     */
    private Context context;

    public RefundDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View rootView, ViewGroup viewGroup) {
        RefundDetailViewHolder viewHolder;
        // A new row is inflated without a parent and its child views are cached in a holder on its
        // tag; a recycled row takes the holder back from the tag.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.refund_list_allitem, null);
            viewHolder = new RefundDetailViewHolder();
            viewHolder.stageText = (TextView) rootView.findViewById(R.id.state);
            viewHolder.periodsText = (TextView) rootView.findViewById(R.id.periods);
            viewHolder.dateText = (TextView) rootView.findViewById(R.id.date);
            viewHolder.moneyText = (TextView) rootView.findViewById(R.id.money);
            viewHolder.selectImage = (ImageView) rootView.findViewById(R.id.select_img);
            viewHolder.repayMessageText = (TextView) rootView.findViewById(R.id.repaymessage);
            viewHolder.allRepayedLayout = (RelativeLayout) rootView.findViewById(R.id.allrepayed_relative);
            viewHolder.normalLayout = (RelativeLayout) rootView.findViewById(R.id.normal_relative);
            viewHolder.divider = rootView.findViewById(R.id.divider_view);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (RefundDetailViewHolder) rootView.getTag();
        }

        // Each item must be a DetailsEntity, or this cast throws ClassCastException.
        final ContactDetailBean.DataEntity.DetailsEntity detail = (ContactDetailBean.DataEntity.DetailsEntity) super.getItems().get(position);
        // Current term 3 of loan term 12 gives "3/12".
        viewHolder.stageText.setText(String.valueOf(detail.getCurrentTerm() + "/" + String.valueOf(detail.getLoanTerm())));
        // periodsText shows the repayment date and dateText the term amount, whatever the holder
        // names say.
        viewHolder.periodsText.setText(detail.getRepayDate());
        viewHolder.dateText.setText(detail.getTermAmount());
        String loanState = detail.getLoanState();

        String repayMessage = detail.getRepayMessage();

        // Each of the four states sets moneyText's text and background and the colours of the
        // three other texts. A loanState outside them, including null, sets none of these, so the
        // row keeps the look of its last bind.
        if ("PAYABLE".equals(loanState)) {
            viewHolder.moneyText.setBackground(null);
            viewHolder.moneyText.setText("");
            viewHolder.stageText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            viewHolder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            viewHolder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
        } else if ("OVERDUE".equals(loanState)) {
            viewHolder.moneyText.setText("已逾期");
            viewHolder.moneyText.setBackgroundResource(R.drawable.bg_red_cornor);
            viewHolder.moneyText.setTextColor(super.getContext().getResources().getColor(R.color.white1));
            viewHolder.stageText.setTextColor(super.getContext().getResources().getColor(R.color.basic_text));
            viewHolder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.basic_text));
            viewHolder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.basic_text));
        } else if ("PAYOFF".equals(loanState)) {
            viewHolder.moneyText.setText("已还款");
            viewHolder.moneyText.setBackgroundResource(R.drawable.bg_gray_cornor);
            viewHolder.moneyText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray));
            viewHolder.stageText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray1));
            viewHolder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray1));
            viewHolder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.refund_payed_gray1));
        }else if ("UNEXPIRED".equals(loanState)){
            viewHolder.moneyText.setText("");
            viewHolder.moneyText.setBackground(null);
            viewHolder.moneyText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            viewHolder.stageText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            viewHolder.periodsText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
            viewHolder.dateText.setTextColor(super.getContext().getResources().getColor(R.color.black1));
        }

        // The divider is hidden at positions 0, 8, 16 and so on and shown elsewhere, so it is
        // visible at position 9.
        if (position % 8 == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // Type "2" switches to the all-repaid layout and disables the row; any other row is
        // enabled. The message is written only when it is non-empty. An empty type restores the
        // normal layout. A non-empty type other than "2" leaves both layouts as they were.
        rootView.setEnabled(true);
        if (!TextUtils.isEmpty(detail.getType())) {
            if (detail.getType().equals("2")) {
                viewHolder.normalLayout.setVisibility(View.GONE);
                viewHolder.allRepayedLayout.setVisibility(View.VISIBLE);
                rootView.setEnabled(false);
                if (!TextUtils.isEmpty(repayMessage)){
                    viewHolder.repayMessageText.setText(repayMessage);
                }
            }
        } else {
            viewHolder.normalLayout.setVisibility(View.VISIBLE);
            viewHolder.allRepayedLayout.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this row's detail, so a recycled row
        // opens the entry it now shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type = detail.getType();
                String totalFee = detail.getTotalFee();
                String handleFee = detail.getHandleFee();
                String serviceFee = detail.getServiceFee();
                String lateFee = detail.getLateFee();
                String interestFee = detail.getInterestFee();
                String flexiblePayBagFee = detail.getFlexiblePayBagFee();
                String principalFee = detail.getPrincipalFee();
                // These values are read when the row is clicked, not when it is bound, so they
                // reflect the entry as it is at click time.
                String currentTerm = String.valueOf(detail.getCurrentTerm());
                String loanTerm = String.valueOf(detail.getLoanTerm());
                String termAmount = String.valueOf(detail.getTermAmount());
                String manageFee = String.valueOf(detail.getManagementFee());
                String arLifeInsuFee = String.valueOf(detail.getArLifeInsuFee());
                // For a non-empty type, handleFee, totalFee and principalFee are taken from
                // getPreHandleFee, getTotalPayAllLast and getContraBalPrin; the other fees keep
                // their normal values.
                if (!TextUtils.isEmpty(type)) {
                    handleFee = detail.getPreHandleFee();
                    totalFee = detail.getTotalPayAllLast();
                    principalFee = detail.getContraBalPrin();
                    // Clicking a type "2" row also disables the clicked view, matching the
                    // disabled state set during binding.
                    if ("2".equals(type)) {
                        //allRepayed
                        view.setEnabled(false);
                    }
                }
                // An empty or null type opens RefundDetaiActivity and any other type opens
                // AllRefundDetaiActivity; both receive the same set of extras.
                Intent intent = new Intent(context, TextUtils.isEmpty(type) ? RefundDetaiActivity.class : AllRefundDetaiActivity.class);
                // The extra keys are plain strings used exactly as spelled here, so whatever reads
                // them must use the same spelling.
                intent.putExtra("curentTerm", currentTerm);
                intent.putExtra("loanTerm", loanTerm);
                intent.putExtra("totalFree", totalFee);
                intent.putExtra("handFree", handleFee);
                intent.putExtra("serviceFree", serviceFee);
                intent.putExtra("lateFree", lateFee);
                intent.putExtra("interestFree", interestFee);
                intent.putExtra("flexiblePayBagFee",flexiblePayBagFee);
                intent.putExtra("prinxipleFee", principalFee);
                intent.putExtra("termAmount", termAmount);
                intent.putExtra("manageFee",manageFee);
                intent.putExtra("arLifeInsuFee",arLifeInsuFee);
                context.startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Holds the views found once per inflated row so that rebinding skips findViewById.
     */
    private static class RefundDetailViewHolder {
        public TextView stageText;//期数
        public TextView periodsText;//日期
        public TextView dateText;
        public TextView moneyText;
        public ImageView selectImage;
        public RelativeLayout normalLayout;

        public TextView repayMessageText;
        public RelativeLayout allRepayedLayout;
        public View divider;
    }


}

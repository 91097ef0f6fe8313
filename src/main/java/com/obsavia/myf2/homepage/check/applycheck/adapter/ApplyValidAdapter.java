/*
 * Binds each row of the valid-applications list to a view, showing time, amount and term, then
 * uses the row's state code to choose which of the action button and the state label appear and
 * where clicks lead. Rows are recycled through a ViewHolder kept in the view's tag. Each clickable
 * view also carries its row item as a tag, so listeners read the item from the clicked view rather
 * than capturing a position. Rows come from the items list held by ListDataAdapter, filled through
 * setItems.
 */
package com.obsavia.myf2.homepage.check.applycheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.ListDataAdapter;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyDetailActivity;
import com.obsavia.myf2.homepage.check.applycheck.bean.ApplyValidBean;
import com.obsavia.myf2.usercenter.activity.AddInfoActivityA;
import com.obsavia.myf2.usercenter.activity.ApplySignActivity;
import com.obsavia.myf2.usercenter.paycode.PayCodeActivity;

import java.util.List;

/**
 * 有效申请页面的ListView的Adapter 
 */

public class ApplyValidAdapter extends ListDataAdapter {

	/**
	 * Built once in the constructor so each new row is inflated without looking the inflater up
	 * again.
	 */
	private LayoutInflater inflater;
	/**
	 * Kept so the click listeners, which outlive the getView call, can start the target
	 * activities.
	 */
	private Context context;

	/**
	 * context is used to start every target activity opened from a row.
	 */
	public ApplyValidAdapter(Context context) {
		super(context);
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only delegates to ListDataAdapter, which holds the list that getView indexes by position.
	 */
	@Override
	public void setItems(List items) {
		super.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new view is inflated and its child views are looked up only when there is no recycled
		// view; otherwise the cached holder is reused.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.valid_apply_item, null);

			holder = new ViewHolder();
			holder.applyTime = (TextView) convertView.findViewById(R.id.time);
			holder.detailText = (TextView) convertView.findViewById(R.id.detail);
			holder.payButton = (TextView) convertView.findViewById(R.id.go_pay);
			holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
			holder.periodText = (TextView) convertView.findViewById(R.id.period);

			holder.stateText = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every element of items must be an ItemsEntity, or this cast throws ClassCastException.
		ApplyValidBean.DataEntity.ItemsEntity item = (ApplyValidBean.DataEntity.ItemsEntity) items.get(position);
		holder.applyTime.setText(item.getApplyTime());//申请时间
		holder.moneyText.setText(item.getLoanAmount());//分期金额
		// The term is shown with a suffix, for example a term of 12 is shown as "12期".
		holder.periodText.setText(item.getLoanTerm() + "期");//分期期数

		/**
		 * 状态为A：申请详情可用，按钮文字显示"去付款"，点击跳转签约页面
		 */
		final String applyState = item.getApplyState();
		// The state must be non-null because equals is called on it. Each branch sets the
		// visibility of the details link, the state label and the button itself, since a recycled
		// view still holds its last row's settings.
		if (applyState.equals("A")) {

			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.GONE);
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText("去付款");

			holder.payButton.setBackgroundResource(R.color.home_text_sele);

			// The item stored on the button is read back in onClick, so the click acts on the row
			// currently bound to this view.
			holder.payButton.setTag((items.get(position)));
			// Setting a listener also makes the view clickable again, which undoes the disabled
			// flag that a recycled Q row may have left.
			holder.payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApplyValidBean.DataEntity.ItemsEntity itemsEntity = (ApplyValidBean.DataEntity.ItemsEntity) v.getTag();

					Intent intent = new Intent(context, ApplySignActivity.class);
					intent.putExtra("loanApplySerialNo", itemsEntity.getLoanApplySerialNo());
					intent.putExtra("contractNo", itemsEntity.getContractNo());
					context.startActivity(intent);

				}
			});
		}


		/**
		 * 状态为N、P：申请详情可用，按钮文字显示"去付款"，点击跳转付款码页面
		 */
		else if (applyState.equals("N") || applyState.equals("P")) {

			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.GONE);
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText("去付款");

			holder.payButton.setBackgroundResource(R.color.home_text_sele);

			holder.payButton.setTag((items.get(position)));
			holder.payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApplyValidBean.DataEntity.ItemsEntity itemsEntity = (ApplyValidBean.DataEntity.ItemsEntity) v.getTag();

					Intent intent = new Intent(context, PayCodeActivity.class);
					intent.putExtra("loanApplySerialNo", itemsEntity.getLoanApplySerialNo());
					// applyState is final so this anonymous listener can capture it; the target
					// screen receives N or P as "type".
					intent.putExtra("type", applyState);
					intent.putExtra("contractNo", itemsEntity.getContractNo());
					context.startActivity(intent);

				}
			});
		}

		/**
		 * 状态为Q：申请详情可用，按钮置灰且不可点击
		 */
		else if (applyState.equals("Q")) {
			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.GONE);
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText("去付款");
			holder.payButton.setBackgroundResource(R.color.fill_gray);
			holder.payButton.setTag((items.get(position)));
			// The Q branch shows the button with a gray background and turns clicking off instead
			// of attaching a listener.
			holder.payButton.setClickable(false);

		}


		/**
		 * 状态为B、X：申请详情可用，按钮文字显示"补资料"，点击跳转补资料页面
		 */
		else if (applyState.equals("B") || applyState.equals("X")) {
			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.GONE);
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText("补资料");
			holder.payButton.setBackgroundResource(R.color.apply_item_blue);

			holder.payButton.setTag((items.get(position)));
			
			holder.payButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ApplyValidBean.DataEntity.ItemsEntity itemsEntity = (ApplyValidBean.DataEntity.ItemsEntity) v.getTag();
					// The B and X branch passes only the serial number, unlike the payment
					// branches, which also pass the contract number.
					Intent intent = new Intent(context, AddInfoActivityA.class);
					intent.putExtra("loanApplySerialNo", itemsEntity.getLoanApplySerialNo());
					context.startActivity(intent);
					
				}
			});
		}

		/**
		 * 状态为核批中(U)，需要设置申请详情可用。右侧显示字图片
		 */
		else if (applyState.equals("U")) {
			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			// From this branch on, the button is hidden and the state label takes its place, each
			// with its own text, color and icon.
			holder.payButton.setVisibility(View.GONE);

			holder.stateText.setText("核批中");
			holder.stateText.setTextColor(getContext().getResources().getColor(R.color.apply_item_blue));
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.apply_process);
			// setCompoundDrawables draws the drawable using its own bounds, so they are first set
			// to its minimum size; the icon goes to the right of the text.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.stateText.setCompoundDrawables(null, null, drawable, null);
		}

		/**
		 * 状态为R、C：显示未通过，需要设置申请详情不可用。
		 */
		else if (applyState.equals("R") || applyState.equals("C")) {
			// R and C hide the details link, so the listener attached below stays on a view that
			// cannot be tapped.
			holder.detailText.setVisibility(View.GONE);
			// 设置状态右侧字体图标
			holder.stateText.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.GONE);

			holder.stateText.setText("未通过");
			holder.stateText.setTextColor(getContext().getResources().getColor(R.color.apply_item_red));
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.apply_refuse);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.stateText.setCompoundDrawables(null, null, drawable, null);

		}

		/**
		 * 状态为已失效（J），需要设置申请详情不可用。
		 */
		else if (applyState.equals("J")) {
			
			
			// J also hides the details link and shows a gray "已失效" label.
			holder.detailText.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.GONE);

			holder.stateText.setText("已失效");
			holder.stateText.setTextColor(getContext().getResources().getColor(R.color.apply_item_gray));
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.apply_lose_effict);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.stateText.setCompoundDrawables(null, null, drawable, null);
		}

		/**
		 * 状态为已生效（E），需要设置申请详情可用。
		 */
		else if (applyState.equals("E")) {
			// E keeps the details link visible and shows a green "已生效" label.
			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.GONE);

			holder.stateText.setText("已生效");
			holder.stateText.setTextColor(getContext().getResources().getColor(R.color.apply_item_green));
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.apply_effect);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.stateText.setCompoundDrawables(null, null, drawable, null);

		}

		/**
		 * 状态为已结清（S），需要设置申请详情可用。
		 */
		else if (applyState.equals("S")) {
			// S keeps the details link visible and shows a gray "已结清" label.
			holder.detailText.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.GONE);

			holder.stateText.setText("已结清");
			holder.stateText.setTextColor(getContext().getResources().getColor(R.color.apply_item_gray));
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.apply_closeoff);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.stateText.setCompoundDrawables(null, null, drawable, null);

		}

		// The tag and listener for the details link are set for every row, whatever its state; the
		// link opens ApplyDetailActivity with the row's serial number.
		holder.detailText.setTag(items.get(position));
		holder.detailText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplyValidBean.DataEntity.ItemsEntity itemsEntity = (ApplyValidBean.DataEntity.ItemsEntity) v.getTag();

				Intent intent = new Intent(context, ApplyDetailActivity.class);
				intent.putExtra("loanApplySerialNo", itemsEntity.getLoanApplySerialNo());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the six looked-up views per row so a recycled view skips findViewById.
	 */
	static class ViewHolder {
		public TextView applyTime; // 申请时间
		public TextView detailText;// 申请详情
		public TextView payButton;// 操作按钮
		public TextView moneyText;// 分期金额
		public TextView periodText;// 分期期数
		public TextView stateText;// 状态
	}
}

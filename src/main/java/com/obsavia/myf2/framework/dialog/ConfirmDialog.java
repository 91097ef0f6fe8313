/*
 * Confirmation dialog with a title, message, yes/no buttons and optional agreement links. Setters
 * must be called before the first show, because initView reads the fields once in onCreate. type
 * picks which agreement links appear. Each link opens WebViewActivity with a server path and logs
 * a TCAgent event. Yes and no notify the ConfirmListener, if any, and then always dismiss.
 */
package com.obsavia.myf2.framework.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

/**
 * 确认窗口
 */
public class ConfirmDialog extends BaseDialog {
	
	private TextView titleView;
	private TextView messageView;
	private TextView yesButton;
	private TextView noButton;
	private TextView quickAgreementView;
	private TextView autoAgreementView;

	private String yesText, noText;
	private String title;
	private String message;
	/**
	 * Passed only with the auto-debit agreement page.
	 */
	private String bankCardNo;

	private ConfirmListener listener;
	private LinearLayout agreementGroup;
	private int messageResId;
	/**
	 * 0 leaves the agreement area as the layout defines it; 1 to 3 are handled in initView.
	 */
	private int type = 0;
	/**
	 * Used for colours and starting activities; BaseDialog requires it to be an Activity.
	 */
	private Context context;
	/**
	 * "manage" logs the auto-debit link under bank-card management, a blank value logs it under
	 * adding a card, and other values log nothing.
	 */
	private String source;

	public void setBankCardNo(String bankCardNo){
		this.bankCardNo = bankCardNo;
	}

	public ConfirmDialog(Context context) {
		this(context, R.style.MyDialog);
	}

	public ConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setSource(String source){
		this.source = source;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void showAutoDismiss(boolean autoDismiss) {
		// super.show() here is BaseDialog.show, so unlike the base version this dialog is
		// stretched to the screen width.
		super.show();
		if (autoDismiss) {
			setCancelable(true);
			CountDownTimer timer = new CountDownTimer(500, 500) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					if (ConfirmDialog.this.isShowing()) {
						ConfirmDialog.this.dismiss();
					}
				}
			};
			timer.start();
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNoText(String noText) {
		this.noText = noText;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setYesText(String yesText) {
		this.yesText = yesText;
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.alert_confirm;
	}

	@Override
	protected void initView(View layout) {
        agreementGroup = (LinearLayout) layout.findViewById(R.id.ll_agreementGroup);
        quickAgreementView = (TextView) layout.findViewById(R.id.tv_qucikAgreement);
        autoAgreementView = (TextView) layout.findViewById(R.id.tv_automaticAgreement);
		yesButton = (TextView) layout.findViewById(R.id.tv_yes);
		noButton = (TextView) layout.findViewById(R.id.tv_no);
		messageView = (TextView) layout.findViewById(R.id.alert_list);
		titleView = (TextView) layout.findViewById(R.id.alert_title);

		// The auto link starts with "同意" (agree) and the quick link with "和" (and), so they read
		// as one sentence when both are visible.
		quickAgreementView.setText(Html.fromHtml("<font color='#999999'>和</font><font color='#333333'>《<u>快捷支付服务协议</u>》</font>"));
		autoAgreementView.setText(Html.fromHtml("<font color='#999999'>同意</font><font color='#333333'>《<u>自动扣款协议</u>》</font>"));
		// Type 1 keeps only the auto-debit link, left-aligned, with a larger dark message.
		if(type==1) {
			titleView.setVisibility(View.GONE);
			agreementGroup.setVisibility(View.VISIBLE);
			quickAgreementView.setVisibility(View.GONE);
			messageView.setTextColor(context.getResources().getColor(R.color.tv_bj_black_color));
			messageView.setTextSize(18f);
			agreementGroup.setGravity(Gravity.LEFT);
		}else if(type==2){
			titleView.setVisibility(View.GONE);
			agreementGroup.setVisibility(View.VISIBLE);
			messageView.setTextColor(context.getResources().getColor(R.color.tv_bj_black_color));
			messageView.setTextSize(18f);
		}else if(type==3){
			titleView.setVisibility(View.GONE);
			agreementGroup.setVisibility(View.VISIBLE);
            autoAgreementView.setVisibility(View.GONE);
			quickAgreementView.setText(Html.fromHtml("<font color='#999999'>同意</font><font color='#333333'>《<u>快捷支付服务协议</u>》</font>"));

			messageView.setTextColor(context.getResources().getColor(R.color.tv_bj_black_color));
			messageView.setTextSize(18f);
            agreementGroup.setGravity(Gravity.LEFT);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Falls back to messageResId when message is null or empty and a resource was given.
		if (TextUtils.isEmpty(message) && messageResId != 0) {
			messageView.setText(messageResId);
		} else {
			messageView.setText(message);
		}
		yesButton.setText(yesText);
		noButton.setText(noText);

		// This decides title visibility for every type, so a non-empty title shows even where the
		// type branch hid it.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

        autoAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,WebViewActivity.class);
                intent.setType("agreement");
                intent.putExtra("url","/rest/showAutoDebitProtocol");
				intent.putExtra("bankCardNo",bankCardNo);
                intent.putExtra("title","自动扣款协议");

				// Source only affects the event name for this link.
				if(!StringUtils.isBlank(source)){
					if(source.equals("manage")){
						TCAgent.onEvent(context, "银行卡管理", "《自动扣款协议》");
					}
				}else{
					TCAgent.onEvent(context, "添加银行卡", "《自动扣款协议》");
				}
                context.startActivity(intent);
            }
        });
        quickAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,WebViewActivity.class);
                intent.setType("agreement");
                // No card number is sent here, and the event is always logged under adding a card,
                // whatever the source.
                intent.putExtra("url","/showQuickPayProtocol");
                intent.putExtra("title","快捷支付服务协议");
                TCAgent.onEvent(context, "添加银行卡", "《快捷支付协议》");
                context.startActivity(intent);
            }
        });

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener runs before dismiss, so it still sees the dialog showing.
				if (listener != null) {
					listener.onConfirm(ConfirmDialog.this);
					dismiss();
				} else {
					dismiss();
				}
				
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCancel(ConfirmDialog.this);
					dismiss();
				} else {
					dismiss();
				}
			}
		});
	}

    /**
     * Both callbacks receive the dialog so one listener can serve several dialogs.
     */
    public interface ConfirmListener {
		
		public void onConfirm(ConfirmDialog dlg);
		
		public void onCancel(ConfirmDialog dlg);

	}

}

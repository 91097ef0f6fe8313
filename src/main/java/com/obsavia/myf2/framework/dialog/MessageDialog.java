/*
 * One-button notice dialog with a title, optional small title, message and OK button. Setters must
 * run before the first show, because initView reads the fields once in onCreate. The defaults are
 * the "知道了" button text, an empty title that is hidden, and no colour override. OK calls the
 * listener, if set, and then always dismisses.
 */
package com.obsavia.myf2.framework.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;

public class MessageDialog extends BaseDialog {
	
	private TextView titleView;
	private TextView messageView;
	private TextView okButton;

	private String okText = "知道了";
	/**
	 * -1 means keep the layout's colour; as ARGB it is also opaque white, which therefore cannot
	 * be applied.
	 */
	private int okTextColor = -1;
	private String title = "";
	private String message;
	private TextView smallTitleView;
	private boolean smallTitleEnabled;
	private OkListener listener;

	private Context context;

	public MessageDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public MessageDialog(Context context) {
		this(context, R.style.MyDialog);
		this.context = context;
	}

	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * 显示弹出框并设置是否自动隐藏
	 * @param autoDismiss 如果true，自动隐藏，否则不会
	 */
	@Override
	public void showAutoDismiss(boolean autoDismiss) {
		// Calls BaseDialog.show, so the width is stretched to the screen.
		super.show();
		if (autoDismiss) {
			setCancelable(true);
			// One 500 ms countdown; only onFinish acts, and only if the dialog is still showing.
			CountDownTimer timer = new CountDownTimer(500, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
					
				}

				@Override
				public void onFinish() {
					if (MessageDialog.this.isShowing()) {
						MessageDialog.this.dismiss();
					}
				}
			};
			timer.start();
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSmallTitleEnabled(boolean enabled) {
		this.smallTitleEnabled = enabled;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public void setOkTextColor(int okTextColor) {
		this.okTextColor = okTextColor;
	}

	public void setListener(OkListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.alert_message;
	}

	@Override
	protected void initView(View layout) {
		messageView = (TextView) layout.findViewById(R.id.alert_list);
		titleView = (TextView) layout.findViewById(R.id.alert_title);
		smallTitleView = (TextView) layout.findViewById(R.id.small_title);

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		// When disabled the small title keeps the layout's visibility; when enabled the message
		// shrinks to 13sp to make room.
		if (smallTitleEnabled) {
			smallTitleView.setVisibility(View.VISIBLE);
			messageView.setTextSize(13.0f);
		}
		titleView.setText(title);

		okButton = (TextView) layout.findViewById(R.id.tv_ok);
		okButton.setText(okText);
		// Any value other than -1, including 0, is applied as the text colour.
		if (-1 != okTextColor) {
			okButton.setTextColor(okTextColor);
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onOk();
				}
				dismiss();
			}
		});
		messageView.setText(message);
	}

	public interface OkListener {

		public void onOk();

	}

}

package com.obsavia.myf2.framework.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsavia.myf2.R;

/**
 * 说明窗口: a title, a longer left-aligned message and one button.
 */
public class NoticeDialog extends BaseDialog {

	private TextView titleView;
	private TextView messageView;
	private TextView okButton;

	private String okText = "知道了";
	private String title;
	private String message;
	private OkListener listener;

	public NoticeDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public void setListener(OkListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.alert_notice;
	}

	@Override
	protected void initView(View layout) {
		titleView = (TextView) layout.findViewById(R.id.alert_title);
		messageView = (TextView) layout.findViewById(R.id.alert_list);
		okButton = (TextView) layout.findViewById(R.id.tv_ok);

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		messageView.setText(message);
		okButton.setText(okText);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onOk runs before dismiss; without a listener the button only dismisses.
				if (listener != null) {
					listener.onOk();
				}
				dismiss();
			}
		});
	}

	public interface OkListener {

		public void onOk();

	}

}

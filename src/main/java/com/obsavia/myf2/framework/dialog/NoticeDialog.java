/*
 * Changes only the layout that MessageDialog inflates, through getLayoutId; the empty OkListener
 * subtype lets callers select the notice overload by its type.
 */
package com.obsavia.myf2.framework.dialog;

import android.content.Context;

import com.obsavia.myf2.R;

/**
 * 说明窗口: a MessageDialog whose longer message is left-aligned and scrolls.
 */
public class NoticeDialog extends MessageDialog {

	public NoticeDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.alert_notice;
	}

	public interface OkListener extends MessageDialog.OkListener {
	}

}

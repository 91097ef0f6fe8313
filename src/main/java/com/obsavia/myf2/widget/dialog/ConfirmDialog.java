/*
 * Adapts the framework confirm dialog to two callbacks that take no arguments. The constructor
 * sets the button texts and installs one framework listener, which forwards confirm and cancel to
 * whichever app listener is set at click time.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;

/**
 * 确认窗口(确定/取消),即framework中的ConfirmDialog,回调拆为无参的确定、取消两个监听器
 */
public class ConfirmDialog extends com.obsavia.myf2.framework.dialog.ConfirmDialog {

    private OnConfirmListener onConfirmListener;
    private OnCancelListener onCancelListener;

    public ConfirmDialog(Context context) {
        super(context);
        setYesText("确定");
        setNoText("取消");
        setListener(new ConfirmListener() {
            @Override
            public void onConfirm(com.obsavia.myf2.framework.dialog.ConfirmDialog dlg) {
                // Either listener may be null, in which case that button triggers nothing here.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }

            @Override
            public void onCancel(com.obsavia.myf2.framework.dialog.ConfirmDialog dlg) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        // May be set at any time after construction, because the forwarding listener reads this
        // field only when the button is pressed.
        this.onConfirmListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}

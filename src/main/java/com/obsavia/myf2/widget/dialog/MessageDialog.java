/*
 * Adds alias setters to the framework MessageDialog: setContent and setContentText are the same
 * call into setMessage, and setTitleText only forwards to setTitle, so either name can be used.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;

/**
 * 提示窗口(标题、内容、知道了),即framework中的MessageDialog,另有setTitleText/setContent/setContentText几个别名
 */
public class MessageDialog extends com.obsavia.myf2.framework.dialog.MessageDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setContentText(String content) {
        setMessage(content);
    }
}

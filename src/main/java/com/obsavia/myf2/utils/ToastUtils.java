/*
 * Shows short messages in a single custom-layout Toast centered vertically. init must run first to
 * inflate the view and build the Toast; before that, showMessage does nothing.
 */
package com.obsavia.myf2.utils;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavia.myf2.R;

public class ToastUtils {

    private static TextView messageView;
    private static Toast toast;

    public static void init(Application application) {
        View toastView = LayoutInflater.from(application).inflate(R.layout.alert_toast, null, false);
        messageView = (TextView) toastView.findViewById(R.id.alert_list);
        toast = new Toast(application);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
    }

    public static void showMessage(String message) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(message))
            return;
        if (null != toast && null != messageView) {
            // While the Toast is still visible, a new message is dropped rather than queued or
            // replacing the text.
            if (!toast.getView().isShown()) {
                messageView.setText(message.trim());
                toast.show();
            }
        }
    }

}

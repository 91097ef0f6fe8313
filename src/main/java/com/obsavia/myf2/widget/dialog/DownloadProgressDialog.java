/*
 * A progress dialog whose setters may be called before or after its views exist. Values are always
 * stored in fields, and showProgress pushes them to the bar and the percent text once initView has
 * found the views.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

/**
 * 下载进度框:提示文字、进度条和百分比
 */
public class DownloadProgressDialog extends BaseDialog {
    private TextView messageText;
    private ProgressBar progressBar;
    private TextView percentText;
    private String message;
    private int maxProgress = 100;
    private int progress;

    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download_progress;
    }

    @Override
    protected void initView(View view) {
        messageText = (TextView) view.findViewById(R.id.tv_message);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        percentText = (TextView) view.findViewById(R.id.tv_percent);
        // Applies any values that were set before the views existed.
        messageText.setText(message);
        showProgress();
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        showProgress();
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        showProgress();
    }

    private void showProgress() {
        // Before initView the bar is null, so updates are only stored.
        if (progressBar == null)
            return;
        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress);
        // The percent is an integer: 37 of 200 gives 3700 / 200 = 18%, and a max of 0 or less
        // shows empty text instead of dividing by zero.
        percentText.setText(maxProgress > 0 ? progress * 100 / maxProgress + "%" : "");
    }

    @Override
    public void onClick(View v) {

    }
}

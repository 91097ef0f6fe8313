/*
 * Offers an app update and installs it. initViews takes downloadUrl from the intent and derives
 * the file name from it. initListeners shows a confirm dialog when a URL is present, and
 * confirming downloads the file to external storage under a progress dialog. A finished download
 * starts the package installer and closes this screen, while declining finishes every activity in
 * SoftApplication.activityStack.
 */
package com.obsavia.myf2.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.FileCallBack;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.ConfirmDialog;
import com.obsavia.myf2.widget.dialog.DownloadProgressDialog;

import java.io.File;

import okhttp3.Call;

public class TransActivity extends BaseActivity {
	private String downloadUrl;
	/**
	 * Set to the downloaded file just before install.
	 */
	private File apkFile;
	private String apkName;
	private ConfirmDialog downloadDialog;

	@Override
	public void initData() {
		setContentView(R.layout.activity_trans);

	}

	@Override
	public void initViews() {
		downloadUrl = getIntent().getStringExtra("downloadUrl");

		if(!StringUtils.isBlank(downloadUrl)){
			// The name is everything after the last slash, so ".../files/app.apk" gives "app.apk";
			// a URL with no slash gives the whole string, since lastIndexOf returns -1.
			apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1,downloadUrl.length());
			LogUtils.logMessage("apkName---"+apkName);
		}

	}

	@Override
	public void initListeners() {
		// With a blank URL no dialog is shown and the screen only shows its layout.
		if(!StringUtils.isBlank(downloadUrl)){
			showUpdateDialog();
		}

	}


	@Override
	public void initEvents() {

	}

	@Override
	public void onClickEvent(View v) {

	}

	public void showUpdateDialog() {
		downloadDialog = new ConfirmDialog(TransActivity.this);
		downloadDialog.setMessageText("发现新版本，是否更新？");
		downloadDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				startDownload(downloadUrl);
			}
		});
		downloadDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
			@Override
			public void onCancel() {
				for (Activity activity : SoftApplication.activityStack) {
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});
		// 回退键不取消dialog
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Back is consumed so the dialog can only be left through its buttons; touches
				// outside it are ignored too.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
	}

	public void startDownload(String downloadUrl) {
		final DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity, R.style.MyDialog);
		progressDialog.setMessage("新版本更新中...");
		progressDialog.show();
		// Not cancelable, so the dialog stays up until the download succeeds or fails.
		progressDialog.setCancelable(false);
		downloadApk(downloadUrl, progressDialog, apkName);
	}

	public void downloadApk(String url, final DownloadProgressDialog progressDialog,String apkName) {
		// FileCallBack reports progress as a fraction; multiplying by 100 fits this maximum, so
		// 0.42 becomes 42.
		progressDialog.setMaxProgress(100);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The file is written to the root of external storage under apkName.
			OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), apkName) {
				@Override
				public void inProgress(float progress, long total, int id) {
					super.inProgress(progress, total, id);
					progressDialog.updateProgress((int) (progress * 100));
				}

				@Override
				public void onResponse(Object response, int resultId) {
					handleFile((File)response,resultId);
				}

				public void handleFile(File response, int resultId) {
					if (response != null) {
						apkFile = response;
						// The installer is started before the dialog closes and this screen
						// finishes; the dismiss is skipped if the activity is already finishing or
						// destroyed.
						installApk(apkFile);
						if(isActivityAlive(TransActivity.this) && progressDialog.isShowing()) {
							progressDialog.dismiss();//关闭进度对话框
						}
						finish();
					}

				}

				@Override//网络错误调用
				public void onError(Call call, Exception e, int resultId) {
					// The download failed: the progress dialog is closed, the user told, and this
					// screen closed as after a finished download.
					if(isActivityAlive(TransActivity.this) && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ToastUtils.showMessage("新版本下载失败");
					finish();
				}
			});
		} else {
			// Without external storage the update has nowhere to be saved.
			progressDialog.dismiss();
			ToastUtils.showMessage("存储卡不可用，新版本下载失败");
			finish();
		}
	}

	public void installApk(File file) {
		// The installing flag is set in dataCenter before the installer starts.
		dataCenter.setApkInstalling(true);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK with ACTION_VIEW and the package-archive MIME type hands the file to the system
		// installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	private boolean isActivityAlive(Context context){
		// The context must be an Activity; alive means it is neither destroyed nor finishing.
		Activity activity = (Activity) context;
		//判断此activity是否未销毁且未结束
		return !activity.isDestroyed() && !activity.isFinishing();
	}
}

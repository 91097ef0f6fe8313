/*
 * Shows the supplementary items for one loan application and lets the user complete each one
 * before submitting. The item list comes from a GET request keyed by loanApplySerialNo. Tapping an
 * item opens AddMobileInfo for key "J" and AddInfoActivityB for any other key. B returns a picture
 * path with result code 110, which is uploaded; on success that item is marked done. After each
 * upload and on every resume, infoItems is rescanned into hasUndone, which decides whether the
 * submit button is enabled. A successful submit finishes the screen, and the temp picture
 * directory is cleared when the activity is created and when it is destroyed.
 */
package com.obsavia.myf2.usercenter.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.usercenter.adapter.AddInfoAdapter;
import com.obsavia.myf2.usercenter.response.AddInfoResponse;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Holds the fetched items in infoItems, which is shared with the adapter, the upload callback and
 * the done scan, so all of them see the same done marks.
 */
public class AddInfoActivityA extends BaseActivity implements AdapterView.OnItemClickListener {

    private AddInfoAdapter adapter;
    private String loanApplySerialNo;
    private List<AddInfoResponse.ListData> infoItems;
    private String type;
    private ImageView doneImage;
    /**
     * Starts true, so the submit button stays disabled until a scan finds every item done.
     */
    private Boolean hasUndone = true;
    @ViewInject(R.id.lv_addInfoList)
    ListView infoListView;
    @ViewInject(R.id.bt_addSure)
    Button sureButton;

    private String mobile;
    public String restPwdMethod;


    public static AddInfoActivityA instance;

    @Override
    public void initData() {
        setContentView(R.layout.activity_addinfo_a);
        ViewUtils.inject(this);
        setupTitleBar("补充资料", true);
        // Publishes this activity through a public static field, so any code holding the class can
        // reach the current instance.
        instance = this;
        // B treats a leftover _clone file under TempDirs.temporaryPath as an already loaded
        // picture, so clearing the directory here starts every visit with no pictures.
        FileUtils.deleteDir(TempDirs.temporaryPath);
    }


    @Override
    public void initViews() {
        loanApplySerialNo = getIntent().getStringExtra("loanApplySerialNo");// 获得申请单号
        loadInfoList(loanApplySerialNo);
    }

    @Override
    public void initListeners() {
        infoListView.setOnItemClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.bt_addSure:
                submitInfo(loanApplySerialNo);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the tapped item's key in the type field as well, and passes it to the next
        // screen.
        type = infoItems.get(position).key;
        String displayTip = infoItems.get(position).displayTip;

        // Only the "J" key uses startActivity, so that screen never sends a result back here;
        // every other key expects B's result.
        if ("J".equals(type)) {
            Intent intent = new Intent(this, AddMobileInfo.class);

            intent.putExtra("type", type);
            intent.putExtra("mobile", mobile);
            intent.putExtra("loanApplySerialNo", loanApplySerialNo);
            intent.putExtra("restPwdMethod", restPwdMethod);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddInfoActivityB.class);
            intent.putExtra("loanApplySerialNo", loanApplySerialNo);
            intent.putExtra("type", type);
            intent.putExtra("position", position);
            intent.putExtra("displayTip", displayTip);
            // The position is used as the request code, but onActivityResult reads it from the
            // echoed "position" extra instead.
            startActivityForResult(intent, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 110 is B's resultOkCode; any other code, such as a plain back press, skips the upload
        // and only rescans.
        if (resultCode == 110 && data != null) {
            String path = data.getStringExtra("picture");
            String type = data.getStringExtra("type");
            // -1 is the fallback when B sent no position.
            int position = data.getIntExtra("position", -1);
            // B sends an empty path after its picture was deleted, and that case uploads nothing.
            if (!StringUtils.isBlank(path)) {
                File file = new File(path);
                uploadPicture(type, loanApplySerialNo, file, position);
            }
        }
        checkItemsDone();//返回当前页面时重新检查各条目是否都已完成
    }

    /**
     * Scans every item's done mark. It stops at the first item not done, setting hasUndone true.
     * Otherwise the last item checked sets it false. With an empty list, hasUndone keeps its
     * previous value.
     */
    public void checkItemsDone() {//检查各条目是否都已完成，结果用于判断下一步按钮是否可用
        // Example with done marks [true, false, true]: i=0 sets hasUndone false, then i=1 sets it
        // true and breaks, so the button stays disabled.
        for (int i = 0; i < infoItems.size(); i++) {
                if (!infoItems.get(i).done) {

                    hasUndone = true;
                    break;
                } else {
                    hasUndone = false;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the scan while the list is unset or empty, so hasUndone keeps its last value,
        // which is true at first.
        if (infoItems != null && infoItems.size() > 0) {
            checkItemsDone();
        }
        // Runs on every resume, so returning from AddMobileInfo also refreshes the button state.
        sureButton.setEnabled(!hasUndone);// 判断是否全部项目都已完成
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.deleteDir(TempDirs.temporaryPath);
    }

    public void loadInfoList(String loanApplySerialNo) {
        showProgressDialog();
        // Starts from an empty list, so scans see no items until a successful response arrives; if
        // the request fails or returns no data, the list stays empty and no adapter is set.
        infoItems = new ArrayList<AddInfoResponse.ListData>();


        OkHttpUtils.get()
                .url("/rest/apply/patch")
                .addParams("loanApplySerialNo", loanApplySerialNo)
                .build()
                .execute(new JsonCallback<AddInfoResponse>(AddInfoResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        LogUtils.logMessage("onError:" + e.getMessage());
                        ToastUtils.showMessage(e.getMessage());
                    }

                    @Override
                    public void onResponse(AddInfoResponse response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(AddInfoResponse response, int id) {


                        dismissProgressDialog();
                        // A state of 0 is the success code; any other state leaves the empty list
                        // in place.
                        if (response != null && response.state == 0) {
                            LogUtils.logMessage("response:" + response.data);
                            if (response.data != null && response.data.size() != 0) {
                                infoItems = response.data;
                                // activity is inherited from BaseActivity and serves as the
                                // adapter's context.
                                adapter = new AddInfoAdapter(activity);
                                adapter.setItems(infoItems);
                                infoListView.setAdapter(adapter);
                            }
                        }
                    }
                });
    }

    /**
     * position is final so that the callback can capture it and mark the matching item.
     */
    public void uploadPicture(String type, String loanApplySerialNo, File file, final int position) {
        OkHttpUtils.post()
                .addFile("picture", "image.jpeg", file)
                .addParams("type", type)
                .addParams("loanApplySerialNo", loanApplySerialNo)
                .url("/rest/upload/picture")
                .build()
                .execute(new JsonCallback<MyBaseResponse>(MyBaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logWithLevel("erro", Log.ERROR, e.getMessage() + "======");
                    }

                    @Override
                    public void onResponse(MyBaseResponse response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(MyBaseResponse response, int id) {
                        // A null response changes nothing; a non-zero state leaves the item undone
                        // but still re-evaluates the button.
                        if (response != null) {
                            if (response.state == 0) {
                                // Marks the item at the adapter position B echoed back; the
                                // adapter shows its done icon.
                                infoItems.get(position).done = true;
                                // Redraws the list so that the item's new done mark becomes
                                // visible.
                                adapter.notifyDataSetChanged();

                            }
                            checkItemsDone();
                            sureButton.setEnabled(!hasUndone);
                        }
                    }
                });
    }

    public void submitInfo(String loanApplySerialNo) {
        showProgressDialog();
        // Submits only the serial number; the pictures were already sent one by one by
        // uploadPicture.
        OkHttpUtils.post()
                .url("/apply/save/patch")
                .addParams("loanApplySerialNo", loanApplySerialNo)
                .build()
                .execute(new JsonCallback<MyBaseResponse>(MyBaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the dialog closes and the screen stays open, so the user can
                        // press the button again.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(MyBaseResponse response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(MyBaseResponse response, int id) {
                        dismissProgressDialog();

                        if (response != null) {
                            if (response.state == 0) {
                                // Closes the screen on success, which also runs onDestroy and
                                // clears the temp directory.
                                finish();
                            } else {
                                // An empty showMessage is shown as "--" so the toast is never
                                // blank.
                                String msg = "".equals(response.showMessage) ? "--" : response.showMessage;
                                showToast(msg);
                            }
                        }
                    }
                });
    }
}

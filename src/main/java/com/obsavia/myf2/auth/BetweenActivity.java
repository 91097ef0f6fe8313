/*
 * Runs the face liveness check and uploads its result. initData starts LivenessActivity with
 * request code 111 and a MainActivity intent as an extra. onActivityResult reads the returned
 * capture paths and best frame, Base64-encodes them along with any stored ID card front photo, and
 * calls uploadLivenessResult. When the server returns state 0, the gesture lock setup opens, this
 * screen closes and loadAuthState refreshes the verification status. Network errors, API errors
 * and unparsable results all start the liveness screen again, as long as AppPreferences reports
 * the face check as initialized.
 */
package com.obsavia.myf2.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.ImageEncoder;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.gesturepassword.LockSetActivity;
import com.megvii.demo.LivenessActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示活体检测并上传检测结果
 */

public class BetweenActivity extends BaseActivity {
    /**
     * Base64 of the best frame bytes returned by the liveness screen.
     */
    private String bestImageBase64;
    /**
     * The delta string from the result intent, sent unchanged.
     */
    private String deltaValue;
    /**
     * Paths of the four capture files in the result's imgs array; all four are deleted before
     * upload, though only the first three are sent.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String imageUrl4;
    /**
     * Base64 contents of the first three capture files; the upload happens only when all three are
     * non-blank.
     */
    private String imageHash1;
    private String imageHash2;
    private String imageHash3;
    private String frontImageName = "front.JPEG";
    /**
     * Base64 of the ID card front photo, or "" when that file does not exist.
     */
    private String idCardImageHash;
    /**
     * Built when the activity is constructed: the temp image folder from TempDirs plus front.JPEG.
     */
    private String frontImagePath = TempDirs.imagePath + frontImageName;

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_between);

        // If the face check is not initialized, only a toast is shown and the screen stays open
        // without running the liveness check.
        if (!AppPreferences.getInstance().isInitFacePlus()) {
            ToastUtils.showMessage("活体检测 授权失败");
        } else {
            Intent intent1 = new Intent(this, LivenessActivity.class);
            Intent intent2 = new Intent(this, MainActivity.class);
            // CLEAR_TOP is set on this first launch; the retry launches below pass the
            // MainActivity intent without it.
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The MainActivity intent travels as an extra named toHome, for LivenessActivity to
            // use.
            intent1.putExtra("toHome", intent2);
            startActivityForResult(intent1, 111);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View v) {

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result code leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            // result is a JSON string whose imgs array must hold at least four entries; fewer
            // entries or malformed JSON go to the JSONException branch.
            String result = data.getStringExtra("result");
            try {
                JSONObject json = new JSONObject(result);
                JSONArray imgs = json.getJSONArray("imgs");
                imageUrl1 = imgs.getString(0);
                imageUrl2 = imgs.getString(1);
                imageUrl3 = imgs.getString(2);
                imageUrl4 = imgs.getString(3);

                imageHash1 = ImageEncoder.encodeFileToBase64(imageUrl1);
                imageHash2 = ImageEncoder.encodeFileToBase64(imageUrl2);
                imageHash3 = ImageEncoder.encodeFileToBase64(imageUrl3);

                // The best frame arrives as bytes under the key iamge_best; it is saved as
                // image.jpeg in the temp image folder and also Base64-encoded for the upload.
                byte[] bytes = data.getByteArrayExtra("iamge_best");
                FileUtils.writeBytes(TempDirs.imagePath, "image.jpeg", bytes);

                bestImageBase64 = StringUtils.encodeBase64(bytes);
                deltaValue = data.getStringExtra("delta");

                TCAgent.onEvent(BetweenActivity.this, "身份认证", "人脸检测成功");

                // The ID card front is optional: if the file is missing, an empty string is sent
                // and the upload still goes ahead.
                File file = new File(frontImagePath);
                if (file != null && file.exists()) {
                    idCardImageHash = ImageEncoder.encodeFileToBase64(frontImagePath);
                } else {
                    idCardImageHash = "";
                }

                // If any of the three encodings is blank, nothing is uploaded and no message is
                // shown.
                if (!StringUtils.isBlank(imageHash1) && !StringUtils.isBlank(imageHash2)
                        && !StringUtils.isBlank(imageHash3)) {
                    uploadLivenessResult(bestImageBase64, deltaValue, imageHash1, imageHash2, imageHash3, idCardImageHash);
                }

            } catch (JSONException e) {
                // A parse failure is logged as a failed face check and, if the check is
                // initialized, the liveness screen starts again under request code 111 so its
                // result comes back here.
                TCAgent.onEvent(BetweenActivity.this, "身份认证", "人脸检测失败");
                ToastUtils.showMessage("活体检测失败 请重试");
                if (!AppPreferences.getInstance().isInitFacePlus()) {
                    ToastUtils.showMessage("活体检测 授权失败");
                } else {
                    Intent intent1 = new Intent(this, LivenessActivity.class);
                    Intent intent2 = new Intent(this, MainActivity.class);
                    intent1.putExtra("toHome", intent2);
                    startActivityForResult(intent1, 111);
                }
            }
        }
    }

    /**
     * Shows a progress dialog, deletes the capture files and posts the encoded images and delta as
     * form parameters; the callback then either moves on or starts another liveness attempt.
     */
    public void uploadLivenessResult(String imageBest, String delta, String image1, String image2,
                                     String image3, String idCardImage) {
        showProgressDialog();

        // The file contents are already encoded into the parameters, so the temporary files are
        // removed before the request is sent, whatever its outcome.
        FileUtils.deleteFile(imageUrl1);
        FileUtils.deleteFile(imageUrl2);
        FileUtils.deleteFile(imageUrl3);
        FileUtils.deleteFile(imageUrl4);

        // Keys are the server's field names: delta, imageBest, imageIdCardFront and image1 to
        // image3.
        Map userParams = new HashMap();
        userParams.put("delta", delta);
        userParams.put("imageBest", imageBest);
        userParams.put("imageIdCardFront", idCardImage);
        userParams.put("image1", image1);
        userParams.put("image2", image2);
        userParams.put("image3", image3);

        OkHttpUtils.post().url("/rest/user/live/detection").params(userParams).build()
                .execute(new JsonCallback(MyBaseResponse.class) {
                    @Override
                    public void onResponse(Object response, int resultId) {
                        handleResponse((MyBaseResponse) response, resultId);
                    }

                    @Override
                    public void onError(Call call, Exception e, int resultId) {
                        super.onError(call, e, resultId);

                        // The dialog is closed first on the error path, before any retry.
                        dismissProgressDialog();

                        if (!AppPreferences.getInstance().isInitFacePlus()) {
                            ToastUtils.showMessage("活体检测 授权失败");
                        } else {
                            ToastUtils.showMessage("活体检测未通过，请重试");
                            Intent intent1 = new Intent(BetweenActivity.this, LivenessActivity.class);
                            Intent intent2 = new Intent(BetweenActivity.this, MainActivity.class);
                            intent1.putExtra("toHome", intent2);
                            startActivityForResult(intent1, 111);
                        }
                    }

                    public void handleResponse(MyBaseResponse response, int resultId) {
                        dismissProgressDialog();
                        // A null response only closes the dialog and leaves the screen as it is.
                        if (response != null) {
                            // State 0 means success; any other value is treated as an API error.
                            int retCode = response.state;
                            if (retCode == 0) {
                                //请求数据成功

                                TCAgent.onEvent(BetweenActivity.this, "身份认证", "人脸比对成功");

                                // The lock setup screen starts and this one finishes before the
                                // status refresh is sent.
                                startActivity(new Intent(activity, LockSetActivity.class));
                                finish();

                                //刷新认证状态
                                loadAuthState();
                            } else {//api错误
                                TCAgent.onEvent(BetweenActivity.this, "身份认证", "人脸比对失败");

                                if (!AppPreferences.getInstance().isInitFacePlus()) {
                                    ToastUtils.showMessage("活体检测 授权失败");
                                } else {
                                    // A message from the server takes precedence over the default
                                    // retry text.
                                    if (!TextUtils.isEmpty(response.showMessage)) {
                                        ToastUtils.showMessage(response.showMessage);
                                    } else {
                                        ToastUtils.showMessage("活体检测未通过，请重试");
                                    }
                                    Intent intent1 = new Intent(BetweenActivity.this, LivenessActivity.class);
                                    Intent intent2 = new Intent(BetweenActivity.this, MainActivity.class);
                                    intent1.putExtra("toHome", intent2);
                                    startActivityForResult(intent1, 111);
                                }

                            }
                        }

                    }


                });
    }

    //查询认证状态并保存
    public void loadAuthState() {
        // On state 0 the response data is stored through dataCenter.setAuthed; other states only
        // toast the server message if there is one, and network errors do nothing beyond the base
        // callback.
        OkHttpUtils.get().url("/rest/user/valid").build()
                .execute(new JsonCallback(IsAuthedInfo.class) {
                    @Override
                    public void onResponse(Object response, int resultId) {
                        handleAuthInfo((IsAuthedInfo) response, resultId);
                    }

                    @Override
                    public void onError(Call call, Exception e, int resultId) {
                        super.onError(call, e, resultId);
                    }

                    public void handleAuthInfo(IsAuthedInfo response, int resultId) {
                        if (response != null) {
                            int retCode = response.state;
                            if (retCode == 0) {
                                dataCenter.setAuthed(response.data);

                            } else {//显示错误信息
                                if (!TextUtils.isEmpty(response.showMessage)) {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                        }

                    }
                });
    }


}

/*
 * Drives the photo-upload step of the application form. The user captures the ID card's front and
 * back through a card-scan screen, and takes a hand-held ID photo and a photo of the signed
 * authorization letter with the system camera. Each capture result is shown, saved as a JPEG and
 * uploaded at once under a type code F, R, E or X. The upload callbacks set per-photo success
 * flags, show or hide retry labels and move progress bars. Photo paths live on the host
 * FillBaseInfoActivity so they can be restored when the view is rebuilt, and submitting needs all
 * four photos taken and uploaded before the finish request is posted.
 */
package com.obsavia.myf2.fillbaseinfo.basicinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.fillbaseinfo.activity.PreviewActivity;
import com.obsavia.myf2.fillbaseinfo.bean.BaseResponse;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.utils.BitmapUtils;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.megvii.demo2.IDCardScanActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

//步骤 4 拍照上传
public class IdPhotoStepFragment extends BaseFragment {

    /**
     * One progress bar per photo; uploadPicture's inProgress callback picks the bar from the
     * request's type code and sets it to the fraction sent times 100.
     */
    @ViewInject(R.id.progressbar01)
    private ProgressBar progressFront;//身份证正面进度条
    @ViewInject(R.id.progressbar02)
    private ProgressBar progressBack;//身份证反面进度条
    @ViewInject(R.id.progressbar03)
    private ProgressBar progressInHand;//手持身份证进度条
    @ViewInject(R.id.progressbar04)
    private ProgressBar progressAuth;//授权申请书进度条
    @ViewInject(R.id.camer_take01)
    private ImageView frontCameraHint;//正面照相机提示
    @ViewInject(R.id.camer_take02)
    private ImageView backCameraHint;//反面照相机提示
    @ViewInject(R.id.camer_take03)
    private ImageView inHandCameraHint;//手持照相机提示
    @ViewInject(R.id.camer_take04)
    private ImageView authCameraHint;//授权书照相机提示
    @ViewInject(R.id.remake01)
    private TextView retakeFront;// 正面重拍
    @ViewInject(R.id.remake02)
    private TextView retakeBack;// 背面重拍
    @ViewInject(R.id.remake03)
    private TextView retakeInHand;// 手持重拍
    @ViewInject(R.id.remake04)
    private TextView retakeAuth;// 申请书重拍
    @ViewInject(R.id.examine01)
    private TextView viewFront;// 正面查看
    @ViewInject(R.id.examine02)
    private TextView viewBack;// 背面查看
    @ViewInject(R.id.examine03)
    private TextView viewInHand;// 手持查看
    @ViewInject(R.id.examine04)
    private TextView viewAuth;// 申请书查看
    /**
     * The failure labels double as retry buttons: upload callbacks make them visible on error, and
     * tapping one re-sends the stored file for that photo.
     */
    @ViewInject(R.id.tv_failed01)
    private TextView failedFront;//正面失败
    @ViewInject(R.id.tv_failed02)
    private TextView failedBack;//反面失败
    @ViewInject(R.id.tv_failed03)
    private TextView failedInHand;//手持失败
    @ViewInject(R.id.tv_failed04)
    private TextView failedAuth;//授权失败
    /**
     * Each mark is made visible when a capture result for its photo arrives, and nothing in this
     * class hides it again.
     */
    @ViewInject(R.id.mark01)
    private ImageView markFront;
    @ViewInject(R.id.mark02)
    private ImageView markBack;
    @ViewInject(R.id.mark03)
    private ImageView markInHand;
    @ViewInject(R.id.mark04)
    private ImageView markAuth;
    @ViewInject(R.id.lv_step4)
    private LinearLayout stepLayout;
    /**
     * Taken in onCreateView and passed to reportPageStay on the first successful submit, so the
     * reported stay runs from view creation to that submit.
     */
    private long startTime;
    /**
     * Every use casts this to FillBaseInfoActivity to reach the shared photo paths, applicantId
     * and the loading dialog, so any other host activity would fail with a ClassCastException on
     * first use.
     */
    private Activity hostActivity;
    @ViewInject(R.id.next_StepBt4)
    private Button nextButton;
    /**
     * Set in setCallback; a successful submit calls its onVisibilityChanged with self, so
     * setCallback must run before the user can submit.
     */
    private FragmentCallback stepCallback;
    /**
     * Holds the fragment passed to setCallback, cast to this class; it is what the callback
     * receives after a successful submit.
     */
    private IdPhotoStepFragment self;//当前片段
    /**
     * These four flags start false and change only in uploadPicture's callbacks; submitApplication
     * refuses to finish while any of them is false.
     */
    private boolean frontUploaded;//正面是否上传成功
    private boolean backUploaded;//反面是否上传成功
    private boolean inHandUploaded;//手持是否上传成功
    private boolean authUploaded;//授权是否上传成功
    @ViewInject(R.id.tv_Agree)  // 同意授权承诺书
    private TextView agreeText;
    @ViewInject(R.id.checkBox)
    private CheckBox agreeCheckBox;
    @ViewInject(R.id.image_positive)
    private ImageView frontImage;
    @ViewInject(R.id.image_contrary)
    private ImageView backImage;
    @ViewInject(R.id.image_inHand)
    private ImageView inHandImage;
    @ViewInject(R.id.image_accredit)  // 申请书
    private ImageView authImage;
    /**
     * These four flags become true only when a capture result arrives in this instance; while
     * false, tapping the photo starts a capture, and once true it opens a preview instead.
     */
    private boolean frontTaken;//身份证正面是否已经拍照
    private boolean backTaken;//身份证反面是否已经拍照
    private boolean inHandTaken;//手持身份证是否已经拍照
    private boolean authTaken;//授权承诺书是否已经拍照
    /**
     * These paths name the files that the retry labels upload: the saved scan image for the card
     * sides, and the reduced clone for the other two.
     */
    private String frontPath;//身份证正面照片路径
    private String backPath;//身份证反面照片路径
    /**
     * Both File fields are created just before the camera is launched and read back in
     * onActivityResult, where the camera has written the full-size picture into them.
     */
    private File inHandFile;//手持身份证照片文件
    private String inHandPath;//手持身份证照片路径
    private File authFile;//授权承诺书照片文件
    private String authPath;//授权承诺书照片路径
    /**
     * Keeps reportPageStay to one call even if the finish request succeeds more than once.
     */
    private boolean statsReported;//此步骤数据是否已经上报成功


    @Override
    public void onAttach(Activity activity) {
        // The host is kept here because every later step, from launching screens to reading shared
        // paths, goes through it.
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and injected first, since every annotated field is null until
        // ViewUtils.inject fills it from this layout.
        View v = inflater.inflate(R.layout.fill_base_information_step4, container, false);
        ViewUtils.inject(this, v);
        //埋点：拍照上传
        TCAgent.onPageStart(hostActivity, "拍照上传");
        // Page timing starts here and pairs with onPageEnd in onPause.
        startTime = System.currentTimeMillis();
        stepLayout.setFocusable(false);
        agreeText.setText(Html.fromHtml("<font color='#9E9EA0'>同意</font><font color='#333333'>《</font><u><font color='black'>授权承诺书</font></u><font color='#333333'>》</font>"));
        // Called last, after injection and text setup, because restoring photos and binding
        // listeners touch the injected views.
        initData(savedInstanceState);
        return v;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        // Builds the same layout with no parent; unlike onCreateView it starts no page timing,
        // restores no photos, binds no listeners, and uses simpler markup for the agreement text.
        View v = inflater.inflate(R.layout.fill_base_information_step4, null);
        ViewUtils.inject(this, v);
        stepLayout.setFocusable(false);
        agreeText.setText(Html.fromHtml("同意<b>《<u>授权承诺书</u>》</b>"));
        return v;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // The saved state is not read by either step; restorePhotos takes its state from the host
        // activity, and the taken and uploaded flags start false again after the view is rebuilt.
        restorePhotos();
        bindClickListeners();
    }

    /**
     * 恢复照片到ImageView
     */
    private void restorePhotos() {
        // The photo paths are held in the host activity's fields, not in this fragment, so they
        // survive the fragment being recreated. Each restore decodes the file within 720×1280
        // rather than at full resolution, and takes back the path its retry uploads: the saved
        // card image, or the reduced copy saved when the photo was taken.
        if (((FillBaseInfoActivity) hostActivity).frontPhotoPath != null) {//恢复身份证正面照片
            Bitmap bp = BitmapUtils.decodeSampledBitmap(((FillBaseInfoActivity) hostActivity).frontPhotoPath, 720.0F, 1280.0F);
            frontCameraHint.setVisibility(View.GONE);
            frontImage.setImageBitmap(bp);
            frontPath = ((FillBaseInfoActivity) hostActivity).frontPhotoPath;
        }

        if (((FillBaseInfoActivity) hostActivity).backPhotoPath != null) {//恢复身份证反面照片
            Bitmap bp = BitmapUtils.decodeSampledBitmap(((FillBaseInfoActivity) hostActivity).backPhotoPath, 720.0F, 1280.0F);
            backCameraHint.setVisibility(View.GONE);
            backImage.setImageBitmap(bp);
            backPath = ((FillBaseInfoActivity) hostActivity).backPhotoPath;
        }

        if (((FillBaseInfoActivity) hostActivity).inHandPhotoPath != null) {//恢复手持身份证照片
            Bitmap bp = BitmapUtils.decodeSampledBitmap(((FillBaseInfoActivity) hostActivity).inHandPhotoPath, 720.0F, 1280.0F);
            inHandCameraHint.setVisibility(View.GONE);
            inHandImage.setImageBitmap(bp);
            inHandPath = FileUtils.getJpegPath("E_CLONE");
        }

        if (((FillBaseInfoActivity) hostActivity).authPhotoPath != null) {//恢复授权承诺书照片
            Bitmap bp = BitmapUtils.decodeSampledBitmap(((FillBaseInfoActivity) hostActivity).authPhotoPath, 720.0F, 1280.0F);
            authCameraHint.setVisibility(View.GONE);
            authImage.setImageBitmap(bp);
            authPath = FileUtils.getJpegPath("X_CLONE");
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        // The fragment itself is registered as the listener for every clickable view here;
        // initView then switches on the view id to decide what each tap does.
        nextButton.setOnClickListener(this);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        inHandImage.setOnClickListener(this);
        authImage.setOnClickListener(this);
        retakeFront.setOnClickListener(this);
        retakeBack.setOnClickListener(this);
        retakeInHand.setOnClickListener(this);
        retakeAuth.setOnClickListener(this);
        viewFront.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        viewInHand.setOnClickListener(this);
        viewAuth.setOnClickListener(this);
        failedFront.setOnClickListener(this);
        failedBack.setOnClickListener(this);
        failedInHand.setOnClickListener(this);
        failedAuth.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    @Override
    public void setCallback(FragmentCallback fragmentCallback, Fragment fragment) {
        // The base class gets the callback first; this class also keeps its own copies for use
        // inside the submit response.
        super.setCallback(fragmentCallback, fragment);
        this.stepCallback = fragmentCallback;
        // The cast throws if a fragment of another class is passed.
        self = (IdPhotoStepFragment) fragment;
    }

    @Override
    public void initView(View view) {
        // Each case matches a view id; the front, back, hand-held and letter groups share one
        // pattern: tap to capture or preview, retry a failed upload, view, or retake.
        switch (view.getId()) {
            case R.id.image_positive://身份证正面(点击imageview)
            case R.id.camer_take01:// 身份证正面(点击上传正面)
                if (!frontTaken) {//身份证正面是否已拍摄
                    //埋点：拍照上传-拍摄身份证正面
                    TCAgent.onEvent(hostActivity, "拍照上传", "拍摄身份证正面");
                    Intent intent = new Intent(hostActivity, IDCardScanActivity.class);
                    // Side 0 asks the scan screen for the front of the card; request code 100 is
                    // the one onActivityResult matches for the front.
                    intent.putExtra("side", 0);
                    hostActivity.startActivityForResult(intent, 100);
                } else {
                    // Once a photo has been taken, tapping the image opens PreviewActivity on the
                    // full-size path stored on the host instead of scanning again.
                    Intent intent = new Intent(hostActivity, PreviewActivity.class);
                    intent.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).frontPhotoPath);
                    hostActivity.startActivity(intent);
                }

                break;
            case R.id.tv_failed01://身份证正面失败（重新上传）
                // Retries the last saved front image; nothing is sent if that file is not on disk.
                File file = new File(frontPath);
                if (file.isFile()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "F");
                    uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file);

                    // The label is hidden as soon as the retry starts; uploadPicture's callback
                    // shows it again if this attempt fails too.
                    failedFront.setVisibility(View.GONE);
                }

                break;
            case R.id.examine01://身份证正面查看
                if (frontTaken) {
                    Intent intent = new Intent(hostActivity, PreviewActivity.class);
                    intent.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).frontPhotoPath);
                    hostActivity.startActivity(intent);
                }
                break;
            case R.id.remake01://身份证正面重拍
                // A retake always launches the scanner whatever frontTaken says; frontUploaded
                // keeps its old value until the new upload's callback arrives.
                Intent intent = new Intent(hostActivity, IDCardScanActivity.class);
                intent.putExtra("side", 0);
                hostActivity.startActivityForResult(intent, 100);
                failedFront.setVisibility(View.GONE);
                break;
            case R.id.image_contrary://身份证反面(点击)
            case R.id.camer_take02://身份证反面(点击)
                if (!backTaken) {//身份证反面是否已拍摄
                    //埋点：拍照上传-拍摄身份证反面
                    TCAgent.onEvent(hostActivity, "拍照上传", "拍摄身份证反面");
                    Intent intent2 = new Intent(hostActivity, IDCardScanActivity.class);
                    // Side 1 asks for the back of the card, and its result comes back under
                    // request code 101.
                    intent2.putExtra("side", 1);
                    hostActivity.startActivityForResult(intent2, 101);
                } else {
                    Intent intent2 = new Intent(hostActivity, PreviewActivity.class);
                    intent2.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).backPhotoPath);
                    hostActivity.startActivity(intent2);
                }
                break;
            case R.id.tv_failed02://身份证反面失败（重新上传）
                File file02 = new File(backPath);
                if (file02.isFile()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "R");
                    uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file02);
                    failedBack.setVisibility(View.GONE);
                }
                break;
            case R.id.examine02://身份证反面查看
                if (backTaken) {
                    Intent intent2 = new Intent(hostActivity, PreviewActivity.class);
                    intent2.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).backPhotoPath);
                    hostActivity.startActivity(intent2);
                }
                break;
            case R.id.remake02://身份证反面重拍
                Intent intent2 = new Intent(hostActivity, IDCardScanActivity.class);
                intent2.putExtra("side", 1);
                hostActivity.startActivityForResult(intent2, 101);
                failedBack.setVisibility(View.GONE);
                break;
            case R.id.image_inHand://手持照片(点击)
            case R.id.camer_take03://手持照片(点击)
                if (!inHandTaken) {
                    //埋点：拍照上传-拍摄上传手持身份证
                    TCAgent.onEvent(hostActivity, "拍照上传", "拍摄上传手持身份证");
                    // The hand-held photo always goes to the same file, so each capture replaces
                    // the last one on disk.
                    inHandFile = createImageFile(TempDirs.imagePath, "E", "IMAGENAME");
                    launchCamera(inHandFile, 103);
                } else {
                    Intent intent3 = new Intent(hostActivity, PreviewActivity.class);
                    intent3.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).inHandPhotoPath);
                    hostActivity.startActivity(intent3);
                }
                break;
            case R.id.tv_failed03://手持照片失败（重新上传）
                // For this photo, inHandPath names the reduced E_CLONE copy, so a retry re-sends
                // the compressed image and not the camera's full-size file.
                File file03 = new File(inHandPath);
                if (file03.isFile()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "E");
                    uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file03);
                    failedInHand.setVisibility(View.GONE);
                }
                break;
            case R.id.examine03://手持查看
                if (inHandTaken) {
                    //预览照片
                    Intent intent3 = new Intent(hostActivity, PreviewActivity.class);
                    intent3.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).inHandPhotoPath);
                    hostActivity.startActivity(intent3);
                }
                break;
            case R.id.remake03://手持重拍
                inHandFile = createImageFile(TempDirs.imagePath, "E", "IMAGENAME");
                launchCamera(inHandFile, 103);
                failedInHand.setVisibility(View.GONE);
                break;
            case R.id.image_accredit://授权承诺书（点击）
            case R.id.camer_take04://授权承诺书（点击）
                if (!authTaken) {
                    //埋点：拍照上传-上传授权承诺书
                    TCAgent.onEvent(hostActivity, "拍照上传", "上传授权承诺书");
                    // Same flow as the hand-held photo, with file name X and request code 104 for
                    // the letter.
                    authFile = createImageFile(TempDirs.imagePath, "X", "IMAGENAME");
                    launchCamera(authFile, 104);
                } else {
                    //预览照片
                    Intent intent3 = new Intent(hostActivity, PreviewActivity.class);
                    intent3.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).authPhotoPath);
                    hostActivity.startActivity(intent3);
                }
                break;
            case R.id.tv_failed04://申请书失败（重新上传）
                // Retries the reduced X_CLONE copy of the letter photo.
                final File file04 = new File(authPath);
                if (file04.isFile()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "X");
                    uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file04);
                    failedAuth.setVisibility(View.GONE);
                }
                break;
            case R.id.examine04://申请书查看
                if (authTaken) {
                    //预览照片
                    Intent intent4 = new Intent(hostActivity, PreviewActivity.class);
                    intent4.putExtra("bitmap", ((FillBaseInfoActivity) hostActivity).authPhotoPath);
                    hostActivity.startActivity(intent4);
                }
                break;
            case R.id.remake04://申请书重拍
                authFile = createImageFile(TempDirs.imagePath, "X", "IMAGENAME");
                launchCamera(authFile, 104);
                failedAuth.setVisibility(View.GONE);
                break;
            case R.id.tv_Agree://文字点击
                Intent intents = new Intent(hostActivity, WebViewActivity.class);
                // Opens the letter text in a web view; the relative URL and the application serial
                // number tell the page which protocol text to show.
                intents.setType("agreement");
                intents.putExtra("loanApplySerialNo", ((FillBaseInfoActivity) hostActivity).applicantId);
                intents.putExtra("url", "/rest/showAuthorizedProtocol");
                intents.putExtra("title", "授权承诺书");
                hostActivity.startActivity(intents);
                break;
            case R.id.next_StepBt4://申请书：下一步(提交申请按钮)
                // The agreement box must be ticked before any photo check runs.
                if (agreeCheckBox.isChecked()) {
                    //埋点--点击提交
                    TCAgent.onEvent(hostActivity, "点击提交");
                    submitApplication();
                } else {
                    ToastUtils.showMessage("请同意授权承诺书");
                }
                break;
        }
    }

    /**
     * 提交申请
     */
    private void submitApplication() {
        // Checks run in a fixed order: first that each photo was captured, read from the host's
        // paths, then that each one uploaded. Only the first failing check is reported, so if the
        // back and the letter both failed to upload, only the back's message and retry label
        // appear.
        if (((FillBaseInfoActivity) hostActivity).frontPhotoPath == null)
            ToastUtils.showMessage("未拍摄身份证正面照片");
        else if (((FillBaseInfoActivity) hostActivity).backPhotoPath == null)
            ToastUtils.showMessage("未拍摄身份证反面照片");
        else if (((FillBaseInfoActivity) hostActivity).inHandPhotoPath == null)
            ToastUtils.showMessage("未拍摄手持身份证照片");
        else if (((FillBaseInfoActivity) hostActivity).authPhotoPath == null)
            ToastUtils.showMessage("未拍摄《授权承若书》照片");
        else if (!frontUploaded) {
            ToastUtils.showMessage("身份证正面上传失败");
            failedFront.setVisibility(View.VISIBLE);
        } else if (!backUploaded) {
            ToastUtils.showMessage("身份证反面上传失败");
            failedBack.setVisibility(View.VISIBLE);
        } else if (!inHandUploaded) {
            ToastUtils.showMessage("手持身份证上传失败");
            failedInHand.setVisibility(View.VISIBLE);
        } else if (!authUploaded) {
            ToastUtils.showMessage("授权申请书上传失败");
            failedAuth.setVisibility(View.VISIBLE);
        } else {
            // The button stays disabled until the finish request either errors or gets any
            // response, which blocks duplicate submissions while the loading view is up.
            nextButton.setEnabled(false);
            ((FillBaseInfoActivity) hostActivity).showLoading();
            //同盾获取黑盒数据
            FMAgent.onEvent(getActivity());
            //提交申请
            OkHttpUtils.post()
                    .url("/rest/apply/finish")
                    .addParams("loanApplySerialNo", ((FillBaseInfoActivity) hostActivity).applicantId)
                    .addParams("fingerprinting", FMAgent.onEvent(getActivity()))
                    .build()
                    .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                        // Forwards to handleSubmitResponse, which handles success, a server-side
                        // failure and a null response.
                        @Override
                        public void onResponse(BaseResponse response, int id) {
                            handleSubmitResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a network or parse error the loading view is closed and the
                            // button is re-enabled, so the user can submit again.
                            super.onError(call, e, id);
                            ((FillBaseInfoActivity) hostActivity).hideLoading();
                            nextButton.setEnabled(true);
                            //埋点---提交失败
                            TCAgent.onEvent(hostActivity, "拍照上传", "提交失败");
                        }

                        // Unlike the upload response, this response's state is compared as the
                        // string "0"; any other state shows the server's message and leaves the
                        // user on this step.
                        public void handleSubmitResponse(BaseResponse response, int id) {
                            super.onResponse(response, id);
                            if (response != null) {
                                if (response.state.equals("0")) {
                                    //埋点:拍照上传---提交成功
                                    TCAgent.onEvent(hostActivity, "拍照上传", "提交成功");

                                    // The page stay is reported once, before the step callback is
                                    // told to move on.
                                    if (!statsReported) {
                                        reportPageStay(hostActivity, startTime, "拍照上传");
                                        statsReported = true;
                                    }
                                    // Passing self lets the callback identify which step finished.
                                    stepCallback.onVisibilityChanged(self);
                                } else {
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }

                            ((FillBaseInfoActivity) hostActivity).hideLoading();
                            // Reached for both success and failure and also when the response is
                            // null, in which case nothing is shown beyond closing the loading
                            // view.
                            nextButton.setEnabled(true);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every launch in this class goes through hostActivity.startActivityForResult, so results
        // land in the host activity first and reach this method only if the host passes them on.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored, leaving the previous photo, flags and paths as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100://身份证正面
                    byte[] frontBytes = null;
                    Bitmap frontBitmap = null;
                    if (data != null) {
                        // The scan screen returns the card image as JPEG bytes under the idcardImg
                        // extra, not as a file.
                        frontBytes = data.getExtras().getByteArray("idcardImg");
                        frontBitmap = BitmapFactory.decodeByteArray(frontBytes, 0, frontBytes.length);
                    }
                    frontImage.setImageBitmap(frontBitmap);
                    markFront.setVisibility(View.VISIBLE);
                    frontTaken = true;
                    frontCameraHint.setVisibility(View.GONE);
                    //保存图片
                    FileUtils.saveJpeg(frontBitmap, "F");
                    frontPath = FileUtils.getJpegPath("F");
                    ((FillBaseInfoActivity) hostActivity).frontPhotoPath = frontPath;

                    // 上传
                    final File file = new File(frontPath);
                    // The upload starts only if the save left a regular file at that path.
                    if (file.isFile()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "F");
                        uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file);
                    }

                    break;
                case 101://身份证反面
                    byte[] backBytes = null;
                    Bitmap backBitmap = null;
                    if (data != null) {
                        backBytes = data.getExtras().getByteArray("idcardImg");
                        // Same steps as the front, saved and uploaded under R.
                        backBitmap = BitmapFactory.decodeByteArray(backBytes, 0, backBytes.length);
                    }
                    backImage.setImageBitmap(backBitmap);
                    markBack.setVisibility(View.VISIBLE);
                    backTaken = true;
                    backCameraHint.setVisibility(View.GONE);

                    //保存图片
                    FileUtils.saveJpeg(backBitmap, "R");
                    backPath = FileUtils.getJpegPath("R");
                    ((FillBaseInfoActivity) hostActivity).backPhotoPath = backPath;

                    // 上传
                    final File file1 = new File(backPath);
                    if (file1.isFile()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "R");
                        uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file1);
                    }

                    break;
                case 103://手持身份证
                    // A null file means this instance never launched the camera, for example after
                    // being recreated, so the result is dropped.
                    if (inHandFile != null) {
                        ((FillBaseInfoActivity) hostActivity).inHandPhotoPath = inHandFile.getAbsolutePath();
                        inHandPath = inHandFile.getAbsolutePath();
                        //显示压缩后的图片
                        Bitmap inHandBitmap = BitmapUtils.decodeSampledBitmap(inHandPath, 720.0F, 1280.0F);
                        inHandImage.setImageBitmap(inHandBitmap);
                        markInHand.setVisibility(View.VISIBLE);
                        inHandTaken = true;
                        inHandCameraHint.setVisibility(View.GONE);

                        //保存图片
                        FileUtils.saveJpeg(inHandBitmap, "E_CLONE");
                        // From here inHandPath names the E_CLONE copy; this is the file sent now
                        // and on any later retry.
                        inHandPath = FileUtils.getJpegPath("E_CLONE");

                        final File file2 = new File(inHandPath);
                        if (file2.isFile()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("type", "E");
                            uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file2);
                        }
                    }

                    break;
                case 104://授权申请书
                    // Same steps as the hand-held photo: the full-size letter photo is stored on
                    // the host, and the reduced X_CLONE copy is uploaded.
                    if (authFile != null) {
                        ((FillBaseInfoActivity) hostActivity).authPhotoPath = authFile.getAbsolutePath();
                        authPath = authFile.getAbsolutePath();
                        //显示压缩后的图片
                        Bitmap authBitmap = BitmapUtils.decodeSampledBitmap(authPath, 720.0F, 1280.0F);
                        authImage.setImageBitmap(authBitmap);
                        markAuth.setVisibility(View.VISIBLE);
                        authTaken = true;
                        authCameraHint.setVisibility(View.GONE);

                        //保存图片
                        FileUtils.saveJpeg(authBitmap, "X_CLONE");
                        authPath = FileUtils.getJpegPath("X_CLONE");

                        final File file2 = new File(authPath);
                        if (file2.isFile()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("type", "X");
                            uploadPicture(params, ((FillBaseInfoActivity) hostActivity).applicantId, file2);

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 创建照片路径文件
     *
     * @param path 路径名
     * @param name 文件名
     */
    private File createImageFile(String path, String name, String attrs) {
        // The photo directory is created on first use; the result of mkdirs is not checked.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is fixed per photo type, for example "E" gives imagePath/E.JPEG, so a retake
        // overwrites the previous capture instead of adding a new file.
        return new File(dir, name + ".JPEG");
    }

    /**
     * 启动照相机程序
     */
    public void launchCamera(File file, int requestCode) {
        // A file Uri is passed as EXTRA_OUTPUT, so the camera app writes the full picture into
        // that file and the result intent is not read for these requests.
        Uri uri = Uri.fromFile(file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Started from the host activity, so the request code comes back through the host's result
        // handling.
        hostActivity.startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * 上传照片
     *
     * @param params        请求参数
     * @param loanSerialNum 申请编号
     * @param file          需要上传的照片文件
     */
    public void uploadPicture(final Map<String, String> params, String loanSerialNum, File file) {

        // Sends the image as a multipart field named picture together with the type code and the
        // application serial number; the final params map is captured so every callback can read
        // the type.
        OkHttpUtils.post().addFile("picture", "image.jpeg", file)
                .params(params)
                .addParams("loanApplySerialNo", loanSerialNum)
                .url("/rest/upload/picture")
                .build()
                .execute(new JsonCallback<MyBaseResponse>(MyBaseResponse.class) {
                    @Override
                    public void onResponse(MyBaseResponse response, int id) {
                        handleUploadResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The type code picks which flag and retry label a failure touches; a code
                        // outside F, R, E and X changes nothing.
                        switch (params.get("type")) {//返回的图片类型
                            case "F"://身份证正面
                                //埋点 -- 身份证正面失败
                                TCAgent.onEvent(hostActivity, "拍照上传", "上传身份证正面失败");

                                // A failed upload clears the flag and shows the retry label, so
                                // submitApplication will stop on this photo.
                                frontUploaded = false;
                                failedFront.setVisibility(View.VISIBLE);
                                break;
                            case "R"://身份证反面
                                // 埋点--身份证反面上传失败
                                TCAgent.onEvent(hostActivity, "拍照上传", "上传身份证反面失败");

                                backUploaded = false;
                                failedBack.setVisibility(View.VISIBLE);
                                break;
                            case "E"://手持身份证
                                // 埋点---手持身份证上传失败
                                TCAgent.onEvent(hostActivity, "拍照上传", "上传手持身份证失败");

                                inHandUploaded = false;
                                failedInHand.setVisibility(View.VISIBLE);
                                break;
                            case "X"://授权承诺书
                                // 埋点---授权承诺书上传失败
                                TCAgent.onEvent(hostActivity, "拍照上传", "上传授权承诺书失败");

                                authUploaded = false;
                                failedAuth.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    // A null response changes nothing, leaving the flag and label as they were
                    // before this upload.
                    public void handleUploadResponse(MyBaseResponse response, int id) {
                        if (response != null) {
                            // Here state is an int, and 0 marks success; any other value is
                            // treated like a network failure for that photo.
                            if (response.state == 0) {
                                switch (params.get("type")) {//返回的图片类型
                                    case "F"://身份证正面
                                        // 埋点 -- 身份证正面上传成功
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传身份证正面成功");

                                        // Success sets the flag that submitApplication checks and
                                        // hides any retry label left from an earlier attempt.
                                        frontUploaded = true;
                                        failedFront.setVisibility(View.GONE);
                                        break;
                                    case "R"://身份证反面
                                        // 埋点---身份证反面上传成功
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传身份证反面成功");

                                        backUploaded = true;
                                        failedBack.setVisibility(View.GONE);
                                        break;
                                    case "E"://手持身份证
                                        //埋点--手持身份证上传成功
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传手持身份证成功");

                                        inHandUploaded = true;
                                        failedInHand.setVisibility(View.GONE);
                                        break;
                                    case "X"://授权承诺书
                                        //埋点---授权承诺书：上传成功
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传授权承诺书成功");
                                        authUploaded = true;
                                        failedAuth.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                switch (params.get("type")) {//返回的图片类型
                                    case "F"://身份证正面
                                        // 埋点--身份证正面上传失败
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传身份证正面失败");
                                        frontUploaded = false;
                                        failedFront.setVisibility(View.VISIBLE);
                                        break;
                                    case "R"://身份证反面
                                        //埋点 --身份证反面上传失败
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传身份证反面失败");
                                        backUploaded = false;
                                        failedBack.setVisibility(View.VISIBLE);
                                        break;
                                    case "E"://手持身份证
                                        // 埋点 -- 手持身份证上传失败
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传手持身份证失败");
                                        inHandUploaded = false;
                                        failedInHand.setVisibility(View.VISIBLE);
                                        break;
                                    case "X"://授权承诺书
                                        // 埋点---授权承诺书上传失败
                                        TCAgent.onEvent(hostActivity, "拍照上传", "上传授权承诺书失败");
                                        authUploaded = false;
                                        failedAuth.setVisibility(View.VISIBLE);
                                        break;
                                }

                            }
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The fraction is scaled to a whole percentage; for example 0.42 becomes
                        // 42, and the cast drops any remainder.
                        switch (params.get("type")) {//返回的图片类型
                            case "F"://身份证正面
                                progressFront.setProgress((int) (progress * 100));
                                break;
                            case "R"://身份证反面
                                progressBack.setProgress((int) (progress * 100));
                                break;
                            case "E"://手持身份证
                                progressInHand.setProgress((int) (progress * 100));
                                break;
                            case "X"://授权承诺书
                                progressAuth.setProgress((int) (progress * 100));
                                break;
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onCreateView started.
        TCAgent.onPageEnd(hostActivity, "拍照上传");
    }
}

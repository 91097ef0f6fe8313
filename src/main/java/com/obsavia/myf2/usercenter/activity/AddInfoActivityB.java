/*
 * Captures one picture for a single supplementary item and returns it to AddInfoActivityA. For
 * types "F" and "R" the picture comes from IDCardScanActivity as JPEG bytes; for any other type
 * the system camera writes it to type.JPEG in the temp directory, and it is then downsampled. In
 * both cases the shown image is saved as type_clone.JPEG, and cachePath points to that copy.
 * showPictureState switches between the placeholder and the result view based on cachePath. Done
 * sends position, type and cachePath back with code 110.
 */
package com.obsavia.myf2.usercenter.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.PreviewActivity;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.utils.BitmapUtils;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.megvii.demo2.IDCardScanActivity;

import java.io.File;

public class AddInfoActivityB extends BaseActivity {

    @ViewInject(R.id.iv_deleImage)
    ImageView deleteImage;
    @ViewInject(R.id.bt_addDone)
    Button doneButton;
    @ViewInject(R.id.iv_ShowImage_def)
    ImageView defaultImage;
    @ViewInject(R.id.iv_ShowImage)
    ImageView showImage;
    @ViewInject(R.id.iv_reviewImage)
    ImageView reviewImage;
    @ViewInject(R.id.tv_addImageName2)
    TextView imageName2;
    @ViewInject(R.id.tv_addImageName1)
    TextView imageName1;
    @ViewInject(R.id.rl_btnBar)
    RelativeLayout btnBar;
    @ViewInject(R.id.rl_toCamera)
    RelativeLayout toCameraLayout;
    @ViewInject(R.id.fl_resultImage)
    FrameLayout resultLayout;

    /**
     * 0 is the request code for the system camera and 101 is the request code for the ID card
     * scanner.
     */
    private final int captureRequestCode = 0;
    /**
     * Must match the 110 that AddInfoActivityA checks in onActivityResult.
     */
    private final int resultOkCode = 110;
    private File photoFile;
    private Uri photoUri;
    private String type;
    private Bitmap bitmap;
    private String imagePath;
    private String cachePath;
    private String displayTip;
    private int position;

    @Override
    public void initData() {
        setContentView(R.layout.activity_addinfo_b);
        setupTitleBar("补充资料", true);
        ViewUtils.inject(this);
    }

    @Override
    public void initViews() {

        type = getIntent().getStringExtra("type");
        displayTip = getIntent().getStringExtra("displayTip");
        // The position is only carried through and echoed back, so A knows which item to mark
        // done; -1 is used if it is missing.
        position = getIntent().getIntExtra("position", -1);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Creates the temp directory on every resume, because A deletes the whole directory on
        // create and destroy.
        File file = new File(TempDirs.temporaryPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Rebuilt from type on each resume; this runs after onRestoreInstanceState, so it replaces
        // the restored file with the same path.
        photoFile = new File(file, type + ".JPEG");

  /*    通过判断是否存在"_clone"文件来判断图片是否加载过，
   若加载过，则读取该文件，加载缓存图片路径，获得bitmap，以防止重复加载图片。*/
        if (FileUtils.fileExists(type + "_clone" + ".JPEG")) {
            cachePath = new File(TempDirs.temporaryPath, type + "_clone" + ".JPEG").getAbsolutePath();

            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(cachePath, 720.0F, 1280.0F);
            // Landscape images are center-cropped; for example, a 1280x720 bitmap gets
            // CENTER_CROP, while a portrait one keeps the view's own scale type.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                showImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            showImage.setImageBitmap(bitmap);
            showPictureState();
        }


        // imagePath follows the raw capture file whenever one exists.
        if (photoFile.isFile()) {
            imagePath = photoFile.getAbsolutePath();
        }

        // btnBar is visible only after showPictureState saw a non-empty cachePath. Re-enable Done
        // when returning with a loaded image.
        if (btnBar.getVisibility() == View.VISIBLE) {
            doneButton.setEnabled(true);
        }
    }

    @Override
    public void initListeners() {
        imageName2.setText(displayTip);
        imageName1.setText(displayTip);
        deleteImage.setOnClickListener(this);
        reviewImage.setOnClickListener(this);
        toCameraLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        reviewImage.setOnClickListener(this);
    }

    @Override
    public void initEvents() {


    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_toCamera:
                // Side 0 asks the scanner for the front of the card and side 1 for the back, and
                // both scans share request code 101.
                switch (type) {
                    case "F":
                        Intent intentFront = new Intent(this, IDCardScanActivity.class);
                        intentFront.putExtra("side", 0);
                        startActivityForResult(intentFront, 101);
                        break;
                    case "R":
                        Intent intentRear = new Intent(this, IDCardScanActivity.class);
                        intentRear.putExtra("side", 1);
                        startActivityForResult(intentRear, 101);
                        break;
                    default:
                        openCamera(type);
                        break;
                }

                break;
            case R.id.iv_deleImage:

                // Removes the raw camera file first, so the next resume finds no type.JPEG.
                if (photoFile.isFile()) {
                    photoFile.delete();
                }

                // Removes both the raw capture and the sampled copy. Setting cachePath to "" then
                // makes showPictureState show the placeholder.
                if (new File(cachePath).isFile()) {
                    new File(cachePath).delete();
                }
                cachePath = "";
                doneButton.setEnabled(false);
                showPictureState();
                break;
            case R.id.iv_reviewImage:
                Intent intent = new Intent(activity, PreviewActivity.class);
                // Sends the cached file path, not a bitmap, under the "bitmap" key.
                intent.putExtra("bitmap", cachePath);
                startActivity(intent);
                break;
            case R.id.bt_addDone:
                returnPicture();
                break;
        }
    }

    public void returnPicture() {//将结果返回条目界面

        // The intent only carries the result; A's onActivityResult reads its three extras.
        Intent intent = new Intent(AddInfoActivityB.this, AddInfoActivityA.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putExtra("picture", cachePath);

        setResult(resultOkCode, intent);

        finish();

    }

    public void openCamera(String type) {
        photoUri = Uri.fromFile(photoFile);
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Adds an "orientation" extra of 0 to the camera request.
        intentCamera.putExtra("orientation", 0);
        // 相机将拍摄结果写入photoUri指向的文件
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intentCamera, captureRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed captures fall through, leaving the current picture and button state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == captureRequestCode) {
                if (photoFile != null) {
                    // Only a file the camera actually wrote is processed, so a capture that
                    // returned no file has no effect.
                    if (photoFile.isFile()) {
                        imagePath = photoFile.getAbsolutePath();
                        loadPicture(imagePath);//采样压缩，获得缓存图片
                        showPictureState();
                        doneButton.setEnabled(true);
                    }
                }
            } else if (requestCode == 101) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The scanner sends the image as bytes under "idcardImg"; they are decoded at
                    // full size rather than sampled, and always center-cropped.
                    byte[] img = extras.getByteArray("idcardImg");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                    FileUtils.saveJpeg(bitmap,type+"_clone");
                    cachePath = FileUtils.getJpegPath(type + "_clone");
                    showImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    showImage.setImageBitmap(bitmap);
                    showPictureState();
                    doneButton.setEnabled(true);
                }
            }
        }
    }

    public void loadPicture(String sourcePath) {
        // Downsamples the capture to fit 720 by 1280, saves it as the _clone JPEG, and points
        // cachePath at it, so later resumes reload the same copy.
        bitmap = BitmapUtils.decodeSampledBitmap(sourcePath, 720.0F, 1280.0F);
        FileUtils.saveJpeg(bitmap, type + "_clone");
        cachePath = FileUtils.getJpegPath(type + "_clone");
        if (bitmap.getWidth() > bitmap.getHeight()) {
            showImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        showImage.setImageBitmap(bitmap);
    }

    public void showPictureState() {
        // Only the empty string counts as no picture; a null cachePath takes the else branch and
        // shows the result layout.
        boolean isNull = "".equals(cachePath);
        if (isNull) {
            resultLayout.setVisibility(View.GONE);
            defaultImage.setVisibility(View.VISIBLE);
            imageName1.setVisibility(View.VISIBLE);
            btnBar.setVisibility(View.GONE);
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.GONE);
            imageName1.setVisibility(View.GONE);
            btnBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // photoFile is assigned in onResume, so it is set by the time the state is saved after the
        // first resume.
        outState.putString("image_path", photoFile.toString());

        LogUtils.logMessage("-------------------------------onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        LogUtils.logMessage("-------------------------------onRestoreInstanceState");

        if (savedInstanceState != null) {
            String imagePath = savedInstanceState.getString("image_path");
            // An empty or missing saved path leaves photoFile as it is.
            if (!TextUtils.isEmpty(imagePath)) {
                photoFile = new File(imagePath);
            }
        }
    }
}

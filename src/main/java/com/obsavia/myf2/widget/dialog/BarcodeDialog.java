/*
 * Shows an image loaded from a file path in a dialog that closes on any tap; the path is read once
 * when the view is built, and every click calls dismiss.
 */
package com.obsavia.myf2.widget.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.dialog.BaseDialog;

/**
 * 放大显示二维码图片(图片文件路径由setImagePath给出),点击任意处关闭
 */
public class BarcodeDialog extends BaseDialog {
    private ImageView barcodeImage;
    private String imagePath;

    public BarcodeDialog(Context context) {
        super(context);
    }

    //须在show之前设置
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_barcode;
    }

    @Override
    protected void initView(View view) {
        // The dialog closes itself on outside taps, while taps on the root view and on the image
        // go to onClick.
        setCanceledOnTouchOutside(true);
        barcodeImage = (ImageView) view.findViewById(R.id.iv_barcode);
        if (!TextUtils.isEmpty(imagePath)) {
            // decodeFile returns null for a missing or unreadable file, which leaves the image
            // empty.
            barcodeImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        view.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}

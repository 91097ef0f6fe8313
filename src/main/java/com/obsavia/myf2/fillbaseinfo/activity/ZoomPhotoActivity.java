/*
 * Shows one photo enlarged in a window without a title bar. The file path comes in the "bitmap"
 * extra and is decoded through BitmapUtils with 720 by 1280 as the target size, and the close
 * button finishes the activity. Everything is set up in onCreate, so the base-class hooks stay
 * empty.
 */
package com.obsavia.myf2.fillbaseinfo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.utils.BitmapUtils;

/**
 * 图片放大查看
 */
public class ZoomPhotoActivity extends BaseActivity{
	private ImageView photoView;
	private ImageView closeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题栏
		setContentView(R.layout.activity_photo_zoom);
		photoView = (ImageView) findViewById(R.id.id_preview_camera_iv);
		closeButton = (ImageView) findViewById(R.id.close_preview);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		String path = bundle.getString("bitmap");
		// A missing path leaves the image view empty.
		if (path != null) {
			photoView.setImageBitmap(BitmapUtils.decodeSampledBitmap(path, 720.0F, 1280.0F));
		}
	}
	
	@Override
	public void onClickEvent(View view) {
		
	}
	
	@Override
	public void initData() {
		
		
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
}

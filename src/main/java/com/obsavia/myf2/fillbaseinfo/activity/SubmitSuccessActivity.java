/*
 * Final screen after the form is submitted: it sets a fixed title, hides the contacts icon, and
 * sends the top back arrow, the system back key and the finish button all to Navigator.backToHome.
 * The layout and view injection must happen in initData before initViews and initListeners touch
 * the injected fields.
 */
package com.obsavia.myf2.fillbaseinfo.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.utils.navigation.Navigator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 提交成功
 */

public class SubmitSuccessActivity extends BaseActivity {
	
	/** 返回 */
	@ViewInject(R.id.iv_back)
	private ImageView backButton;
	/** 通讯录图标 */
	@ViewInject(R.id.iv_user)
	private ImageView userIcon;
    /** 标题 */
    @ViewInject(R.id.tv_title_content)
    private TextView titleText;
    /**完成按钮*/
    @ViewInject(R.id.suok)
    private Button submitButton;

	@Override
	public void initData() {
		// The layout must come before injection so that the annotated fields can be found.
		setContentView(R.layout.activity_success);
		ViewUtils.inject(this);
		
	}

	@Override
	public void initViews() {
		titleText.setText("提交申请");
		userIcon.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so that the arrow and the system back key act the
				// same.
				onBackPressed();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initListeners() {
		submitButton.setOnClickListener(this);
	}

	@Override
	public void initEvents() {
		
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.suok:
			Navigator.backToHome(this);
			break;

		default:
			break;
		}
	}

	/**
	 * The default back behaviour is never called; backToHome is always used instead.
	 */
	@Override
	public void onBackPressed() {
		Navigator.backToHome(this);
	}
}

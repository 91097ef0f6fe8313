package com.obsavia.myf2.homepage.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.BusinessInfoBean;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.bean.HomeApplianceBean;
import com.obsavia.myf2.homepage.home.bean.NewMessageInfo;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.HalfRuleDialog;
import com.obsavia.myf2.widget.dialog.ZeroRuleDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 大家电首页
 * */
public class BigApplicanceActivity extends BaseActivity {

	@ViewInject(R.id.all_big_linear)
	private LinearLayout allBigLayout;

	@ViewInject(R.id.error_view)
	private View errorView;

	@ViewInject(R.id.ok)
	private Button okButton;

	@ViewInject(R.id.iv_back)
	private ImageView backButton;

	private boolean hasTracked;// 事件是否统计过

	private long startTime;

	private ImageView mailIcon;// 信箱icon

	@ViewInject(R.id.banner_imageview)
	private ImageView bannerImage;

	@ViewInject(R.id.half_apply)
	private TextView halfApplyText;

	@ViewInject(R.id.zero_apply)
	private TextView zeroApplyText;

	@ViewInject(R.id.require)
	private TextView requireText;

	private String halfFinanceCode, zeroFinanceCode;

	@ViewInject(R.id.half_caculate_image)
	private ImageView halfCalculateImage;

	@ViewInject(R.id.zero_caculate_image)
	private ImageView zeroCalculateImage;

	@ViewInject(R.id.half_relative)
	private LinearLayout halfLayout;

	@ViewInject(R.id.zero_relative)
	private LinearLayout zeroLayout;

	private String threshold;

	private ArrayList<String> messages = new ArrayList<String>();

	private List<String> newsMessages = new ArrayList<String>();

	private List<HomeApplianceBean.DataEntity.NewsEntity> newsEntities = new ArrayList<>();

	private Handler handler = new Handler();

	private int newsCount = 0;

	private String activeFlag = "-1";

	/**
	 * Starts the page timer and the stay clock. startTime is later read by reportPageStayDuration
	 * when the first apply request succeeds.
	 */
	@Override
	public void initData() {
		setContentView(R.layout.fragment_home_productgroup);
		TCAgent.onPageStart(this, "大家电首页");
		startTime = System.currentTimeMillis();
	}

	@Override
	public void initViews() {
		setImmersiveStatusBar(true);
	}

	@Override
	public void initListeners() {
		// Fields marked @ViewInject stay null until this runs. initEvents dereferences them, so
		// injection has to happen before listeners are attached.
		ViewUtils.inject(this);
		mailIcon = (ImageView) findViewById(R.id.mail);
	}

	@Override
	public void initEvents() {
		mailIcon.setOnClickListener(this);
		halfApplyText.setOnClickListener(this);
		zeroApplyText.setOnClickListener(this);
		halfLayout.setOnClickListener(this);
		zeroLayout.setOnClickListener(this);
		halfCalculateImage.setOnClickListener(this);
		zeroCalculateImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		initContent();
		refreshMessageIcon();// 获取消息信箱icon是否为有新消息状态
	}

	/* 自定义弹窗 */
	private void showHalfRuleDialog() {
		new HalfRuleDialog(BigApplicanceActivity.this).show();
	}

	/**
	 * Sets the static banner, then loads the product group that fills the finance codes, threshold
	 * and apply buttons.
	 */
	public void initContent() {
		bannerImage.setImageResource(R.drawable.banner_homeapplicance);
		loadProductGroup();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ok:
			// The ok button sits in the error view and retries the product group load.
			loadProductGroup();
			break;
		case R.id.mail:
			openMessageBox();
			break;
		// Tapping a whole card only shows its rule dialog; the apply text and calculator image
		// inside it have their own cases.
		case R.id.half_relative:// 50-50
			showHalfRuleDialog();
			break;
		case R.id.half_apply:// 50-50申请
			TCAgent.onEvent(this, "大家电首页", "点击50-50");
			startApply(halfApplyText);
			break;
		case R.id.half_caculate_image:// 50-50 计算
			openLoanCounter("half", halfFinanceCode);
			break;
		case R.id.zero_relative:// 0-0-12
			showZeroRuleDialog();
			break;
		case R.id.zero_apply:// 0-0-12申请
			TCAgent.onEvent(this, "大家电首页", "点击0-0-12");
			startApply(zeroApplyText);
			break;

		case R.id.zero_caculate_image:// 0-0-12 计算
			openLoanCounter("zero", zeroFinanceCode);
			break;
		}
	}

	/**
	 * whichButton is "half" or "zero". financeCode is null until loadProductGroup has succeeded.
	 */
	private void openLoanCounter(String whichButton, String financeCode) {
		Intent intent = new Intent(BigApplicanceActivity.this, LoanCounterActivity.class);
		Bundle b = new Bundle();
		b.putString("whichbutton", whichButton);
		b.putBoolean("isfromdajiadian", true);
		b.putString("financeCode", financeCode);
		intent.putExtras(b);
		BigApplicanceActivity.this.startActivity(intent);
	}

	private void showZeroRuleDialog() {
		new ZeroRuleDialog(BigApplicanceActivity.this).show();
	}

	/**
	 * 开始申请
	 * 
	 * @param view
	 * */
	private void startApply(View view) {
		if (checkAuthAndLogin()) {
			requestBusinessInfo(view);
		}
	}

	/**
	 * 处理业务信息校验
	 * 
	 * @param view
	 * */
	private void requestBusinessInfo(final View view) {
		showProgressDialog();
		view.setEnabled(false);
		OkHttpUtils.get().url("/rest/user/business").build().execute(new JsonCallback<BusinessInfoBean>(BusinessInfoBean.class) {
			@Override
			public void onResponse(BusinessInfoBean object, int id) {
				handleBusinessInfo(object, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				view.setEnabled(true);
				dismissProgressDialog();
			}

			public void handleBusinessInfo(BusinessInfoBean object, int id) {
				super.onResponse(object, id);
				view.setEnabled(true);
				dismissProgressDialog();
				if (object != null) {
					if (object.state == 0) {
						// Stay duration is reported at most once per activity instance, on the
						// first state 0 response.
						if (!hasTracked) {
							reportPageStayDuration(BigApplicanceActivity.this, startTime, "大家电首页");
							hasTracked = true;
						}

						Intent intent = new Intent(BigApplicanceActivity.this, InstallForAppliancesActivity.class);
						// The half product passes only its finance code. The zero product also
						// passes activeFlag, which is "-1" unless the portal returned a newHotSale
						// entry.
						if (view.getId() == R.id.half_apply) {
							intent.putExtra("financeCode", halfFinanceCode);
						} else if (view.getId() == R.id.zero_apply) {
							intent.putExtra("activeFlag", activeFlag);
							intent.putExtra("financeCode", zeroFinanceCode);
						}
						intent.putExtra("isFromDajiadian", true);
						startActivity(intent);
					} else {
						// A non-zero state with an empty showMessage gives the user no feedback.
						if (!TextUtils.isEmpty(object.showMessage)) {
							showLoadingDialog(object.showMessage);
						}
					}
				}
			}
		});
	}

	// 显示提示弹框
	@Override
	public void showLoadingDialog(String message) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setOkText("知道了");
		dialog.setListener(new MessageDialog.OkListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 打开消息中心
	 * */
	private void openMessageBox() {

		CommonConfigInfo.DataBean config = AppPreferences.getInstance().getCommonConfig();

		if (config != null) {
			String baseUrl = config.commons.h5_base_url;
			if (checkAuthAndLogin()) {
				Intent intent = new Intent(BigApplicanceActivity.this, MessageBoxAct.class);
				intent.putExtra("url",
						baseUrl + config.commons.introduce_app_url + "?app="
								+ AppPreferences.getInstance().getToken());
				Log.e("url", baseUrl + config.commons.introduce_app_url);
				intent.putExtra("title", "消息中心");
				startActivity(intent);
			}
		}

	}

	/**
	 * 根据未读消息状态修改消息icon
	 * */
	public void refreshMessageIcon() {
		NewMessageInfo.DataBean messageConfig = AppPreferences.getInstance().getNewMessageInfo();
		if (messageConfig != null && mailIcon != null) {
			if ("1".equals(messageConfig.total)) {
				mailIcon.setImageResource(R.drawable.message_unread);
			} else {
				mailIcon.setImageResource(R.drawable.message_normal);
			}
		}
	}

	/**
	 * 获取商品组信息
	 * */
	private void loadProductGroup() {
		showProgressDialog();
		OkHttpUtils.get().url("/finance/productGroupPortal?productGroup=HEAS").build().execute(new JsonCallback<HomeApplianceBean>(HomeApplianceBean.class) {
			@Override
			public void onResponse(HomeApplianceBean object, int id) {
				handleHomeApplianceInfo(object, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				dismissProgressDialog();
				errorView.setVisibility(View.VISIBLE);
				allBigLayout.setVisibility(View.GONE);
			}

			public void handleHomeApplianceInfo(HomeApplianceBean object, int id) {
				dismissProgressDialog();
				if (object != null) {
					if (object.getState() == 0) {
						if (object.getData() != null) {
							// 解析家电总价门槛
							threshold = object.getData().getThreshold();
							if (!StringUtils.isBlank(threshold)) {
								requireText.setText(Html.fromHtml("家电总价高于<font color='#FF6266'>" + threshold + "</font>" + "元即有机会享此特权"));
							}
							// 接收信息栏条数
							newsCount = object.getData().getNews().size();

							// 接收信息栏内容
							newsEntities.addAll(object.getData().getNews());

							// 收集信息栏消息
							if (newsCount > 0) {
								collectNewsMessages(newsCount, newsEntities);
							}

							// Item 0 is read as the half product and item 1 as the zero product.
							// Content is shown only when both codes are non-blank.
							if (object.getData().getItems().size() > 1) {
								halfFinanceCode = object.getData().getItems().get(0).getFinanceCode();
								zeroFinanceCode = object.getData().getItems().get(1).getFinanceCode();
								if (!StringUtils.isBlank(halfFinanceCode) && !StringUtils.isBlank(zeroFinanceCode)) {
									errorView.setVisibility(View.GONE);
									allBigLayout.setVisibility(View.VISIBLE);
									halfApplyText.setEnabled(true);
									zeroApplyText.setEnabled(true);

									// 获取活动标识
									if (object.getData().getNewHotSale() != null && object.getData().getNewHotSale().size() > 0) {
										// Only the first newHotSale entry's flag is used.
										activeFlag = object.getData().getNewHotSale().get(0).activeflag;
									}
								} else {
									errorView.setVisibility(View.VISIBLE);
									allBigLayout.setVisibility(View.GONE);
								}
							} else {
								errorView.setVisibility(View.VISIBLE);
								allBigLayout.setVisibility(View.GONE);
							}

						}
					} else {
						if (object.getShowMessage() != null) {

							ToastUtils.showMessage(object.getShowMessage());

						}
					}
				} else {
					errorView.setVisibility(View.VISIBLE);
					allBigLayout.setVisibility(View.GONE);

				}

			}
		});

	}

	/**
	 * Appends the first newsCount messages in list order. newsCount must not exceed the list size.
	 */
	public void collectNewsMessages(int newsCount, List<HomeApplianceBean.DataEntity.NewsEntity> entityList) {
		for (int i = 0; i < newsCount; i++) {
			String msg = entityList.get(i).getMsg();
			newsMessages.add(msg);
		}
	}

	@Override
	protected void onPause() {
		// Pairs with onPageStart in initData.
		super.onPause();
		TCAgent.onPageEnd(this, "大家电首页");
	}

}

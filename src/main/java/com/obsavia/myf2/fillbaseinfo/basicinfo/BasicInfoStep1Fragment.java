/*
 * Drives the first step of a basic-information form: residential city, education, job nature,
 * housing, marriage, company name and phone, detailed address, email and an optional credit card
 * number. The fragment shares one MyBasicInfo object with its FillBaseInfoActivity host. If the
 * host has none yet, the fragment creates one and fetches saved data from the server; otherwise it
 * redisplays the host's copy. On Next, collectInput copies the views into that object,
 * validateInput checks it, and submitBasicInfo posts it. Only a response whose state is "0"
 * reports the step done through the callback given in setCallback, so setCallback must run before
 * Next can succeed.
 */
package com.obsavia.myf2.fillbaseinfo.basicinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.fillbaseinfo.bean.BaseResponse;
import com.obsavia.myf2.fillbaseinfo.bean.CityInfo;
import com.obsavia.myf2.fillbaseinfo.bean.MyBasicInfo;
import com.obsavia.myf2.fillbaseinfo.bean.MyBasicInfoResponse;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.utils.CardUtils;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.MaskUtils;
import com.obsavia.myf2.utils.PickerUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.ValidationUtils;
import com.obsavia.myf2.widget.CityPicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

public class BasicInfoStep1Fragment extends BaseFragment {

	@ViewInject(R.id.layout_ChooseCity)
	private RelativeLayout cityLayout;
	@ViewInject(R.id.layout_Academic)
	private RelativeLayout academicLayout;
	@ViewInject(R.id.layout_Work)
	private RelativeLayout workLayout;
	@ViewInject(R.id.layout_HousingSate)
	private RelativeLayout housingLayout;
	@ViewInject(R.id.layout_MarrySate)
	private RelativeLayout marriageLayout;
	@ViewInject(R.id.next_StepBt1)
    private Button nextButton;
	
	/**
	 * Set in onAttach and cast to FillBaseInfoActivity throughout, so this fragment works only
	 * inside that activity.
	 */
	private Activity hostActivity;
	private BasicInfoStep1Fragment self;
	private FragmentCallback stepCallback;
	@ViewInject(R.id.lv_step1)
	private LinearLayout stepContainer;
	@ViewInject(R.id.tv_HomeAddress)
	private TextView cityText;
	@ViewInject(R.id.tv_Academic)
	private TextView academicText;
	@ViewInject(R.id.tv_Work)
	private TextView workText;
	@ViewInject(R.id.tv_HousingSate)
	private TextView housingText;
	@ViewInject(R.id.tv_MarrySate)
	private TextView marriageText;
	@ViewInject(R.id.edit_CompanyName)
	private EditText companyNameEdit;
	@ViewInject(R.id.edit_DetailAddress)
	private EditText detailAddressEdit;
	@ViewInject(R.id.edit_CompanyPhone)
	private EditText companyPhoneEdit;
	@ViewInject(R.id.edit_Email)
	private EditText emailEdit;
	@ViewInject(R.id.tv_CreditCard)
	private TextView creditCardText;
	@ViewInject(R.id.iv_CreditCard)
	private ImageView creditCardIcon;

	/**
	 * The same instance the host holds, so edits made here are what later steps and a return to
	 * this step will see.
	 */
	private MyBasicInfo basicInfo;

	/**
	 * Taken when the view is created and used for the stay-time report on the first Next tap.
	 */
	private long startTime;
	/**
	 * Makes sure the stay time is reported only once per fragment instance, even across repeated
	 * Next taps.
	 */
	private boolean nextReported;

	/**
	 * Copied from the host flag in onCreateView before initData reads it; when true, the address
	 * row is relabelled and the credit card row is hidden.
	 */
	private boolean isShippingAddress;
	@ViewInject(R.id.tv_Address)
	private TextView addressLabel;
	@ViewInject(R.id.creditcard_relative)
	private RelativeLayout creditCardLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	/**
	 * These three values become extras of the scan intent; scanRequestCode 2 is the code
	 * onActivityResult matches to pick up the scanned number.
	 */
	private String returnAction = "android.intent.action.MAIN";
	private String resultAction = "";
	private int scanRequestCode = 2;

	// Right-aligns a filled field once it loses focus, left-aligns it while editing or empty.
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.edit_DetailAddress:
				// Text is trimmed first, so a field holding only spaces counts as empty and stays
				// start-aligned.
				if (!hasFocus && !TextUtils.isEmpty(detailAddressEdit.getText().toString().trim())) {
					detailAddressEdit.setGravity(Gravity.END);
					break;
				}
				detailAddressEdit.setGravity(Gravity.START);
				break;
			case R.id.edit_CompanyPhone:
				if (!hasFocus && !TextUtils.isEmpty(companyPhoneEdit.getText().toString().trim())) {
					companyPhoneEdit.setGravity(Gravity.END);
					break;
				}
				companyPhoneEdit.setGravity(Gravity.START);
				break;
			case R.id.edit_Email:
				if (!hasFocus && !TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
					emailEdit.setGravity(Gravity.END);
					break;
				}
				emailEdit.setGravity(Gravity.START);
				break;
			case R.id.tv_CreditCard:
				if (!hasFocus && !TextUtils.isEmpty(creditCardText.getText().toString().trim())) {
					creditCardText.setGravity(Gravity.END);
					break;
				}
				creditCardText.setGravity(Gravity.START);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fill_base_information_step1,
				container, false);
		// Binds every @ViewInject field to this inflated tree, so the fields are usable from this
		// point on.
		ViewUtils.inject(this, view);

		// Starts the analytics page that onPageEnd closes on every pause.
		TCAgent.onPageStart(hostActivity, "基本信息");
		startTime = System.currentTimeMillis();

		// Must be read before initData, which chooses the address label and credit card visibility
		// from this flag.
		isShippingAddress = ((FillBaseInfoActivity) hostActivity).fromDajiadian;
		LogUtils.logWithLevel("ehahahha", Log.ERROR,
				"" + ((FillBaseInfoActivity) hostActivity).fromDajiadian);
		initData(savedInstanceState);

		return view;
	}

	@Override
	public View inflateView(LayoutInflater inflater) {
		// Inflated with no parent, and the injection rebinds every field to this new tree, so the
		// fields point at whichever view was inflated last.
		View view = inflater.inflate(R.layout.fill_base_information_step1, null);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// The shipping case replaces the address label and hides the credit card row, so the user
		// cannot enter or scan a card number in that mode.
		if (isShippingAddress) {
			addressLabel.setText("送货地址");
			creditCardLayout.setVisibility(View.GONE);
		} else {
            addressLabel.setText("详细地址");
            creditCardLayout.setVisibility(View.VISIBLE);
        }

		stepContainer.setFocusable(false);

		// If coming from the next step page, show the previous information;
		if (((FillBaseInfoActivity) hostActivity).basicInfo == null) {
			// The empty object is published to the host before the fetch starts. If the fetch
			// fails, this empty object stays the shared one.
			basicInfo = new MyBasicInfo();
			((FillBaseInfoActivity) hostActivity).basicInfo = basicInfo;

			loadBasicInfo();
		} else {
			basicInfo = ((FillBaseInfoActivity) hostActivity).basicInfo;
			showBasicInfo();
		}

		// Registers the rows, the Next button and the scan icon as click targets, with this
		// fragment as the listener.
		bindClickListeners();
	}


	private void bindClickListeners() {
		cityLayout.setOnClickListener(this);
		academicLayout.setOnClickListener(this);
		workLayout.setOnClickListener(this);
		housingLayout.setOnClickListener(this);
		marriageLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		creditCardIcon.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page started in onCreateView.
		onPageEnd();
	}

	
	
	@Override
	public void setCallback(FragmentCallback callback, Fragment fragment) {
		super.setCallback(callback, fragment);

		// Kept for submitBasicInfo, which calls onVisibilityChanged on it after a successful save.
		stepCallback = callback;
		// Handed back to the callback once the save succeeds, so the host knows this step ended.
		self = (BasicInfoStep1Fragment) fragment;
	}
	
	
	 
	@Override
	public void initView(View v) {
		// Acts on the ids of the click targets registered in bindClickListeners.
		LogUtils.logWithLevel("FragmentStep1", Log.ERROR, "onclickEvent()");
		switch (v.getId()) {
		case R.id.layout_ChooseCity:
			// The city tree comes from preferences, not the network, so the picker shows whatever
			// list was stored there.
			CityInfo.DataBean dataBean = AppPreferences.getInstance().getCityList();
			new CityPicker(getActivity(), dataBean,
					new CityPicker.OnCitySelectedListener() {
						@Override
						public void onCitySelected(CityInfo.DataBean.ProvinceBean provinceBean,
												   CityInfo.DataBean.CityBean cityBean,
												   CityInfo.DataBean.ZoonBean zoonBean) {
							// Shows the three names joined by spaces, for example province "A",
							// city "B" and zone "C" display as "A B C".
							cityText.setText(provinceBean.name+" "+cityBean.name+" "+zoonBean.name);
							// Stores the displayed text as the residential address and the three
							// codes separately, so the server gets both the label and the codes.
							if (basicInfo != null) {
								basicInfo.setResidentialAddress(cityText.getText().toString());
								basicInfo.setResidentialProvince(provinceBean.code);
								basicInfo.setResidentialCity(cityBean.code);
								basicInfo.setResidentialZone(zoonBean.code);
							}
						}
					});
			break;
		case R.id.layout_Academic:
			// The picker writes the chosen label into the text view; collectInput later maps that
			// label back to a key through the host's educationMap.
			PickerUtils.showPickerForView(hostActivity, academicText, getResources()
					.getStringArray(R.array.edu_name));
			break;
		case R.id.layout_Work:
			PickerUtils.showPickerForView(hostActivity, workText, getResources()
					.getStringArray(R.array.industry));
			break;
		case R.id.layout_HousingSate:
			PickerUtils.showPickerForView(hostActivity, housingText,
					getResources().getStringArray(R.array.living_situation));
			break;
		case R.id.layout_MarrySate:
			PickerUtils.showPickerForView(hostActivity, marriageText,
					getResources().getStringArray(R.array.marital_status));
			break;
		case R.id.iv_CreditCard:
			// Starts the scanner through the host activity with request code 2; the number comes
			// back in the "StringS" extra handled by onActivityResult.
			Intent intent = new Intent("com.obsavia.myf2.utils.wintong.ScanCamera");
			intent.putExtra("devCode", "YOUR_DEV_CODE");
			intent.putExtra("CopyrightInfo", "");
			intent.putExtra("ReturnAciton", returnAction);
			intent.putExtra("ResultAciton", resultAction);
			hostActivity.startActivityForResult(intent, scanRequestCode);
			break;
		case R.id.next_StepBt1:
			TCAgent.onEvent(hostActivity, "基本信息", "点击下一步");
			// Order matters: validateInput reads only basicInfo, so the views must be copied into
			// it first.
			collectInput();
			validateInput();

			// Reported on the first tap whether or not validation passes.
			if (!nextReported) {
				reportPageStay(hostActivity, startTime, "基本信息");
				nextReported = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the whole basicInfo as JSON. The Next button, disabled before this call, is enabled
	 * again on error and on any response.
	 */
	private void submitBasicInfo() {
		((FillBaseInfoActivity)hostActivity).showProgressDialog();
		// The whole shared basicInfo is serialized, so fields set elsewhere, such as the
		// residential codes from the city picker, are sent too.
		OkHttpUtils.post().mediaType("application/json").jsonStr(GsonUtils.toJson(basicInfo)).url("/rest/apply/save/user").build().execute(new JsonCallback(BaseResponse.class) {
			@Override
			public void onResponse(Object response, int id) {
				handleResponse((BaseResponse)response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showMessage("网络错误");
				((FillBaseInfoActivity) hostActivity).dismissProgressDialog();
				nextButton.setEnabled(true);
			}

			public void handleResponse(BaseResponse response, int id) {
				if (response != null) {
					// The state is compared as the string "0"; any other value shows the server's
					// message and leaves the user on this step.
					if(response.state.equals("0")){
						((FillBaseInfoActivity) hostActivity).dismissProgressDialog();
						// Tells the host this step has finished, passing the fragment stored in
						// setCallback.
						stepCallback.onVisibilityChanged(self);
					}else{
						ToastUtils.showMessage(response.showMessage);
					}
				}
				((FillBaseInfoActivity) hostActivity).dismissProgressDialog();
				nextButton.setEnabled(true);
			}
		});
	}

	/**
	 * Required fields are checked in a fixed order, and only the first failure is shown. For
	 * example, with both education and company name empty, only the education message appears.
	 */
	private void validateInput() {
		String filterChar = null;
		if (basicInfo.getEducation() == null || "".equals(basicInfo.getEducation())) {
			ToastUtils.showMessage("请选择学历");
		} else if (basicInfo.getJobNature() == null || "".equals(basicInfo.getJobNature())) {
			ToastUtils.showMessage("请选择工作性质");
		} else if (basicInfo.getCompanyName() == null || "".equals(basicInfo.getCompanyName())) {
			ToastUtils.showMessage("请填写单位名称");
		} else if (basicInfo.getCompanyPhone() == null || "".equals(basicInfo.getCompanyPhone())) {
			ToastUtils.showMessage("请填写公司电话");
		} else if (basicInfo.getResidentialAddress() == null || "".equals(basicInfo.getResidentialAddress())) {
			ToastUtils.showMessage("请选择所在城市");
		} else if (basicInfo.getDetailedAddress() == null || "".equals(basicInfo.getDetailedAddress())) {
			ToastUtils.showMessage("请填写详细地址");
		} else if (basicInfo.getResidentialState() == null || "".equals(basicInfo.getResidentialState())) {
			ToastUtils.showMessage("请选择住房状态");
		} else if (basicInfo.getMarriageState() == null || "".equals(basicInfo.getMarriageState())) {
			ToastUtils.showMessage("请选择婚姻状况");
		} else {
			Log.e("Robin","mBasicInfo.getEmail()="+basicInfo.getEmail());
			// Email is optional: a blank value passes, but any non-blank value must be a valid
			// address.
			if (!TextUtils.isEmpty(basicInfo.getEmail().trim()) && !ValidationUtils.isValidEmail(basicInfo.getEmail())) {
				ToastUtils.showMessage("邮箱地址不合法");
			}else if (!TextUtils.isEmpty(basicInfo.getCreditCardNo()) && !CardUtils.checkCardType(basicInfo.getCreditCardNo(), "贷记卡")) {
				// A filled-in card number that is not a credit card stops here.
			} else {

				// The filter pattern comes from the shared common config and is written into the
				// static MaskUtils.regex, so it also affects any other code that reads that field.
				filterChar = AppPreferences.getInstance().getCommonConfig().commons.filter_character;
				if (!StringUtils.isBlank(filterChar)) {
					MaskUtils.regex = filterChar;
				} else {
					// The fallback pattern matches text that contains none of backslash, ^, &, *,
					// ', ? or %. For example, "Room 5" passes and "A&B" fails.
					MaskUtils.regex = "^(?!.*[\\\\\\^&\\*'\\?%]).*$";
				}
				if (!MaskUtils.matchesPattern(basicInfo.getDetailedAddress())) {
					ToastUtils.showMessage("请填写正确格式的地址");
				} else if (!MaskUtils.matchesPattern(basicInfo.getCompanyName())) {
					ToastUtils.showMessage("请填写正确格式的单位名称");
				} else if (!MaskUtils.matchesPattern(basicInfo.getCompanyPhone())) {
					ToastUtils.showMessage("请填写正确格式的公司电话");
				} else {
					// Disabled before the post so repeated taps cannot send duplicate saves; both
					// callbacks in submitBasicInfo enable it again.
					nextButton.setEnabled(false);
					submitBasicInfo();
				}

			}
		}
	}

	private void collectInput() {

		// The pickers hold display labels, so each one is turned back into its key through the
		// host's matching map before it is stored.
		basicInfo.setEducation(((FillBaseInfoActivity) hostActivity).getKeyByValue(
				((FillBaseInfoActivity) hostActivity).educationMap,
				academicText.getText().toString()));

		basicInfo.setJobNature(((FillBaseInfoActivity) hostActivity).getKeyByValue(
				((FillBaseInfoActivity) hostActivity).companyTypeMap,
				workText.getText().toString()));

		basicInfo.setResidentialState(((FillBaseInfoActivity) hostActivity)
				.getKeyByValue(((FillBaseInfoActivity) hostActivity).housingMap,
						housingText.getText().toString()));

		basicInfo.setMarriageState(((FillBaseInfoActivity) hostActivity)
				.getKeyByValue(((FillBaseInfoActivity) hostActivity).marriageMap,
						marriageText.getText().toString()));

		// Free-text fields are copied untrimmed; only the email is trimmed, and only for the
		// emptiness check in validateInput.
		basicInfo.setCompanyName(companyNameEdit.getText().toString());
		basicInfo.setDetailedAddress(detailAddressEdit.getText().toString());
		basicInfo.setCompanyPhone(companyPhoneEdit.getText().toString());
		basicInfo.setEmail(emailEdit.getText().toString());
		basicInfo.setCreditCardNo(creditCardText.getText().toString());
	}

	private void showBasicInfo() {
		if (basicInfo != null) {
			// The reverse of collectInput: stored keys are turned back into display labels through
			// the same host maps.
			academicText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(
					((FillBaseInfoActivity) hostActivity).educationMap,
					basicInfo.getEducation()));

			workText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(
					((FillBaseInfoActivity) hostActivity).companyTypeMap,
					basicInfo.getJobNature()));

			housingText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(
					((FillBaseInfoActivity) hostActivity).housingMap,
					basicInfo.getResidentialState()));

			marriageText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(
					((FillBaseInfoActivity) hostActivity).marriageMap,
					basicInfo.getMarriageState()));

			companyNameEdit.setText(basicInfo.getCompanyName());
			companyPhoneEdit.setText(basicInfo.getCompanyPhone());
			detailAddressEdit.setText(basicInfo.getDetailedAddress());
			// Only the stored address string is shown; the province, city and zone codes stay in
			// basicInfo untouched until the user picks a city again.
			cityText.setText(basicInfo.getResidentialAddress());
			emailEdit.setText(basicInfo.getEmail());
			creditCardText.setText(basicInfo.getCreditCardNo());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result with request code 2 and a non-null "StringS" extra changes the card field;
		// any other result is ignored.
		if (data != null) {
			if (requestCode == scanRequestCode) {
				if (data.getStringExtra("StringS") != null) {
					// Spaces are removed, so a scan of "1234 5678" is shown as "12345678".
					String strScan = data.getStringExtra("StringS").replace(
							" ", "");
					creditCardText.setText(strScan);
				}
			}
		}
	}

	private void loadBasicInfo() {
		OkHttpUtils.get().url("/rest/apply/user").build().execute(new JsonCallback(MyBasicInfoResponse.class) {
			@Override
			public void onResponse(Object response, int id) {
				handleBasicInfoResponse( (MyBasicInfoResponse)response, id);
			}

			// Failures are ignored, so the empty object created in initData stays both here and in
			// the host.
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			public void handleBasicInfoResponse(MyBasicInfoResponse response, int id) {
				if (response != null) {
					if(response.state.equals("0")){
						((FillBaseInfoActivity) hostActivity).basicInfo = basicInfo = response.data;
						showBasicInfo();
					}
				}
			}
		});
	}

	/**
	 * Called from onPause, and public so other code can also end the page.
	 */
	public void onPageEnd() {
		TCAgent.onPageEnd(hostActivity, "基本信息");
	}
	
}

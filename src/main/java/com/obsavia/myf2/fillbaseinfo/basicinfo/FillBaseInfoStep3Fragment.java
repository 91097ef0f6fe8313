/*
 * Loads an applicant's saved details, contacts, loan plan and goods from the server and lets staff
 * check and edit them before the step is submitted. loadData sends several requests at the same
 * time: the serial request stores the application number and then starts loadLoanInfo and
 * loadGoods and draws a QR image, while separate requests fill the basic-info and contacts
 * sections. Clicks are routed by id through initView, which toggles sections, opens pickers and
 * the card scanner, or starts the submit chain. That chain runs collectBasicInfo, validateInputs,
 * saveBasicInfo and submitReview in order, and each step starts the next only when the one before
 * it succeeds. basicInfo, serialNo, goodsList, goodsNames and qrPath are shared between the
 * network callbacks and the click handlers.
 */
package com.obsavia.myf2.fillbaseinfo.basicinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.fillbaseinfo.bean.BarCodeResponse;
import com.obsavia.myf2.fillbaseinfo.bean.BaseResponse;
import com.obsavia.myf2.fillbaseinfo.bean.CityInfo;
import com.obsavia.myf2.fillbaseinfo.bean.ContactInfo;
import com.obsavia.myf2.fillbaseinfo.bean.ContactsInfoResponse;
import com.obsavia.myf2.fillbaseinfo.bean.FamilyInfo;
import com.obsavia.myf2.fillbaseinfo.bean.LoanInfoResponse;
import com.obsavia.myf2.fillbaseinfo.bean.MyBasicInfo;
import com.obsavia.myf2.fillbaseinfo.bean.MyBasicInfoResponse;
import com.obsavia.myf2.fillbaseinfo.bean.QerryGoodsResponse;
import com.obsavia.myf2.fillbaseinfo.bean.SpouseInfo;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.utils.CardUtils;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.MaskUtils;
import com.obsavia.myf2.utils.PickerUtils;
import com.obsavia.myf2.utils.QrCodeUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.ValidationUtils;
import com.obsavia.myf2.utils.location.LocationHelper;
import com.obsavia.myf2.widget.CityPicker;
import com.obsavia.myf2.widget.dialog.BarcodeDialog;
import com.obsavia.myf2.widget.dialog.GoodsListDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Third step of the fill-in flow. Every load re-fetches basic info, contacts, loan plan and goods
 * and shows them in collapsible sections. On next it saves the edited basic info, then posts the
 * review with the entered code and hands itself back through stepCallback.
 */
public class FillBaseInfoStep3Fragment extends BaseFragment {


    /**
     * Shown only when the loaded basic info already carries a credit card number; see
     * showBasicInfo.
     */
    private TextView tipText;
    private ImageView tipImage;
    /**
     * Handed to stepCallback.onVisibilityChanged after a successful review; it stays null until
     * setCallback runs.
     */
    private FillBaseInfoStep3Fragment self;

    /**
     * Set in onAttach, before the view is built; every use casts it to FillBaseInfoActivity, so
     * the host must be that activity.
     */
    private Activity hostActivity;
    /**
     * Starts as the activity's object (bindViews) and is replaced by the server copy when the
     * basic-info request succeeds; collectBasicInfo writes into it and saveBasicInfo sends it, so
     * it must be non-null before next is tapped.
     */
    private MyBasicInfo basicInfo;
    /**
     * The activity's own object; the contacts callback writes the first contact into its fields
     * without a null check.
     */
    private ContactInfo contactInfo;
    private TextView housingStateText;
    private TextView marryStateText;
    private TextView academicText;
    private TextView workText;
    private RelativeLayout chooseCityLayout;
    private TextView homeAddressText;
    private Button nextButton;
    private EditText verifyCodeEdit;
    private RelativeLayout basicLayout;
    private RelativeLayout basicDetailLayout;
    private ImageView basicImage;
    private RelativeLayout productInfoLayout;
    private ListView productInfoList;
    private RelativeLayout productListLayout;
    private ImageView productImage;
    private EditText companyNameEdit;
    private EditText detailAddressEdit;
    private EditText companyPhoneEdit;
    private EditText emailEdit;
    private TextView loanPaymentText;

    private TextView loanTermText;
    private TextView monthPaymentText;
    private TextView firstPaymentText;
    private TextView totalText;
    private TextView contactsNameText;
    private TextView contactsPhoneText;
    private TextView contactsRelationText;
    private RelativeLayout repayAdditionalLayout;
    private RelativeLayout loanPlanLayout;
    private LinearLayout loanPlanDetailLayout;
    private TextView monthlyCostText;
    private ImageView planImage;
    private EditText creditCardEdit;
    private ImageView creditCardImage;
    private RelativeLayout contactsInfoLayout;
    private LinearLayout contactsInfoStep3Layout;
    private ImageView contactsImage;
    private LinearLayout contactsInfoDetailLayout;
    private RelativeLayout academicLayout;
    private RelativeLayout workLayout;
    private RelativeLayout housingStateLayout;
    private RelativeLayout marryStateLayout;
    /**
     * Created again on every successful goods load; it reads goodsNames, not goodsList.
     */
    private GoodsAdapter goodsAdapter;
    /**
     * Raw list holding every good from the last goods load, for GoodsListDialog; null until the
     * first successful load.
     */
    private ArrayList goodsList;
    /**
     * Backs GoodsAdapter; loadGoods puts at most one name in it.
     */
    private List<String> goodsNames;
    /**
     * Receives this fragment once the review is accepted.
     */
    private BaseFragment.FragmentCallback stepCallback;
    /**
     * File path of the saved QR image; empty until generateBarcode runs, and the barcode and zoom
     * clicks check it before opening the dialog.
     */
    private String qrPath;
    private ImageView barcodeImage;
    private LinearLayout spouseInfoStep3Layout;
    private TextView spouseNameText;
    private TextView spousePhoneText;
    private TextView childNumText;
    /**
     * Starts as the activity's object and may be null; the contacts callback creates a
     * fragment-only one when it finds a spouse entry and none exists.
     */
    private SpouseInfo spouseInfo;
    /**
     * Same as spouseInfo, for the non-spouse family contact.
     */
    private FamilyInfo familyInfo;
    private TextView familyNameText;
    private TextView familyPhoneText;
    private TextView familyRelationText;
    private LinearLayout familiesStep3Layout;
    private TextView addressText;
    private LinearLayout tipLayout;
    private RelativeLayout creditCardLayout;
    /**
     * Passed to the scanner activity as its return action extra.
     */
    private String returnAction = Intent.ACTION_MAIN;
    private String resultAction = "";
    /**
     * Matched in onActivityResult to recognise the scanner's answer.
     */
    private int requestCode = 80;
    private RelativeLayout insuranceLayout;

    private LoanInfoResponse.LoanDetailInfo loanDetailInfo;

    private LinearLayout stepContainer;
    /**
     * Application number from the serial endpoint; null until a serial response succeeds, and
     * submitReview branches on it.
     */
    private String serialNo;
    private TextView barcodeNoText;
    private LinearLayout zoomLayout;
    private View errorView;
    private Button okButton;
    private TextView seeText;
    /**
     * Read from preferences in refreshVisibility; it hides the credit card row and tip, keeps the
     * tip hidden when the basic section opens, and changes the rule for the goods "see" link.
     */
    private boolean deliveryMode;
    /**
     * Set in onCreateView and passed to reportPageStay after the first accepted review.
     */
    private long startTime;
    /**
     * Ensures the page-stay time is reported at most once per fragment instance, even if the
     * review succeeds more than once.
     */
    private boolean eventReported;

    // Filled fields are right-aligned once they lose focus, otherwise left-aligned
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.edit_DetailAddress:
                    // The text is trimmed, so a field holding only spaces counts as empty and
                    // stays left-aligned.
                    if (!hasFocus && !TextUtils.isEmpty(detailAddressEdit.getText().toString().trim())) {
                        detailAddressEdit.setGravity(Gravity.END);
                    } else {
                        detailAddressEdit.setGravity(Gravity.START);
                    }
                    break;
                case R.id.edit_CompanyPhone:
                    if (!hasFocus && !TextUtils.isEmpty(companyPhoneEdit.getText().toString().trim())) {
                        companyPhoneEdit.setGravity(Gravity.END);
                    } else {
                        companyPhoneEdit.setGravity(Gravity.START);
                    }
                    break;
                case R.id.edit_Email:
                    if (!hasFocus && !TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                        emailEdit.setGravity(Gravity.END);
                    } else {
                        emailEdit.setGravity(Gravity.START);
                    }
                    break;
                // The credit card field is an EditText despite its tv_ id, so it follows the same
                // rule as the other three fields.
                case R.id.tv_CreditCard:
                    if (!hasFocus && !TextUtils.isEmpty(creditCardEdit.getText().toString().trim())) {
                        creditCardEdit.setGravity(Gravity.END);
                    } else {
                        creditCardEdit.setGravity(Gravity.START);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;

        // The location fix is requested on attach; submitReview later sends whatever
        // LocationHelper.longitude and latitude hold at that moment.
        LocationHelper.requestLocation();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fill_base_information_step3, container, false);

        TCAgent.onPageStart(hostActivity, "专员复核");
        startTime = System.currentTimeMillis();

        bindViews(view);

        initData(savedInstanceState);

        return view;
    }


    @Override
    public View inflateView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fill_base_information_step3, null);
        bindViews(view);
        return view;
    }

    /**
     * Looks up every widget once and copies four info references from the activity; since these
     * are object references, field writes to contactInfo reach the activity's object too.
     */
    private void bindViews(View view) {

        FillBaseInfoActivity fillActivity = (FillBaseInfoActivity) hostActivity;
        contactInfo = fillActivity.contactInfo;
        familyInfo = fillActivity.familyInfo;
        spouseInfo = fillActivity.spouseInfo;
        basicInfo = fillActivity.basicInfo;

        insuranceLayout = (RelativeLayout) view.findViewById(R.id.rl_insurance);

        creditCardLayout = (RelativeLayout) view.findViewById(R.id.credit_card_relative);

        addressText = (TextView) view.findViewById(R.id.tv_Address);

        seeText = (TextView) view.findViewById(R.id.see);
        errorView = view.findViewById(R.id.error_view);
        okButton = (Button) view.findViewById(R.id.ok);
        // The retry button gets its listener here rather than in bindClickListeners, so it is
        // wired even on the inflateView path.
        okButton.setOnClickListener(this);

        chooseCityLayout = (RelativeLayout) view.findViewById(R.id.layout_ChooseCity);
        academicLayout = (RelativeLayout) view.findViewById(R.id.layout_Academic);
        workLayout = (RelativeLayout) view.findViewById(R.id.layout_Work);
        housingStateLayout = (RelativeLayout) view.findViewById(R.id.layout_HousingSate);
        marryStateLayout = (RelativeLayout) view.findViewById(R.id.layout_MarrySate);
        nextButton = (Button) view.findViewById(R.id.next_StepBt3);
        stepContainer = (LinearLayout) view.findViewById(R.id.lv_step3);
        verifyCodeEdit = (EditText) view.findViewById(R.id.pass_token);
        tipLayout = (LinearLayout) view.findViewById(R.id.step3_Tip1);

        basicLayout = (RelativeLayout) view.findViewById(R.id.layout_Basic);
        basicDetailLayout = (RelativeLayout) view.findViewById(R.id.layout_Basic_Detail);
        basicImage = (ImageView) view.findViewById(R.id.iv_Basic);
        barcodeNoText = (TextView) view.findViewById(R.id.barcodeNo);

        productInfoLayout = (RelativeLayout) view.findViewById(R.id.layout_Productinfo);
        productInfoList = (ListView) view.findViewById(R.id.lv_ProductInfo);
        productListLayout = (RelativeLayout) view.findViewById(R.id.list_Product);
        productImage = (ImageView) view.findViewById(R.id.iv_Product);

        loanPlanLayout = (RelativeLayout) view.findViewById(R.id.layout_LoandPlan);
        loanPlanDetailLayout = (LinearLayout) view.findViewById(R.id.layout_LoandPlan_Detail);
        monthlyCostText = (TextView) view.findViewById(R.id.cost_PerMon);
        planImage = (ImageView) view.findViewById(R.id.iv_Plan);

        contactsInfoLayout = (RelativeLayout) view.findViewById(R.id.layout_ContactsInfo);
        contactsInfoDetailLayout = (LinearLayout) view.findViewById(R.id.layout_ContactsInfo_Detail);
        contactsImage = (ImageView) view.findViewById(R.id.iv_Contacts);
        contactsInfoStep3Layout = (LinearLayout) view.findViewById(R.id.layout_ContactsInfo_forstep3);
        familiesStep3Layout = (LinearLayout) view.findViewById(R.id.layout_families_forstep3);

        spouseInfoStep3Layout = (LinearLayout) view.findViewById(R.id.layout_SpouseInfo_forstep3);
        barcodeImage = (ImageView) view.findViewById(R.id.barcode);

        tipImage = (ImageView) view.findViewById(R.id.iv_Step3Tip);
        tipText = (TextView) view.findViewById(R.id.step3_Tip);

        homeAddressText = (TextView) view.findViewById(R.id.tv_HomeAddress);
        academicText = (TextView) view.findViewById(R.id.tv_Academic);
        workText = (TextView) view.findViewById(R.id.tv_Work);
        housingStateText = (TextView) view.findViewById(R.id.tv_HousingSate);
        marryStateText = (TextView) view.findViewById(R.id.tv_MarrySate);
        companyNameEdit = (EditText) view.findViewById(R.id.edit_CompanyName);
        detailAddressEdit = (EditText) view.findViewById(R.id.edit_DetailAddress);
        companyPhoneEdit = (EditText) view.findViewById(R.id.edit_CompanyPhone);
        emailEdit = (EditText) view.findViewById(R.id.edit_Email);

        creditCardEdit = (EditText) view.findViewById(R.id.tv_CreditCard);
        creditCardImage = (ImageView) view.findViewById(R.id.iv_CreditCard);

        firstPaymentText = (TextView) view.findViewById(R.id.frist_Payment);
        loanPaymentText = (TextView) view.findViewById(R.id.loan_Payment);
        monthPaymentText = (TextView) view.findViewById(R.id.month_Payment);
        loanTermText = (TextView) view.findViewById(R.id.loan_Term);
        totalText = (TextView) view.findViewById(R.id.total);
        repayAdditionalLayout = (RelativeLayout) view.findViewById(R.id.repay_additional);

        contactsNameText = (TextView) view.findViewById(R.id.edit_ContactsName);
        contactsPhoneText = (TextView) view.findViewById(R.id.tv_ContactsPhone);
        contactsRelationText = (TextView) view.findViewById(R.id.tv_ContactsRelationShip);


        spouseNameText = (TextView) view.findViewById(R.id.edit_SpouseName);
        spousePhoneText = (TextView) view.findViewById(R.id.tv_SpousePhone);
        childNumText = (TextView) view.findViewById(R.id.tv_ChildNum);

        familyNameText = (TextView) view.findViewById(R.id.edit_FamilyName);
        familyPhoneText = (TextView) view.findViewById(R.id.tv_FamilyPhone);
        familyRelationText = (TextView) view.findViewById(R.id.tv_RelatiionShip);

        zoomLayout = (LinearLayout) view.findViewById(R.id.zoom);


    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Keeps the step container itself from taking focus.
        stepContainer.setFocusable(false);
        bindClickListeners();

        refreshVisibility();

        loadData();

    }

    /**
     * Every listed view routes its clicks to this fragment, which dispatches on the view id in
     * initView.
     */
    private void bindClickListeners() {
        seeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        basicLayout.setOnClickListener(this);
        productInfoLayout.setOnClickListener(this);
        loanPlanLayout.setOnClickListener(this);
        marryStateLayout.setOnClickListener(this);
        contactsInfoLayout.setOnClickListener(this);
        chooseCityLayout.setOnClickListener(this);
        academicLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        housingStateLayout.setOnClickListener(this);
        creditCardImage.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);
    }

    /**
     * Chooses labels and sections from the delivery flag and the marriage state. It runs only from
     * initData, so a basicInfo that arrives later from the server does not re-evaluate which
     * contact section is shown.
     */
    private void refreshVisibility() {
        deliveryMode = AppPreferences.getInstance().isFromDajiadian();
        if (deliveryMode) {
            addressText.setText("送货地址");
            creditCardLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        } else {
            addressText.setText("详细地址");
            creditCardLayout.setVisibility(View.VISIBLE);
        }

        // A null basicInfo or marriage state leaves both contact sections as the layout defines
        // them; "C" shows the spouse section and any other value shows the family one.
        if (basicInfo != null && basicInfo.getMarriageState() != null) {
            if ("C".equals(basicInfo.getMarriageState())) {
                familiesStep3Layout.setVisibility(View.GONE);
                spouseInfoStep3Layout.setVisibility(View.VISIBLE);
            } else {
                familiesStep3Layout.setVisibility(View.VISIBLE);
                spouseInfoStep3Layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCallback(FragmentCallback callback, Fragment fragment) {
        super.setCallback(callback, fragment);

        stepCallback = callback;
        // The cast means only a FillBaseInfoStep3Fragment, or null, can be passed back to the
        // callback.
        self = (FillBaseInfoStep3Fragment) fragment;
    }

    @Override
    public void initView(View v) {
        switch (v.getId()) {

            case R.id.ok:{

                // The retry button reruns the whole load, including the serial request that
                // decides whether the error view shows.
                loadData();

                break;
            }

            case R.id.layout_Academic:
                // The picker writes the chosen label into the TextView; collectBasicInfo later
                // turns that label back into a code through the activity's maps.
                PickerUtils.showPickerForView(hostActivity, academicText, getResources().getStringArray(R.array.edu_name));

                break;
            case R.id.layout_Work:
                PickerUtils.showPickerForView(hostActivity, workText, getResources().getStringArray(R.array.industry));
                break;
            case R.id.layout_ChooseCity:
                // The city list comes from preferences, so the picker is fed whatever list was
                // last stored there.
                CityInfo.DataBean cityInfo = AppPreferences.getInstance().getCityList();

                new CityPicker(getActivity(), cityInfo, new CityPicker.OnCitySelectedListener() {
                    @Override
                    public void onCitySelected(CityInfo.DataBean.ProvinceBean province, CityInfo.DataBean.CityBean city, CityInfo.DataBean.ZoonBean zoon) {

                        // The chosen province, city and zone are written into basicInfo straight
                        // away, unlike the other fields, which are only collected on next; for
                        // example the names joined by spaces become the residential address and
                        // the three codes are stored separately.
                        homeAddressText.setText(province.name + " " + city.name + " " + zoon.name);
                        if (basicInfo != null) {
                            basicInfo.setResidentialAddress(homeAddressText.getText().toString());
                            basicInfo.setResidentialProvince(province.code);
                            basicInfo.setResidentialCity(city.code);
                            basicInfo.setResidentialZone(zoon.code);
                        }

                    }
                });

                break;
            case R.id.layout_HousingSate:
                PickerUtils.showPickerForView(hostActivity, housingStateText, getResources().getStringArray(R.array.living_situation));
                break;
            case R.id.layout_MarrySate:
                PickerUtils.showPickerForView(hostActivity, marryStateText, getResources().getStringArray(R.array.marital_status));
                break;
            case R.id.iv_CreditCard:
                // Opens the bank-card scanner; it is started from the host activity, so the result
                // reaches this fragment's onActivityResult only if the host passes it on.
                Intent intent = new Intent("com.obsavia.myf2.utils.wintong.ScanCamera");
                //这里放入你的开发者代码
                intent.putExtra("devCode", "YOUR_DEV_CODE");
                //这里放入你想要显示的版权信息
                intent.putExtra("CopyrightInfo", "");
                intent.putExtra("ReturnAciton", returnAction);
                intent.putExtra("ResultAciton", resultAction);
                hostActivity.startActivityForResult(intent, requestCode);
                break;
            case R.id.layout_ContactsInfo:
                // Each section header toggles its detail view and swaps the arrow icon to match:
                // showmore when open, showmoredefault when closed.
                if (contactsInfoDetailLayout.getVisibility() == View.VISIBLE) {
                    contactsInfoDetailLayout.setVisibility(View.GONE);
                    contactsImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmoredefault));
                } else {
                    contactsInfoDetailLayout.setVisibility(View.VISIBLE);
                    contactsImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmore));
                }
                break;
            case R.id.barcode:
                // With no QR file yet, the image stops taking clicks instead of opening an empty
                // dialog.
                if (!TextUtils.isEmpty(qrPath)) {
                    showBarcodeDialog();
                } else {
                    barcodeImage.setClickable(false);
                }
                break;
            case R.id.zoom:
                // The zoom area opens the same dialog as the barcode image under the same
                // condition.
                if (!TextUtils.isEmpty(qrPath)) {
                    showBarcodeDialog();
                } else {
                    zoomLayout.setClickable(false);
                }
                break;
            case R.id.layout_Productinfo:

                if (productListLayout.getVisibility() == View.VISIBLE) {
                    productListLayout.setVisibility(View.GONE);
                    productImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmoredefault));
                } else {
                    productListLayout.setVisibility(View.VISIBLE);
                    productImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmore));
                }

                break;
            case R.id.see:
                // Opens the full goods list; it does nothing when no goods were loaded.
                showGoodsDialog();
                break;
            case R.id.layout_LoandPlan:
                if (loanPlanDetailLayout.getVisibility() == View.VISIBLE) {
                    loanPlanDetailLayout.setVisibility(View.GONE);
                    planImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmoredefault));
                } else {
                    loanPlanDetailLayout.setVisibility(View.VISIBLE);
                    planImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmore));
                }
                break;
            case R.id.layout_Basic:


                // The tip row follows the basic section open and closed, but it is never shown in
                // delivery mode.
                if (basicDetailLayout.getVisibility() == View.VISIBLE) {
                    basicDetailLayout.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.GONE);
                    basicImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmoredefault));
                } else {
                    basicDetailLayout.setVisibility(View.VISIBLE);
                    if (!deliveryMode) {
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                    basicImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_showmore));
                }

                break;
            case R.id.next_StepBt3:

                // The tap is logged before any check, so it is counted even when the verification
                // code is missing.
                TCAgent.onEvent(hostActivity, "专员复核", "下一步");
                // The code is checked untrimmed, so input made only of spaces passes this check.
                if ("".equals(verifyCodeEdit.getText().toString())) {

                    ToastUtils.showMessage("请输入认证口令");
                    return;
                }
                // Collecting must come before validation, because validateInputs reads basicInfo
                // rather than the widgets.
                collectBasicInfo();
                validateInputs();
                break;
        }
    }

    private void showGoodsDialog() {
        // Does nothing when the list is null or empty, for example before the goods request
        // succeeds.
        if (goodsList != null && goodsList.size() > 0) {
            GoodsListDialog goodsListDialog = new GoodsListDialog(hostActivity, goodsList);
            goodsListDialog.show();
        }
    }

    private void showBarcodeDialog() {
        // Shows the QR file saved by generateBarcode at its stored path.
        BarcodeDialog barcodeDialog = new BarcodeDialog(hostActivity);
        barcodeDialog.setImagePath(qrPath);
        barcodeDialog.show();
    }

    private void loadData() {

        // Sends the current serialNo, which is null on the first load; the three requests in this
        // method are not ordered against each other.
        OkHttpUtils.get()
                .url("/rest/apply/serial")
                .addParams("loanApplySerialNo", serialNo)
                .build()
                .execute(new JsonCallback<BarCodeResponse>(BarCodeResponse.class) {

                    @Override
                    public void onResponse(BarCodeResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void handleResponse(BarCodeResponse response, int id) {
                        if (response != null) {
                            // A state of "0" marks success; any other state is ignored without a
                            // message.
                            if (response.state.equals("0")) {
                                //获取条形码信息成功
                                ((FillBaseInfoActivity) hostActivity).applicantId = serialNo = response.data.loanApplySerialNo;

                                if (serialNo != null) {
                                    // The loan and goods requests start for any non-null number,
                                    // even a blank one.
                                    loadLoanInfo(serialNo);
                                    loadGoods(serialNo);

                                    // A blank number shows the error view with its retry button
                                    // and tells resultListener an error is showing; a non-blank
                                    // one hides it and draws the QR image.
                                    if (!StringUtils.isBlank(response.data.loanApplySerialNo)) {

                                        errorView.setVisibility(View.GONE);
                                        stepContainer.setVisibility(View.VISIBLE);
                                        generateBarcode(response.data.loanApplySerialNo);
                                    } else {
                                        errorView.setVisibility(View.VISIBLE);
                                        stepContainer.setVisibility(View.GONE);
                                        if (resultListener != null) {
                                            resultListener.onResult(true);
                                        }
                                    }

                                    // The number text is set whether the error view shows or not.
                                    barcodeNoText.setText(response.data.loanApplySerialNo);
                                }

                            }
                        }
                    }
                });


        //专员复核步骤，每次都要加载 基本信息、联系人信息、和贷款详情
        showLoading();

        //基本信息
        OkHttpUtils.get().url("/rest/apply/user")
                .build()
                .execute(new JsonCallback<MyBasicInfoResponse>(MyBasicInfoResponse.class) {
                    @Override
                    public void onResponse(MyBasicInfoResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A failed request still ends the spinner, leaving the fields as they
                        // were.
                        hideLoading();
                    }

                    public void handleResponse(MyBasicInfoResponse response, int id) {
                        // Any answer ends the load, whatever its state. The assignment replaces
                        // only this fragment's field; the activity's basicInfo is not updated here.
                        hideLoading();
                        if (response != null) {
                            if (response.state.equals("0")) {
                                basicInfo = response.data;
                                showBasicInfo(basicInfo);

                            }


                        }
                    }
                });

        //查询联系人信息
        OkHttpUtils.get().url("/rest/apply/contacts")
                .build()
                .execute(new JsonCallback<ContactsInfoResponse>(ContactsInfoResponse.class) {
                    @Override
                    public void onResponse(ContactsInfoResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    // The first entry always fills the main contact; each later entry goes to
                    // spouseInfo when its relation label is the spouse label and to familyInfo
                    // otherwise, and a later entry of the same kind overwrites an earlier one. For
                    // example, entries [friend, spouse, parent] put the friend in contactInfo, the
                    // spouse in spouseInfo and the parent in familyInfo.
                    public void handleResponse(ContactsInfoResponse response, int id) {
                        if (response != null) {

                            if (response != null) {
                                if (response.state.equals("0")) {


                                    if (response.data != null) {

                                        int size = response.data.size();

                                        for (int i = 0; i < size; i++) {

                                            // The relation code is turned into its display label
                                            // through the activity's relationMap, and the spouse
                                            // test compares that label.
                                            String relation = ((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).relationMap, response.data.get(i).relationship);
                                            if (i == 0) {

                                                if (response.data.get(i) != null) {
                                                    contactInfo.contactName = response.data.get(i).contactName;
                                                    contactInfo.contactMobile = response.data.get(i).contactMobile;
                                                    contactInfo.relationship = response.data.get(i).relationship;
                                                }
                                            } else {
                                                if ("配偶".equals(relation)) {

                                                    if (spouseInfo == null) {
                                                        spouseInfo = new SpouseInfo();
                                                    }

                                                    spouseInfo.contactName = response.data.get(i).contactName;
                                                    spouseInfo.contactMobile = response.data.get(i).contactMobile;
                                                    spouseInfo.relationship = response.data.get(i).relationship;
                                                    spouseInfo.childrenCount = response.data.get(i).childrenCount;

                                                } else {

                                                    if (familyInfo == null) {
                                                        familyInfo = new FamilyInfo();
                                                    }

                                                    familyInfo.contactName = response.data.get(i).contactName;
                                                    familyInfo.contactMobile = response.data.get(i).contactMobile;
                                                    familyInfo.relationship = response.data.get(i).relationship;

                                                }
                                            }
                                        }


                                        // Refreshes all three contact sections after the loop,
                                        // once for each successful response that carries data.
                                        showContacts(spouseInfo, familyInfo, contactInfo);
                                    }


                                } else {
                                    // A failed state shows the server's message, if it has one.
                                    if (!TextUtils.isEmpty(response.showMessage)) {
                                        ToastUtils.showMessage(response.showMessage);

                                    }
                                }


                            }


                        }
                    }

                });


    }


    private void fetchSerialWithCode() {

        OkHttpUtils.get()
                .url("/rest/apply/serial")
                .addParams("loanApplySerialNo", serialNo)
                .addParams("verifyCode", "1234")
                .build()
                .execute(new JsonCallback<BarCodeResponse>(BarCodeResponse.class) {

                    @Override
                    public void onResponse(BarCodeResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Next is enabled again on any answer or error, ending the disabled state
                        // set in validateInputs.
                        nextButton.setEnabled(true);
                    }

                    public void handleResponse(BarCodeResponse response, int id) {
                        if (response != null) {

                            nextButton.setEnabled(true);
                            if (response.state.equals("0")) {
                                //获取条形码信息成功
                                ((FillBaseInfoActivity) hostActivity).applicantId =serialNo = response.data.loanApplySerialNo;

                                if (serialNo != null) {
                                    loadLoanInfo(serialNo);
                                    loadGoods(serialNo);
                                    generateBarcode(response.data.loanApplyBarcode);
                                }

                            }


                        }
                    }
                });


    }


    private void loadLoanInfo(String serialNo) {

        OkHttpUtils.get()
                .url("/rest/instalment/loan")
                .addParams("loanApplySerialNo", serialNo)
                .build()
                .execute(new JsonCallback<LoanInfoResponse>(LoanInfoResponse.class) {
                    @Override
                    public void onResponse(LoanInfoResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {


                    }

                    public void handleResponse(LoanInfoResponse response, int id) {
                        if (response != null) {

                            if (response != null) {
                                if (response.state.equals("0")) {
                                    // Kept in a field as well as shown.
                                    loanDetailInfo = response.data;

                                    showLoanInfo(loanDetailInfo);

                                }


                            }


                        }
                    }
                });
    }

    /**
     * Both lists are rebuilt on every successful load, so repeated loads do not pile up. goods
     * must be non-null; an empty list shows no rows.
     */
    private void loadGoods(String serialNo) {

        OkHttpUtils.get()
                .url("/rest/instalment/goods")
                .addParams("loanApplySerialNo", serialNo)
                .build()
                .execute(new JsonCallback<QerryGoodsResponse>(QerryGoodsResponse.class) {
                    @Override
                    public void onResponse(QerryGoodsResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {


                    }

                    public void handleResponse(QerryGoodsResponse response, int id) {

                        if (response != null) {
                            if (response != null) {
                                if (response.state.equals("0")) {


                                    // Both lists are replaced before the data check, so a
                                    // successful answer with no data leaves empty lists but keeps
                                    // the previous adapter.
                                    goodsNames = new ArrayList<>();
                                    goodsList = new ArrayList();


                                    if (response.data != null) {

                                        int length = response.data.goods.size();
                                        goodsList.addAll(response.data.goods);
                                        // goodsNames holds only the first good's name, so the list
                                        // shows one row (none for an empty list); the full list
                                        // goes to goodsList for the dialog.
                                        if (length > 0) {
                                            goodsNames.add(response.data.goods.get(0).goodName);
                                        }
                                        // The "see" link shows whenever there is more than one
                                        // good. With exactly one good it shows only in delivery
                                        // mode with a quantity above one, for example quantity
                                        // "3"; otherwise it is hidden. With no goods in delivery
                                        // mode its visibility is left unchanged.
                                        if (length > 1) {
                                            seeText.setVisibility(View.VISIBLE);
                                        } else {
                                            if (deliveryMode) {
                                                if (length > 0) {
                                                    String quantity = response.data.goods.get(0).quantity;
                                                    // Integer.parseInt throws NumberFormatException on a
                                                    // non-numeric quantity; a blank quantity is caught
                                                    // first by isBlank.
                                                    if (!StringUtils.isBlank(quantity) && Integer.parseInt(quantity) > 1) {

                                                        seeText.setVisibility(View.VISIBLE);

                                                    } else {
                                                        seeText.setVisibility(View.GONE);
                                                    }
                                                }
                                            } else {
                                                seeText.setVisibility(View.GONE);
                                            }
                                        }

                                        goodsAdapter = new GoodsAdapter();

                                        productInfoList.setAdapter(goodsAdapter);
                                        // Shows the server's total as text with a yuan suffix, for
                                        // example 3999 becomes "3999 元".
                                        totalText.setText(response.data.goodsAmount + " 元");
                                    }


                                }


                            }


                        }
                    }
                });

    }

    private void showLoanInfo(LoanInfoResponse.LoanDetailInfo loanInfo) {

        firstPaymentText.setText(loanInfo.downPaymentAmount + " 元");
        loanPaymentText.setText(loanInfo.loanAmount + " 元");
        monthPaymentText.setText(loanInfo.monthlyPayment + " 元");
        loanTermText.setText(loanInfo.loanTerm + "期");

        // The optional pay bag and insurance rows are shown only when the response carries those
        // objects.
        if (loanInfo.flexiblePayBag == null) {
            repayAdditionalLayout.setVisibility(View.GONE);

        } else {
            repayAdditionalLayout.setVisibility(View.VISIBLE);
            monthlyCostText.setText(loanInfo.flexiblePayBag.bagAmountDesc);
        }

        if (loanInfo.personalInsurance == null) {
            insuranceLayout.setVisibility(View.GONE);
        } else {
            insuranceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showBasicInfo(MyBasicInfo info) {
        // Stored codes become display labels through the activity's maps; collectBasicInfo
        // reverses this with getKeyByValue, so a label must map back to the same code to survive a
        // save. A null info changes nothing.
        if (info != null) {


            academicText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).educationMap, info.getEducation()));
            workText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).companyTypeMap, info.getJobNature()));
            housingStateText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).housingMap, info.getResidentialState()));
            marryStateText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).marriageMap, info.getMarriageState()));
            companyNameEdit.setText(info.getCompanyName());
            companyPhoneEdit.setText(info.getCompanyPhone());
            detailAddressEdit.setText(info.getDetailedAddress());
            homeAddressText.setText(info.getResidentialAddress());
            emailEdit.setText(info.getEmail());
            creditCardEdit.setText(info.getCreditCardNo());

            // The tip appears only for a non-empty card number already stored.
            if (info.getCreditCardNo() != null && !"".equals(info.getCreditCardNo())) {
                tipText.setVisibility(View.VISIBLE);
                tipImage.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
                tipImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SpouseInfo and FamilyInfo are passed as ContactInfo here, so both must extend ContactInfo.
     * Each section is filled only when its object is non-null, and its name view is made visible.
     */
    private void showContacts(ContactInfo spouse, ContactInfo families, ContactInfo other) {

        if (other != null) {
            contactsNameText.setVisibility(View.VISIBLE);
            contactsNameText.setText(other.contactName);
            contactsPhoneText.setText(other.contactMobile);
            contactsRelationText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).relationMap, other.relationship));
        }
        if (families != null) {
            familyNameText.setVisibility(View.VISIBLE);
            familyNameText.setText(families.contactName);
            familyPhoneText.setText(families.contactMobile);
            familyRelationText.setText(((FillBaseInfoActivity) hostActivity).getMapValue(((FillBaseInfoActivity) hostActivity).relationMap, families.relationship));
        }
        if (spouse != null) {
            spouseNameText.setVisibility(View.VISIBLE);
            spouseNameText.setText(spouse.contactName);
            spousePhoneText.setText(spouse.contactMobile);
            // A children count of "99" is shown as the label "2个以上"; any other value is shown as
            // stored.
            if ("99".equals(spouse.childrenCount)) {
                childNumText.setText("2个以上");
            } else {
                childNumText.setText(spouse.childrenCount);
            }

        }


    }

    private void submitReview(String verifyCode) {

        if (serialNo == null) {
            fetchSerialWithCode();
        } else {
            showLoading();


            // Posts the number, the entered code and the current location; the coordinates are
            // turned into strings by concatenation with "".
            OkHttpUtils.post().url("/rest/apply/review")
                    .addParams("loanApplySerialNo", serialNo).addParams("verifyCode", verifyCode)
                    .addParams("longitude", "" + LocationHelper.longitude)
                    .addParams("latitude", "" + LocationHelper.latitude)
                    .build()
                    .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onResponse(BaseResponse response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network error ends the spinner, logs a failure event and enables
                            // next again so the user can retry.
                            ToastUtils.showMessage("网络错误");
                            hideLoading();
                            TCAgent.onEvent(hostActivity, "专员复核", "下一步失败");
                            nextButton.setEnabled(true);
                        }

                        public void handleResponse(BaseResponse response, int id) {
                            if (response != null) {

                                if (response.state.equals("0")) {

                                    TCAgent.onEvent(hostActivity, "专员复核", "下一步成功");

                                    // Reports how long the page was open, counted from
                                    // onCreateView, only for the first accepted review.
                                    if (!eventReported) {
                                        reportPageStay(hostActivity, startTime, "专员复核");
                                        eventReported = true;
                                    }

                                    //提交事件向前走
                                    stepCallback.onVisibilityChanged(self);
                                } else {

                                    // A rejected review shows the server's message and leaves the
                                    // step where it is.
                                    ToastUtils.showMessage(response.showMessage);
                                }
                            }
                            // Runs after a null answer as well, so next is always enabled again
                            // once an answer arrives.
                            hideLoading();
                            nextButton.setEnabled(true);
                        }
                    });


        }
    }

    private void saveBasicInfo() {
        // Sends the whole basicInfo object as JSON; only a successful save tells the host and
        // moves on to submitReview.
        showLoading();

        //提交数据
        OkHttpUtils.post().mediaType("application/json")
                .jsonStr(GsonUtils.toJson(basicInfo))
                .url("/rest/apply/save/user")
                .build()
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failure: spinner off, failure event logged, next enabled again.
                        ToastUtils.showMessage("网络错误");
                        TCAgent.onEvent(hostActivity, "专员复核", "下一步报错");
                        hideLoading();
                        nextButton.setEnabled(true);

                    }

                    public void handleResponse(BaseResponse response, int id) {
                        if (response != null) {

                            if (response.state.equals("0")) {
                                //保存用户信息成功

                                ((FillBaseInfoActivity) hostActivity).onBasicInfoSaved();
                                submitReview(verifyCodeEdit.getText().toString());

                            } else {
                                TCAgent.onEvent(hostActivity, "专员复核", "下一步报错");
                                ToastUtils.showMessage(response.showMessage);
                                // A rejected save ends the chain here; the review is not posted.
                                nextButton.setEnabled(true);
                            }
                            // This runs after submitReview has already called showLoading.
                            hideLoading();
                        } else {
                            // An empty answer ends the save as a failed one does.
                            hideLoading();
                            nextButton.setEnabled(true);
                        }
                    }
                });

    }

    private void collectBasicInfo() {
        // Picker labels are mapped back to codes through the same activity maps that showBasicInfo
        // used; text fields are stored trimmed. The residential address is not read here: it comes
        // from the server data or from the city picker.
        basicInfo.setEducation(((FillBaseInfoActivity) hostActivity).getKeyByValue(((FillBaseInfoActivity) hostActivity).educationMap, academicText.getText().toString().trim()));
        basicInfo.setJobNature(((FillBaseInfoActivity) hostActivity).getKeyByValue(((FillBaseInfoActivity) hostActivity).companyTypeMap, workText.getText().toString().trim()));
        basicInfo.setResidentialState(((FillBaseInfoActivity) hostActivity).getKeyByValue(((FillBaseInfoActivity) hostActivity).housingMap, housingStateText.getText().toString().trim()));
        basicInfo.setMarriageState(((FillBaseInfoActivity) hostActivity).getKeyByValue(((FillBaseInfoActivity) hostActivity).marriageMap, marryStateText.getText().toString().trim()));
        basicInfo.setCompanyName(companyNameEdit.getText().toString().trim());
        basicInfo.setDetailedAddress(detailAddressEdit.getText().toString().trim());
        basicInfo.setCompanyPhone(companyPhoneEdit.getText().toString().trim());
        basicInfo.setEmail(emailEdit.getText().toString().trim());
        Log.e("email", emailEdit.getText().toString().trim() + "");
        basicInfo.setCreditCardNo(creditCardEdit.getText().toString().trim());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == this.requestCode) {
                if (data != null && data.getStringExtra("StringS") != null) {
                    // 银行卡识别成功
                    String scanned = data.getStringExtra("StringS");
                    // Spaces are removed from the scanned number, for example "1234 5678" becomes
                    // "12345678".
                    String cardNo = scanned.replace(" ", "");

                    creditCardEdit.setText(cardNo);
                }
            }
        }
    }

    private void validateInputs() {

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
        } else if (!TextUtils.isEmpty(basicInfo.getEmail().trim()) && !ValidationUtils.isValidEmail(basicInfo.getEmail())) {

            ToastUtils.showMessage("邮箱地址不合法");
        } else if (!TextUtils.isEmpty(basicInfo.getCreditCardNo()) && !CardUtils.checkCardType(basicInfo.getCreditCardNo(), "贷记卡")) {
        } else {

            // The filter pattern comes from the common config when it is not blank, otherwise from
            // the fixed pattern below; it is stored in the static MaskUtils.regex, so it stays set
            // for later MaskUtils calls.
            String filterCharacter = AppPreferences.getInstance().getCommonConfig().commons.filter_character;
            if (!StringUtils.isBlank(filterCharacter)) {
                MaskUtils.regex = filterCharacter;
            } else {
                MaskUtils.regex = "^(?!.*[\\\\\\^&\\*'\\?%]).*$";
            }

            // Address, company name and company phone must all match the pattern, checked in that
            // order.
            if (!MaskUtils.matchesPattern(basicInfo.getDetailedAddress())) {

                ToastUtils.showMessage("请填写正确格式的地址");
            } else if (!MaskUtils.matchesPattern(basicInfo.getCompanyName())) {

                ToastUtils.showMessage("请填写正确格式的单位名称");
            } else if (!MaskUtils.matchesPattern(basicInfo.getCompanyPhone())) {

                ToastUtils.showMessage("请填写正确格式的公司电话");
            } else {

                // Disabled before saving so repeated taps cannot start a second save. A failed
                // save, the review and the serial callbacks enable it again.
                nextButton.setEnabled(false);
                saveBasicInfo();
            }
        }
    }

    /**
     * The basic info as last loaded from the server and edited here; the host syncs its copy from
     * it once the save succeeds.
     */
    public MyBasicInfo getBasicInfo() {
        return basicInfo;
    }

    /**
     * Lets a listener know whether the error view is showing after a serial load.
     */
    public interface ResultCallback {
        /**
         * Receives true from loadData when the returned number is blank and the error view is
         * shown.
         */
        void onResult(boolean errorShown);
    }

    /**
     * May be null; loadData checks it before calling.
     */
    private ResultCallback resultListener;

    /**
     * Stores the callback for loadData's error path.
     */
    public void setListener(ResultCallback callback, Fragment fragment) {
        resultListener = callback;
    }

    /**
     * Draws a 178 by 178 QR bitmap from the given text, shows it, and saves it as a JPEG under a
     * fixed name, so each call overwrites the same file; qrPath then points to that file for the
     * dialog.
     */
    private void generateBarcode(String serial) {

        Bitmap bitmap = QrCodeUtils.createQrCode(serial, 178, 178);
        barcodeImage.setImageBitmap(bitmap);

        String name = "QR_clone";
        FileUtils.saveJpeg(bitmap, name);
        qrPath = FileUtils.getJpegPath(name);
    }

    /**
     * Lists goodsNames, which loadGoods fills with at most the first good's name; it reads the
     * field live, so goodsNames must be non-null whenever the list asks for rows.
     */
    public class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsNames.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) hostActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.item_goods_step3, null);

            TextView nameText = (TextView) itemView.findViewById(R.id.tv_GoodItem);
            nameText.setText("商品：" + goodsNames.get(position));
            return itemView;
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        TCAgent.onPageEnd(hostActivity, "专员复核");
    }
}

/*
 * Lets the user build a basket of goods by SKU, enter a total price, choose a city, a down-payment
 * ratio and a number of stages, and then submit it all for an installment calculation. Goods come
 * back from a lookup request and are merged into selectedGoods. The highest per-good down-payment
 * ratio becomes downPaymentRatio, which sets both the ratio options and the down-payment text. A
 * city name from location, the city event or the picker is mapped to cityCode, and that code is
 * used to load the stage options. Submitting checks the price and loan amount against limits read
 * from common config, posts the calculation, and then either shows a result dialog or posts a
 * confirmation and opens the base-info screen. isFromDajiadian chooses the endpoints, group code
 * and limits for every step, and initEvents uses views found in initListeners, so initListeners
 * must run first.
 */
package com.obsavia.myf2.installment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.ConfirmDialog;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.dialog.NoticeDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.installment.bean.CalculateRequestInfo;
import com.obsavia.myf2.installment.bean.CalculateRequestInfoForDajiadian;
import com.obsavia.myf2.installment.bean.GoodCountBean;
import com.obsavia.myf2.installment.bean.GoodInfo;
import com.obsavia.myf2.installment.bean.InstallmentInfo;
import com.obsavia.myf2.installment.bean.InsuranceInfo;
import com.obsavia.myf2.installment.bean.PayBagInfo;
import com.obsavia.myf2.installment.bean.SubmitCaculateResultBean;
import com.obsavia.myf2.installment.bean.SubmitCaculateResultBeanForDajiadian;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.loancalculator.bean.StageAndMoneyBean;
import com.obsavia.myf2.loancalculator.citypicker.activity.CityPickerActivity;
import com.obsavia.myf2.utils.BigDecimalUtils;
import com.obsavia.myf2.utils.DensityUtils;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.PickerUtils;
import com.obsavia.myf2.utils.PointEvaluator;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.utils.location.LocationHelper;
import com.obsavia.myf2.widget.dialog.CartDialog;
import com.obsavia.myf2.widget.dialog.CityNotFoundDialog;
import com.obsavia.myf2.widget.dialog.InstallmentResultDialog;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 商品分期选购
 */
public class InstallForAppliancesActivity extends BaseActivity {


    private ImageView hkbTipIcon;
    private TextView downPaymentRatioTip;
    private TextView downPaymentAmountTip;
    private TextView stagesText;
    private TextView percentText;
    private TextView downPaymentAmountText;
    private EditText activityIdEdit;
    private TextView paybagText;
    private CheckBox paybagCheckBox;
    private Button refreshButton;
    private RelativeLayout paybagLayout;
    private LinearLayout failedLayout;
    private LinearLayout normalLayout;
    private EditText productIdEdit;
    private TextView addButton;
    private EditText totalPriceEdit;
    private TextView productNumText;
    private ImageView cartIcon;
    private TextView goodNameText;
    private LinearLayout lastProductLayout;
    private ImageView deleteIcon;
    private TextView goodDescText;
    private RelativeLayout percentLayout;
    private RelativeLayout stagesLayout;
    /**
     * Non-null only while a cart dialog built by the iv_cart tap is showing; cartDialogListener
     * sets it back to null when the cart closes.
     */
    private CartDialog cartDialog;
    /**
     * Distinct goods when the cart was opened.
     */
    private int cartGoodsCount;
    private ImageView lastProductIcon;
    private ImageView flyingIcon;
    private RelativeLayout rootLayout;
    private RelativeLayout insuranceLayout;
    private CheckBox insuranceCheckBox;
    private ImageView insuranceTipIcon;
    private TextView agreementText;
    private TextView nextButton;
    private TextView cityText;
    private ImageView citySelectIcon;
    /**
     * The limits below are set by initAmountLimits for the current mode. They are kept as decimal
     * strings and parsed with Double.valueOf or Integer.parseInt at each check, so they must hold
     * numeric text before any price is typed or any good is added.
     */
    public String goodsNumberMin;
    /**
     * 商品最多可购买数量
     */
    public String goodsNumberMax = "";
    private double downPaymentValue;
    /**
     * Whole-number percent, for example 35 for 35%. It is the largest ratio among selectedGoods,
     * or the value chosen in the ratio picker, and it is 0 when the basket is empty.
     */
    private int downPaymentRatio;
    /**
     * Parsed from the price field by the text watcher. Zero means no price, and it disables the
     * next button in updateNextButton.
     */
    private double goodsTotalAmount;
    /**
     * Snapshot of the stages text, taken on each price edit and used only to decide whether the
     * next button is enabled.
     */
    private String selectedStages;
    /**
     * One SKU string is appended for each successful add, and iv_delete removes one occurrence. In
     * the non-Dajiadian submit the list is rebuilt with one entry per unit, so [A x2, B x1]
     * becomes [A, A, B].
     */
    private List<String> selectedSkus;
    /**
     * "未知" marks a city that is not yet known. onResume only requests a location while this value
     * is in place, and the touch handlers compare the city text against the same string.
     */
    private String cityName = "未知";
    public String goodsAmountMin;
    public String goodsAmountMax;
    public String loanAmountMin;
    public String loanAmountMax;
    private long startTime;
    /**
     * Makes sure the page-stay duration is reported only once per activity instance, even when the
     * next button is tapped several times.
     */
    private boolean hasReported;
    /**
     * Set once a city arrives through onEvent. After that, a failed location no longer brings up
     * the city-not-found dialog.
     */
    private boolean isCurrentCityForServer;
    /**
     * An empty array keeps the stages picker closed, and a tap on rl_stages then retries the terms
     * load instead.
     */
    private String[] stagesOptions = new String[0];
    /**
     * Rebuilt by initPercentOptions and cleared by calculateDownPaymentRatio when the basket
     * empties; while it is empty, the ratio picker won't open.
     */
    private String[] percentOptions = new String[0];
    /**
     * Takes the bag code from the pay-bag response and is reset to "" at submit when the pay-bag
     * box is unchecked.
     */
    private String paybagCode;
    private TextView hintText;
    /**
     * The raw stage counts from the last successful terms response; stagesOptions holds the same
     * counts with "期" appended.
     */
    protected List<Integer> loanTerms;
    /**
     * A single listener instance is passed to every CartDialog that the iv_cart tap creates.
     */
    private final CartDialog.OnCartEmptyListener cartDialogListener = new CartDialog.OnCartEmptyListener() {
        // After the cart closes, the badge and last-item row are redrawn, and the reference is
        // dropped so the next tap builds a new dialog. Goods deleted in the cart change the ratio,
        // which is taken again from the goods left, as after iv_delete.
        @Override
        public void onEmpty() {
            // The check compares the number of distinct goods, not the number of units, so a cart
            // that only changed quantities keeps the same ratio. When the list is empty,
            // calculateDownPaymentRatio has already set placeholders and cleared the options, so
            // initPercentOptions is skipped.
            if (selectedGoods.size() != cartGoodsCount) {
                downPaymentRatio = calculateDownPaymentRatio(selectedGoods);
                if (selectedGoods.size() != 0) {
                    initPercentOptions();
                }
            }
            refreshCartView();
            cartDialog = null;
        }
    };
    /**
     * Stays null until a city is matched. loadTerms sends it, and the price watcher and stage
     * picker require it before they enable the next button.
     */
    protected String cityCode;
    /**
     * Holds distinct goods, each with its num count. Matching goods are merged in addGoodToCart
     * through equals, and the last element supplies the "last product" row and is the one
     * iv_delete removes.
     */
    public List<GoodInfo.DataBean> selectedGoods;
    private CityNotFoundDialog cityDialog;
    private TextView remainTimeText;
    /**
     * Read from the intent in initViews and sent with the goods lookup, with the terms request and
     * in the Dajiadian calculation request.
     */
    private String financeCode = "";
    private View statusBarView;
    private ImageView termsIcon;
    /**
     * Mode flag read from the intent. It chooses the limit set, the goods endpoint, the terms
     * group code, the calculate URL and what follows a successful calculation.
     */
    public boolean isFromDajiadian;
    private RelativeLayout bannerLayout;

    /**
     * Sets the layout and title, starts the analytics page, and records startTime, which the next
     * button later uses to report how long the user stayed.
     */
    @Override
    public void initData() {
        setContentView(R.layout.activity_installment_appliances);
        setupTitleBar("商品分期选购", true);
        TCAgent.onPageStart(this, "商品分期选购");
        startTime = System.currentTimeMillis();
    }

    /**
     * Must run before onResume, because refreshCartView reads selectedGoods, and before any price
     * is typed, because the watcher parses the limits set here.
     */
    @Override
    public void initViews() {


        financeCode = getIntent().getStringExtra("financeCode");
        isFromDajiadian = getIntent().getBooleanExtra("isFromDajiadian", false);

        // In Dajiadian mode the same two-line notice shown by a tap on the hint is displayed right
        // away through showLoadingDialog.
        if (isFromDajiadian) {
            showLoadingDialog("(1)目前暂不支持手机、相机等通讯数码类，钟表类,书籍类商品\n" +
                    "(2)仅支持本人名下有住房贷款的客户申请。");
        }

        Log.e("InstallForAppliancesAct", "financeCode-----------" + financeCode);
        selectedGoods = new ArrayList<>();
        //注册事件订阅
        EventBus.getDefault().register(InstallForAppliancesActivity.this);
        selectedSkus = new ArrayList<>();

        initAmountLimits();

        // The pay-bag and insurance requests start here, and their callbacks fill views that
        // initListeners looks up.
        loadPayBag();

        loadInsurance();

        registerFinishReceiver();
    }

    /**
     * Shows the whole days and leftover hours from now until a fixed finish date. It only does so
     * while the text is visible, and if the parse fails, finishDate stays null and the text is
     * left as it was.
     */
    private void showRemainTime() {
        //设置活动剩余时间
        if (remainTimeText.getVisibility() == View.VISIBLE) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date finishDate = null;
            try {
                finishDate = simpleDateFormat.parse("2016-11-14");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (finishDate != null) {
                long remainTime = finishDate.getTime() - date.getTime();//得到相差的毫秒数

                // The millisecond gap is cut down to whole hours and then split. For example, 50
                // hours gives day 2 and remainHour 2.
                long hour = remainTime / 1000 / 60 / 60;//时
                long day = hour / 24;//天
                long remainHour = hour % 24;

                // A leftover of zero hours is shown as 1, so 48 hours reads "仅剩2天1小时".
                if (remainHour == 0) {
                    remainHour = 1L;
                }


                String remainTimeStr = String.format("仅剩%d天%d小时", day, remainHour);

                // The spans enlarge the digits to 15dp and make them bold italic, using the
                // positions of the markers "剩", "天" and "小". In "仅剩2天5小时", the span from index 2
                // to 3 covers the "2".
                SpannableString sp = new SpannableString(remainTimeStr);
                sp.setSpan(new AbsoluteSizeSpan(15, true), remainTimeStr.indexOf("剩") + 1, remainTimeStr.indexOf("天"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(15, true), remainTimeStr.indexOf("天") + 1, remainTimeStr.indexOf("小"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                sp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), remainTimeStr.indexOf("剩") + 1, remainTimeStr.indexOf("天"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), remainTimeStr.indexOf("天") + 1, remainTimeStr.indexOf("小"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                remainTimeText.setText(sp);
                remainTimeText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * A null flag fails both equals checks on the string literals and falls through to the
     * hide-everything case.
     */
    private void setBannerVisibility(String activePageFlag) {
        //三种情况
        //0  展示banner但不展示剩余时间
        //1  展示banner和剩余时间
        //其他  不展示banner和剩余时间

        if ("0".equals(activePageFlag)) {
            remainTimeText.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
            termsIcon.setVisibility(View.VISIBLE);
        } else if ("1".equals(activePageFlag)) {
            bannerLayout.setVisibility(View.VISIBLE);
            termsIcon.setVisibility(View.VISIBLE);
            remainTimeText.setVisibility(View.VISIBLE);

        } else {
            remainTimeText.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
            termsIcon.setVisibility(View.GONE);
        }

        //设置活动剩余时间
        if (remainTimeText.getVisibility() == View.VISIBLE) {
            showRemainTime();
        }

    }

    /**
     * Any broadcast with the action "finishFlag" closes this activity through finishReceiver, and
     * onDestroy unregisters the receiver.
     */
    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finishFlag");//只有持有相同的action的接受者才能接收此广播
        registerReceiver(finishReceiver, intentFilter);
    }

    private void initAmountLimits() {//设置限制金额

        CommonConfigInfo.DataBean dataBean = AppPreferences.getInstance().getCommonConfig();
        // When no common config is stored, the fixed defaults below are used for each mode.
        if (dataBean != null) {

            // Dajiadian mode reads the jdg_ fields of the config, and the normal mode reads the
            // unprefixed ones.
            if (isFromDajiadian) {
                //(家电) 区分普通商品和家电套购金额,当前为家电套购的金额
                loanAmountMin = dataBean.commons.jdg_loan_amount_min;//贷款最低金额
                loanAmountMax = dataBean.commons.jdg_loan_amount_max;//贷款最大金额

                goodsAmountMin = dataBean.commons.jdg_goods_amount_min;//商品最低金额
                goodsAmountMax = dataBean.commons.jdg_goods_amount_max;//商品最大金额
                goodsNumberMin = dataBean.commons.jdg_goods_number_min;
                goodsNumberMax = dataBean.commons.jdg_goods_number_max;
            } else {
                loanAmountMin = dataBean.commons.loan_amount_min;//贷款最低金额
                loanAmountMax = dataBean.commons.loan_amount_max;//贷款最大金额

                goodsAmountMin = dataBean.commons.goods_amount_min;//商品最低金额
                goodsAmountMax = dataBean.commons.goods_amount_max;//商品最大金额
                goodsNumberMin = dataBean.commons.goods_number_min;
                goodsNumberMax = dataBean.commons.goods_number_max;
            }


        } else {

            if (isFromDajiadian) {
                loanAmountMin = "5000";
                loanAmountMax = "50000";
                goodsAmountMin = "10000";
                goodsAmountMax = "100000";
                goodsNumberMin = "1";
                goodsNumberMax = "20";
            } else {
                loanAmountMin = "500";
                loanAmountMax = "20000";
                goodsAmountMin = "500";
                goodsAmountMax = "100000";
                goodsNumberMin = "1";
                goodsNumberMax = "5";
            }
        }
    }

    /**
     * 接收选中的城市
     */
    public void onEvent(HaveCityModel.City city) {

        // The flag is set before anything else, so a location failure that arrives later won't
        // open the city-not-found dialog over the city that was chosen.
        isCurrentCityForServer = true;
        cityName = city.getCityName();


        LogUtils.logWithLevel("IReceiveCity", Log.ERROR, cityName);

        cityText.setText(city.getCityName());
        // The event carries the code directly, so no lookup by name is needed here, unlike
        // locateCity.
        cityCode = city.getCityCode();

        // A new city may offer different stages, so the terms are reloaded for the current mode.
        if (isFromDajiadian) {
            loadTerms("HEAS");
        } else {
            loadTerms("MYFEN");
        }

        updateNextButton();

    }

    /**
     * Enables only when a price is entered and the percent, down payment and stages texts are all
     * non-blank. The placeholders "——" and "——元" count as filled.
     */
    private void updateNextButton() {
        String percent = percentText.getText().toString().trim();
        String downPayment = downPaymentAmountText.getText().toString().trim();
        String stages = stagesText.getText().toString().trim();
        // cityCode is not checked here, while the price watcher and the stage picker also require
        // it before enabling.
        if (goodsTotalAmount != 0 && !TextUtils.isEmpty(percent) && !TextUtils.isEmpty(downPayment) && !TextUtils.isEmpty(stages)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

    }

    /**
     * Looks up every view and applies the banner flag. initEvents and the network callbacks use
     * these references, so this method has to run before them.
     */
    @Override
    public void initListeners() {

        hintText = (TextView) findViewById(R.id.hint);

        cityText = (TextView) findViewById(R.id.tv_city);

        remainTimeText = (TextView) findViewById(R.id.tv_remain_time);

        citySelectIcon = (ImageView) findViewById(R.id.iv_city_select);
        nextButton = (TextView) findViewById(R.id.tv_do);
        addButton = (TextView) findViewById(R.id.tv_add);
        productIdEdit = (EditText) findViewById(R.id.et_productId);
        totalPriceEdit = (EditText) findViewById(R.id.et_total_price);
        stagesText = (TextView) findViewById(R.id.tv_stages);
        stagesLayout = (RelativeLayout) findViewById(R.id.rl_stages);
        percentText = (TextView) findViewById(R.id.tv_percent);
        percentLayout = (RelativeLayout) findViewById(R.id.rl_percent);
        downPaymentAmountText = (TextView) findViewById(R.id.tv_first_amount);
        activityIdEdit = (EditText) findViewById(R.id.et_activityId);
        paybagText = (TextView) findViewById(R.id.tv_paybag);
        paybagCheckBox = (CheckBox) findViewById(R.id.checkbox);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        paybagLayout = (RelativeLayout) findViewById(R.id.rl_paybag);

        failedLayout = (LinearLayout) findViewById(R.id.ll_failed);
        normalLayout = (LinearLayout) findViewById(R.id.ll_normal);
        lastProductLayout = (LinearLayout) findViewById(R.id.ll_lastProduct);
        rootLayout = (RelativeLayout) findViewById(R.id.ll_parent);

        hkbTipIcon = (ImageView) findViewById(R.id.tip_hkb);
        downPaymentRatioTip = (TextView) findViewById(R.id.tip_sfbl);
        downPaymentAmountTip = (TextView) findViewById(R.id.tip_sfje);
        productNumText = (TextView) findViewById(R.id.tv_productNum);
        goodNameText = (TextView) findViewById(R.id.tv_goodname);
        goodDescText = (TextView) findViewById(R.id.tv_gooddes);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        lastProductIcon = (ImageView) findViewById(R.id.iv_lastProduct);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        insuranceLayout = (RelativeLayout) findViewById(R.id.rl_insurance);
        insuranceCheckBox = (CheckBox) findViewById(R.id.checkbox_insurance);
        insuranceTipIcon = (ImageView) findViewById(R.id.tip_baoxian);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        termsIcon = (ImageView) findViewById(R.id.iv_terms);
        bannerLayout = (RelativeLayout) findViewById(R.id.rl_banner1111);
        statusBarView = findViewById(R.id.transparent_status);//状态栏高度的框

        // Below API 21 the status-bar placeholder is hidden and takes no space.
        if (Build.VERSION.SDK_INT < 21) {
            statusBarView.setVisibility(View.GONE);//安卓版本小于5,没必要占位
        }

        // The "activeFlag" extra chooses among the three banner states described in
        // setBannerVisibility.
        setBannerVisibility(getIntent().getStringExtra("activeFlag"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge and the last-product row on each return to the screen, so they stay
        // in step with selectedGoods.
        refreshCartView();
        showRemainTime();

        // A location is only requested while no city is known. A located city, an onEvent city or
        // a picker result replaces "未知", so later resumes skip the request.
        if ("未知".equals(cityName)) {

            LocationHelper.requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocated(AMapLocation aMapLocation) {
                    // An error code of 0 means the location succeeded. The city name is then
                    // mapped to a code by locateCity, which also loads the terms.
                    if (aMapLocation.getErrorCode() == 0) {
                        //成功
                        cityName = aMapLocation.getCity();
                        cityText.setText(cityName);//初始化城市

                        LogUtils.logWithLevel("InstalllmentLocation88888", Log.ERROR, cityName);

                        locateCity();

                    } else {
                        //否则失败
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());

                        // On failure the not-found dialog appears only if no city came through
                        // onEvent. The dialog is built once and reused until onStop drops it.
                        if (!isCurrentCityForServer) {
                            if (cityDialog == null) {
                                cityDialog = new CityNotFoundDialog(InstallForAppliancesActivity.this);
                            }
                            // Writes "未知" into the city text, and that text is what makes
                            // onTouchEvent and dispatchTouchEvent open the dialog on taps.
                            cityText.setText(cityName);
                            cityDialog.show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Registers this activity as the click listener for the listed views, and onClickEvent handles
     * them by id. It also wires the insurance toggle, the focus rules and the price watcher.
     */
    @Override
    public void initEvents() {

        if (isFromDajiadian) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }

        cityText.setOnClickListener(this);
        citySelectIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        hkbTipIcon.setOnClickListener(this);
        downPaymentRatioTip.setOnClickListener(this);
        downPaymentAmountTip.setOnClickListener(this);
        stagesLayout.setOnClickListener(this);
        percentLayout.setOnClickListener(this);
        paybagCheckBox.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        insuranceTipIcon.setOnClickListener(this);
        hintText.setOnClickListener(this);


        setAgreementSpans();
        // The agreement links are shown only while insurance is checked. This listener also fires
        // when loadInsurance sets the box from its response.
        insuranceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreementText.setVisibility(View.VISIBLE);
                } else {
                    agreementText.setVisibility(View.GONE);
                }
            }
        });

        // Leaving the activity-id field reloads the terms for the current mode.
        activityIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (isFromDajiadian) {
                        loadTerms("HEAS");
                    } else {
                        loadTerms("MYFEN");
                    }
                }
            }
        });

        // When the field loses focus, a price below goodsAmountMin is cleared after a toast. With
        // a minimum of 500, typing 300 empties the field, and the watcher then resets
        // goodsTotalAmount to 0.
        totalPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                } else {
                    String goodsPrice = totalPriceEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(goodsPrice) && Double.parseDouble(goodsPrice) < Double.valueOf(goodsAmountMin)) {
                        ToastUtils.showMessage(String.format("购买满%s元才可享受该款分期产品哦", goodsAmountMin));
                        totalPriceEdit.setText("");
                    }

                }
            }
        });


        addTextWatcher(totalPriceEdit, new TextEditListener() {
            @Override
            public void onTextEdited(String input, EditText view) {

                //保留2位小数，只能输入两位
                if (input.contains(".") && input.length() - 1 - input.indexOf(".") > 2) {
                    input = input.subSequence(0, input.indexOf(".") + 3).toString();
                    view.setText(input);
                    // 这里重新赋值一下，同时也防止光标偏移
                    view.setSelection(input.length());
                }
                //第一个不能为.
                if (input.trim().equals(".")) {

                    input = "0" + input;
                    view.setText(input);
                    view.setSelection(2);
                }

                //0打头，只能0.
                if (input.startsWith("0")
                        && input.trim().length() > 1) {
                    // 如果第一个是0 第二个不是点 大于1位是 过滤
                    if (!input.substring(1, 2).equals(".")) {
                        view.setText(input.subSequence(0, 1));
                        view.setSelection(1);
                    } else {

                        selectedStages = stagesText.getText().toString().trim();
                        if (input.length() > 0) {
                            goodsTotalAmount = Double.parseDouble(input);
                            // A price above goodsAmountMax drops its last typed character. With a
                            // maximum of 100000, "100001" becomes "10000".
                            if (goodsTotalAmount > Double.valueOf(goodsAmountMax)) {
                                ToastUtils.showMessage(String.format("商品总价不能超过%s元哦", goodsAmountMax));
                                totalPriceEdit.setText(input.substring(0, input.length() - 1));
                                view.setSelection(input.substring(0, input.length() - 1).length());

                            } else {
                                if (TextUtils.isEmpty(selectedStages) || TextUtils.isEmpty(cityCode)) {
                                    nextButton.setEnabled(false);
                                } else {
                                    nextButton.setEnabled(true);
                                }
                            }
                        } else {
                            nextButton.setEnabled(false);
                        }

                        // The down payment is only refreshed for a non-zero price. For example,
                        // 820 at 30% shows "246元".
                        if (goodsTotalAmount != 0) {
                            downPaymentAmountText.setText(downPaymentOf(goodsTotalAmount, downPaymentRatio) + "" + "元");
                            downPaymentValue = goodsTotalAmount * 0.01 * downPaymentRatio;
                        }

                        // updateNextButton runs last, so its rule decides the final enabled state
                        // after the choice made just above.
                        updateNextButton();


                    }
                } else {//其他的开头

                    // Covers every other input, including the empty string, which resets
                    // goodsTotalAmount to 0.
                    selectedStages = stagesText.getText().toString().trim();
                    if (input.length() > 0) {
                        goodsTotalAmount = Double.parseDouble(input);
                        if (goodsTotalAmount > Double.valueOf(goodsAmountMax)) {
                            ToastUtils.showMessage(String.format("商品总价不能超过%s元哦", goodsAmountMax));
                            totalPriceEdit.setText(input.substring(0, input.length() - 1));
                            view.setSelection(input.substring(0, input.length() - 1).length());

                        } else {
                            if (TextUtils.isEmpty(selectedStages) || TextUtils.isEmpty(cityCode)) {
                                nextButton.setEnabled(false);
                            } else {
                                nextButton.setEnabled(true);
                            }
                        }
                    } else {
                        goodsTotalAmount = 0;
                        nextButton.setEnabled(false);
                    }

                    if (goodsTotalAmount != 0) {
                        downPaymentAmountText.setText(downPaymentOf(goodsTotalAmount, downPaymentRatio) + "" + "元");
                        downPaymentValue = goodsTotalAmount * 0.01 * downPaymentRatio;
                    }

                    updateNextButton();

                }


            }
        });

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_city_select:
                openCityPicker();
                break;
            case R.id.tv_city:
                openCityPicker();
                break;
            case R.id.tv_add://检测商品编号是否为空，已选数量是否达到上限
                String sku = productIdEdit.getText().toString().trim();

                if (TextUtils.isEmpty(sku)) {
                    ToastUtils.showMessage("商品编号不能为空");

                } else {

                    // Units are summed across all goods. Adding is blocked only when the total
                    // equals goodsNumberMax, for example a maximum of 5 with 5 units already
                    // chosen.
                    int count = 0;
                    for (GoodInfo.DataBean goodInfo : selectedGoods) {
                        count += goodInfo.num;
                    }

                    if (count == Integer.parseInt(goodsNumberMax)) {
                        ToastUtils.showMessage(String.format("商品数量不能超过%s件哦", goodsNumberMax));
                    } else {
                        // The two modes look the SKU up at different goods endpoints.
                        if (isFromDajiadian) {
                            addGood(sku, "/goods");
                        } else {
                            addGood(sku, "/rest/good");
                        }
                    }
                }
                break;

            case R.id.iv_delete:
                if (selectedGoods.size() != 0) {

                    // Removes the last distinct good completely, whatever its num is. Only one
                    // matching SKU string is removed from selectedSkus, because
                    // List.remove(Object) drops the first equal element.
                    selectedSkus.remove(selectedGoods.get(selectedGoods.size() - 1).sku);
                    selectedGoods.remove(selectedGoods.size() - 1);

                    // The ratio is taken again from the goods that are left, because the removed
                    // good may have had the highest ratio.
                    downPaymentRatio = calculateDownPaymentRatio(selectedGoods);

                    // When goods remain, the options are rebuilt and the row shows the new last
                    // good. When the basket is empty, the badge and row are hidden directly.
                    if (selectedGoods.size() != 0) {
                        initPercentOptions();
                        refreshCartView();
                    } else {
                        productNumText.setVisibility(View.GONE);
                        productNumText.setText("0");
                        lastProductLayout.setVisibility(View.GONE);
                    }

                }

                break;
            case R.id.iv_cart:
                //购物车的显示
                if (selectedGoods.size() != 0) {
                    cartGoodsCount = selectedGoods.size();
                    cartDialog = new CartDialog(this, cartDialogListener);
                    cartDialog.show();
                }
                break;
            // Retries the terms load after a failed response has shown the failed layout.
            case R.id.btn_refresh:
                if (isFromDajiadian) {
                    loadTerms("HEAS");
                } else {
                    loadTerms("MYFEN");
                }
                break;
            // The click has already toggled the box. When the user unchecks it, a confirm dialog
            // opens: onConfirm checks the box again and onCancel leaves it unchecked. Nothing
            // happens while messageConfig is null.
            case R.id.checkbox:
                //取消勾选时 温馨提示
                if (messageConfig != null) {

                    if (!paybagCheckBox.isChecked()) {
                        showPromptDialogWithTitle(messageConfig.myf_pay_bag_flexible, messageConfig.myf_pay_bag_flexible_content + " \n" + "您确定不要？", "取消", "确认", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                paybagCheckBox.setChecked(true);
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {
                                paybagCheckBox.setChecked(false);
                            }
                        });
                    }
                }

                break;
            case R.id.tv_do:

                // The stay duration is reported only on the first tap and then marked with
                // hasReported.
                if (!hasReported) {
                    reportPageStayDuration(InstallForAppliancesActivity.this, startTime, "商品分期选购");
                    hasReported = true;
                }
                if (isFromDajiadian) {
                    TCAgent.onEvent(this, "商品分期选购（家电套购）", "点击下一步");
                    submitCalculate("/rest/instalment/calculate/v2");
                } else {
                    TCAgent.onEvent(this, "商品分期选购", "点击下一步");
                    submitCalculate("/rest/instalment/calculate");
                }

                break;
            // A choice such as "35%" becomes ratio 35 after its last character is dropped. The
            // down payment is recomputed even when the price is 0, which gives "0元".
            case R.id.rl_percent:
                if (percentOptions.length > 0) {
                    PickerUtils.showPickerWithCallback(InstallForAppliancesActivity.this, percentOptions, new PickerUtils.PickedCallback() {
                        @Override
                        public void onPicked(String chosenItem) {
                            downPaymentRatio = Integer.parseInt(chosenItem.substring(0, chosenItem.length() - 1));
                            percentText.setText(chosenItem);
                            percentText.setHint("");
                            downPaymentAmountText.setText(downPaymentOf(goodsTotalAmount, downPaymentRatio) + "" + "元");
                            downPaymentValue = goodsTotalAmount * 0.01 * downPaymentRatio;
                        }
                    });
                }
                break;
            case R.id.tip_sfbl:
                if (messageConfig != null) {
                    MessageDialog dialog = new MessageDialog(InstallForAppliancesActivity.this);
                    dialog.setTitle("最低首付比例说明");
                    dialog.setMessage(messageConfig.myf_down_payment_ratio);
                    dialog.show();
                }
                break;
            case R.id.tip_sfje:
                if (messageConfig != null) {
                    MessageDialog dialog = new MessageDialog(InstallForAppliancesActivity.this);
                    dialog.setTitle("首付金额说明");
                    dialog.setMessage(messageConfig.myf_down_payment_info);
                    dialog.show();
                }
                break;
            // With stage options present, a pick sets the text. The next button is then enabled
            // only if the price field and cityCode are both non-empty.
            case R.id.rl_stages:
                if (stagesOptions.length > 0) {
                    PickerUtils.showPickerWithCallback(InstallForAppliancesActivity.this, stagesOptions, new PickerUtils.PickedCallback() {
                        @Override
                        public void onPicked(String chosenItem) {
                            stagesText.setText(chosenItem);
                            stagesText.setHint("");
                            String goodsPrice = totalPriceEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(goodsPrice) && !TextUtils.isEmpty(cityCode)) {
                                nextButton.setEnabled(true);
                            } else {
                                nextButton.setEnabled(false);
                            }
                        }
                    });

                } else {
                    // Without options, the current cityName is looked up in the cached active-city
                    // list. The first match sets cityCode and starts the terms load.
                    HaveCityModel model = GsonUtils.fromJson(dataCenter.getActiveCitys(), HaveCityModel.class);
                    if (model != null && model.getData() != null) {
                        List<HaveCityModel.City> cityList = model.getData().getCityList();
                        for (HaveCityModel.City city : cityList) {
                            if (cityName.equals(city.getCityName())) {
                                cityCode = city.getCityCode();
                                if (isFromDajiadian) {
                                    loadTerms("HEAS");
                                } else {
                                    loadTerms("MYFEN");
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            case R.id.tip_hkb:
                if (messageConfig != null) {
                    MessageDialog dialog = new MessageDialog(InstallForAppliancesActivity.this);
                    dialog.setTitle("灵活还款包有以下服务");
                    dialog.setMessage(messageConfig.myf_pay_bag_flexible_content);
                    dialog.show();
                }
                break;
            case R.id.checkbox_insurance:
                if (insuranceCheckBox.isChecked()) {
                    insuranceCheckBox.setChecked(false);
                } else {
                    insuranceCheckBox.setChecked(true);
                }
                break;
            // Shows fixed text that describes the insurance coverage, and the OK button just
            // closes the dialog.
            case R.id.tip_baoxian:
                showConfirmDialogWithTitle("保障服务包内容", "1、消费分期期间遭受意外伤害事故导致身故的，由保险公司支付剩余全部分期欠款；\n\n2、消费分期期间遭受意外伤害事故导致伤残的，由保险公司按比例偿还剩余部分分期欠款；\n\n3、专属理赔通道及高效理赔时效。", "知道了", new NoticeDialog.OkListener() {
                    @Override
                    public void onOk() {

                    }
                });

                break;
            // Shows the same notice that Dajiadian mode displays at startup.
            case R.id.hint:
                showLoadingDialog("(1)目前暂不支持手机、相机等通讯数码类，钟表类,书籍类商品\n" +
                        "(2)仅支持本人名下有住房贷款的客户申请。");
                break;
            default:
                break;
        }
    }

    private void submitCalculate(String calculateUrl) {
        // A price below the minimum is rejected and the field is cleared. With a minimum of 500, a
        // price of 300 shows the range message.
        if (goodsTotalAmount < Double.valueOf(goodsAmountMin)) {
            ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", goodsAmountMin, goodsAmountMax));
            totalPriceEdit.setText("");
            nextButton.setEnabled(false);
        } else {
            // The loan amount is the price text minus the down-payment text without its trailing
            // "元". For example, "820" and "246元" give "574".
            String loanAmountStr = BigDecimalUtils.subtractString(totalPriceEdit.getText().toString(), downPaymentAmountText.getText().toString().substring(0, downPaymentAmountText.getText().toString().length() - 1));
            // A loan outside the loan limits shows a toast and keeps the next button enabled, so
            // the user can change the price or ratio and try again.
            if (Double.valueOf(loanAmountStr) > Double.valueOf(loanAmountMax) || Double.valueOf(loanAmountStr) < Double.valueOf(loanAmountMin)) {

                ToastUtils.showMessage("本产品支持的分期金额在" + loanAmountMin + "元至" + loanAmountMax + "元之间，请调整商品总价和首付比例");
                nextButton.setEnabled(true);

            } else {

                if (!paybagCheckBox.isChecked()) {
                    paybagCode = "";
                }

                // Each good is sent with its SKU, its unit count and its own ratio as a string.
                final List<GoodCountBean> goods = new ArrayList<>();
                for (GoodInfo.DataBean data : selectedGoods) {
                    goods.add(new GoodCountBean(data.sku, data.num, data.downPaymentRatio + ""));
                }

                if (isFromDajiadian) {
                    CalculateRequestInfoForDajiadian request = new CalculateRequestInfoForDajiadian();
                    request.cityCode = cityCode;
                    request.downPaymentRatio = downPaymentRatio;
                    request.downPaymentAmount = downPaymentAmountText.getText().toString().trim().replace("元", "");
                    request.goods = goods;
                    request.eventCode = activityIdEdit.getText().toString().trim();
                    // The stages text "12期" is sent as "12", and the down payment "246元" is sent
                    // as "246".
                    request.loanTerm = stagesText.getText().toString().trim().replace("期", "");
                    request.goodsAmount = goodsTotalAmount + "";
                    request.flexiblePayBag = paybagCheckBox.isChecked() ? "Y" : "N";
                    request.personalInsurance = insuranceCheckBox.isChecked() ? "Y" : "N";
                    request.financeCode = financeCode;
                    // Dajiadian requests carry goods with counts, financeCode and the fixed group
                    // code "HEAS".
                    request.groupCode = "HEAS";
                    calculateInstallment(goods, request, calculateUrl);
                } else {
                    // selectedSkus is rebuilt with one entry per unit, replacing the entries added
                    // by addGood and iv_delete, and the confirmation later sends the same list.
                    selectedSkus.clear();

                    for (GoodInfo.DataBean data : selectedGoods) {
                        for (int i = 0; i < data.num; i++) {
                            selectedSkus.add(data.sku);
                        }
                    }

                    CalculateRequestInfo request = new CalculateRequestInfo();
                    request.cityCode = cityCode;
                    request.downPaymentRatio = downPaymentRatio;
                    request.downPaymentAmount = downPaymentAmountText.getText().toString().trim().replace("元", "");
                    request.goods = selectedSkus;
                    request.eventCode = activityIdEdit.getText().toString().trim();
                    request.loanTerm = stagesText.getText().toString().trim().replace("期", "");
                    request.goodsAmount = goodsTotalAmount + "";
                    request.flexiblePayBag = paybagCheckBox.isChecked() ? "Y" : "N";
                    request.personalInsurance = insuranceCheckBox.isChecked() ? "Y" : "N";
                    calculateInstallment(selectedSkus, request, calculateUrl);
                }
            }
        }


    }

    /**
     * 添加商品
     */
    private void addGood(String sku, String goodUrl) {
        // The progress dialog and the disabled add button stay until the response or the error
        // arrives, so a second tap can't start another lookup meanwhile.
        showProgressDialog();
        addButton.setEnabled(false);
        OkHttpUtils.get().url(goodUrl).addParams("sku", sku).addParams("financeCode", financeCode).build().execute(new JsonCallback<GoodInfo>(GoodInfo.class) {
            @Override
            public void onResponse(GoodInfo response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                dismissProgressDialog();
                addButton.setEnabled(true);
            }

            private void handleResponse(GoodInfo response, int id) {
                dismissProgressDialog();
                addButton.setEnabled(true);
                if (response != null) {
                    if (response.state == 0) {

                        // The SKU is recorded, and then the good is merged into selectedGoods,
                        // which raises num if an equal good is already there.
                        selectedSkus.add(response.data.sku);
                        addGoodToCart(response.data);

                        //通过已选商品，重新计算首付比例，并设置最新的
                        downPaymentRatio = calculateDownPaymentRatio(selectedGoods);
                        initPercentOptions();

                        //总价不空时，更新首付金额
                        if (goodsTotalAmount != 0) {
                            downPaymentAmountText.setText(downPaymentOf(goodsTotalAmount, downPaymentRatio) + "" + "元");
                        }

                        // The SKU field is cleared only after a successful add, so a failed SKU
                        // stays there to be edited.
                        productIdEdit.setText("");

                    } else if (!TextUtils.isEmpty(response.showMessage)) {
                        // A state of -2 shows no toast, even when a message is present.
                        if (-2 != response.state) {
                            ToastUtils.showMessage(response.showMessage);
                        }
                    }
                }
            }
        });
    }


    /**
     * 首付金额：总价×比例÷100，舍去到整元。按十进制计算，820元30%得246元，不受浮点误差影响
     */
    private int downPaymentOf(double total, int ratio) {
        // Dividing by 100 always gives a terminating decimal, so no rounding mode is needed, and
        // intValue then drops the fraction. For example, 999.99 at 33% gives 329.9967, which
        // becomes 329.
        return new BigDecimal(Double.toString(total)).multiply(new BigDecimal(ratio)).divide(new BigDecimal(100)).intValue();
    }

    /**
     * 根据当前首付比例生成可选的首付比例列表
     */
    protected void initPercentOptions() {

        List<String> percentList = new ArrayList<>();
        // The current ratio comes first, then each multiple of ten above it, and the list always
        // stops at 90%. Example: ratio 35 gives 35%, 40% … 90% (seven items), and ratio 0 gives 0%
        // … 90%. A ratio of 100 gives an empty array, so the ratio picker won't open.
        if (downPaymentRatio % 10 != 0) {
            percentList.add(downPaymentRatio + "%");
        }
        // (ratio + 9) / 10 rounds the start up to the next multiple of ten. Ratio 30 gives index
        // 3, which starts at 30%; that is why the check above skips adding 30% a second time.
        for (int i = (downPaymentRatio + 9) / 10; i < 10; i++) {
            percentList.add((i * 10) + "%");
        }

        percentOptions = percentList.toArray(new String[percentList.size()]);
    }


    /**
     * 计算首付比例（取已选商品中的最大值），并填充
     *
     * @param selectedGoods
     * @return
     */
    protected int calculateDownPaymentRatio(List<GoodInfo.DataBean> selectedGoods) {
        // Besides returning the ratio, this method writes percentText and the down-payment text,
        // and when the list is empty it also clears percentOptions.
        com.lidroid.xutils.util.LogUtils.d("---------->" + selectedGoods.toString());

        int percent = 0;

        if (selectedGoods.size() != 0) {
            // Starts from the first good and keeps the largest value. Ratios 20, 35 and 30 give
            // 35.
            percent = selectedGoods.get(0).downPaymentRatio;
            for (GoodInfo.DataBean goodInfo : selectedGoods) {
                percent = goodInfo.downPaymentRatio > percent ? goodInfo.downPaymentRatio : percent;
            }


            percentText.setText(percent + "%");
            LogUtils.logWithLevel("totalamount", Log.ERROR, goodsTotalAmount + "");
            // While no price has been entered, the old down-payment text is left in place.
            if (goodsTotalAmount != 0) {
                downPaymentAmountText.setText(downPaymentOf(goodsTotalAmount, percent) + "" + "元");
            }
        } else {
            // These placeholders are non-empty, so updateNextButton still counts them as filled.
            percentText.setText("——");
            downPaymentAmountText.setText("——元");
            percentOptions = new String[0];
        }
        return percent;
    }


    protected void addGoodToCart(GoodInfo.DataBean data) {

        // Every entry equal to the new data has its num raised. An existing good keeps its
        // position, so the last row still shows the last distinct good that was added.
        for (GoodInfo.DataBean info : selectedGoods) {
            if (data.equals(info)) {
                info.num++;
            }
        }

        // contains also uses equals, so only a good not seen before is appended with num 1.
        if (!selectedGoods.contains(data)) {
            data.num = 1;
            selectedGoods.add(data);
        }

        if (selectedGoods.size() != 0) {
            playAddAnimation();
        }
    }

    private void playAddAnimation() {

        //一开始动画的左上角坐标
        final int[] addLocation = new int[2];
        // Both positions are in screen coordinates, and the start and end points of the flight are
        // built from them.
        lastProductIcon.getLocationOnScreen(addLocation);


        final int[] cartLocation = new int[2];
        cartIcon.getLocationOnScreen(cartLocation);
        // 创建一个新的imageview在最前面
        if (flyingIcon == null) {
            flyingIcon = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(addLocation[0], addLocation[1], 0, 0);
            flyingIcon.setLayoutParams(params);
            flyingIcon.setBackgroundResource(R.drawable.icon_new_add);
            rootLayout.addView(flyingIcon);
        }
        // The icon grows from nothing to full size in 700ms and then shrinks back over 300ms,
        // alongside the one-second flight.
        flyingIcon.setScaleX(0);
        flyingIcon.setScaleY(0);
        flyingIcon.animate().scaleX(1).scaleY(1).setDuration(700).withEndAction(new Runnable() {
            @Override
            public void run() {
                flyingIcon.animate().scaleX(0).scaleY(0).setDuration(300).start();
            }
        }).start();

        // 物品飞向购物车的动画
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(),
                new PointF(addLocation[0], addLocation[1] - cartLocation[1]),//开始位置
                new PointF(cartLocation[0], 0));//结束位置
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());//加速器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF animPoint = (PointF) animation.getAnimatedValue();
                //更改imageview的位置到动画的坐标点
                flyingIcon.setX(animPoint.x);
                flyingIcon.setY(animPoint.y);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The badge and row are refreshed only when the flight ends, so the new count
                // appears once the icon reaches the cart.
                refreshCartView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    private void refreshCartView() {
        if (selectedGoods.size() != 0) {
            // When the basket has goods, the row is given wrap-content height. The empty case
            // below gives it zero height, which collapses it without changing its visibility.
            lastProductLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GoodInfo.DataBean goodInfo = selectedGoods.get(selectedGoods.size() - 1);
            goodNameText.setText(goodInfo.goodName);
            goodDescText.setText(goodInfo.goodDescription);

            int count = 0;
            // The badge shows the total number of units, not the number of distinct goods. For
            // example, A x2 and B x1 shows 3.
            for (GoodInfo.DataBean data : selectedGoods) {
                count += data.num;
            }
            productNumText.setText(count + "");
            productNumText.setVisibility(View.VISIBLE);
        } else {
            lastProductLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            productNumText.setText("0");
            productNumText.setVisibility(View.GONE);
        }
    }

    public void loadTerms(String groupCode) {
        // The refresh button stays disabled until the response or the error arrives.
        refreshButton.setEnabled(false);
        showProgressDialog();
        final String eventCode = activityIdEdit.getText().toString().trim();
        OkHttpUtils.get().url("/finance/terms")
                .addParams("cityCode", cityCode)
                .addParams("groupCode", groupCode)
                .addParams("financeCode", financeCode)
                .build().execute(new JsonCallback<StageAndMoneyBean>(StageAndMoneyBean.class) {
            @Override
            public void onResponse(StageAndMoneyBean response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                dismissProgressDialog();
                refreshButton.setEnabled(true);
            }

            private void handleResponse(StageAndMoneyBean response, int id) {
                refreshButton.setEnabled(true);
                dismissProgressDialog();
                if (response != null) {
                    if (response.getState() == 0) {
                        if (response.getData() != null) {

                            List<String> stagesList = new ArrayList<>();
                            // Each count becomes a picker label, so 6 and 12 give "6期" and "12期".
                            // The normal layout then replaces the failed one.
                            loanTerms = response.getData().getLoanTerms();
                            for (Integer item : loanTerms) {
                                stagesList.add(item + "期");
                            }

                            stagesOptions = stagesList.toArray(new String[stagesList.size()]);
                            normalLayout.setVisibility(View.VISIBLE);
                            failedLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-zero state hides the form and shows the failed layout with its
                        // refresh button. A network error only re-enables the button and leaves
                        // both layouts as they were.
                        if (!TextUtils.isEmpty(response.getShowMessage())) {
                            ToastUtils.showMessage(response.getShowMessage());
                        }
                        normalLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 获取灵活还款包数据
     */
    private void loadPayBag() {
        showProgressDialog();
        OkHttpUtils.get().url("/pay_bag/flexible").build().execute(new JsonCallback<PayBagInfo>(PayBagInfo.class) {
            @Override
            public void onResponse(PayBagInfo response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                dismissProgressDialog();
            }

            private void handleResponse(PayBagInfo response, int id) {
                dismissProgressDialog();
                if (response != null) {
                    if (response.state == 0) {
                        // A bag code of "Y" pre-checks the box. The layout is shown only for state
                        // 0 and hidden otherwise.
                        if ("Y".equals(response.data.bagCode)) {
                            paybagCheckBox.setChecked(true);
                        } else {
                            paybagCheckBox.setChecked(false);
                        }
                        paybagText.setText(response.data.bagAmountDesc);
                        paybagCheckBox.setText(response.data.bagName);
                        paybagCode = response.data.bagCode;
                        paybagLayout.setVisibility(View.VISIBLE);
                    } else {
                        paybagLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(response.showMessage)) {
                            ToastUtils.showMessage(response.showMessage);
                        }
                    }
                }
            }
        });
    }

    private void loadInsurance() {
        OkHttpUtils.get().url("/personal/insurance").build().execute(new JsonCallback<InsuranceInfo>(InsuranceInfo.class) {
            @Override
            public void onResponse(InsuranceInfo response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                dismissProgressDialog();
            }

            private void handleResponse(InsuranceInfo response, int id) {
                dismissProgressDialog();
                if (response != null) {
                    if (response.state == 0) {
                        // An insurance code of "Y" pre-checks the box, and this also fires the
                        // change listener that shows the agreement text.
                        if ("Y".equals(response.data.insuranceCode)) {
                            insuranceCheckBox.setChecked(true);
                        } else {
                            insuranceCheckBox.setChecked(false);
                        }
                        insuranceLayout.setVisibility(View.VISIBLE);
                    } else {
                        insuranceLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(response.showMessage)) {
                            ToastUtils.showMessage(response.showMessage);
                        }
                    }
                }
            }
        });
    }

    private void locateCity() {

        // A missing or unparsable city list turns into an empty loop. The name is compared against
        // every entry, and each match sets cityCode and loads the terms.
        HaveCityModel model = GsonUtils.fromJson(dataCenter.getActiveCitys(), HaveCityModel.class);
        for (HaveCityModel.City city : model != null && model.getData() != null ? model.getData().getCityList() : new ArrayList<HaveCityModel.City>()) {

            if (cityName.equals(city.getCityName())) {
                cityCode = city.getCityCode();
                if (isFromDajiadian) {
                    loadTerms("HEAS");
                } else {
                    loadTerms("MYFEN");
                }
                updateNextButton();
            }
        }

        // If no entry matched and no earlier code exists, the not-found dialog is shown.
        if (TextUtils.isEmpty(cityCode)) {
            Log.e("AmapError", "*************************isCurrentCityForServer" + cityName);
            if (cityDialog == null) {
                cityDialog = new CityNotFoundDialog(InstallForAppliancesActivity.this);
            }
            cityDialog.show();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "商品分期选购");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dialog that is showing is dismissed and dropped, so the next one is built new from
        // this activity.
        if (cityDialog != null && cityDialog.isShowing()) {
            cityDialog.dismiss();
            cityDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in initViews are undone here.
        EventBus.getDefault().unregister(this);//用完后解绑
        unregisterReceiver(finishReceiver);
    }

    /**
     * Only receives touches that no child view took. A down while the city text reads "未知" opens
     * the not-found dialog and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                String cityInView = cityText.getText().toString().trim();
                if ("未知".equals(cityInView)) {
                    Log.e("AmapError", "*************************onTouchEvent" + cityName);
                    if (cityDialog == null) {
                        cityDialog = new CityNotFoundDialog(InstallForAppliancesActivity.this);
                    }
                    cityDialog.show();
                    handled = true;
                } else {
                    handled = super.onTouchEvent(event);
                }
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getRawX();
        float y = event.getRawY();


        // && binds tighter than ||, so touches pass through unchanged when y is under 80dp, or
        // when y is under 130dp and x is under 100dp, with both bounds as converted by
        // DensityUtils.dpToPx.
        if (y < DensityUtils.dpToPx(this, 80) || y < DensityUtils.dpToPx(this, 130) && x < DensityUtils.dpToPx(this, 100)) {
            handled = super.dispatchTouchEvent(event);
        } else {
            // Anywhere else, a down while the city is "未知" opens the dialog and returns before any
            // child view sees the touch, which blocks the form until a city is set.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    String cityInView = cityText.getText().toString().trim();
                    if ("未知".equals(cityInView)) {
                        if (cityDialog == null) {
                            cityDialog = new CityNotFoundDialog(InstallForAppliancesActivity.this);
                        }
                        cityDialog.show();
                        handled = true;
                    } else {
                        handled = super.dispatchTouchEvent(event);
                    }
                    break;
                default:
                    handled = super.dispatchTouchEvent(event);
                    break;
            }
        }
        return handled;
    }

    /**
     * The request object is sent as JSON with Gson. The goods list is used only in the Dajiadian
     * result, while the other mode reads selectedSkus. The next button is disabled while the
     * request runs.
     */
    public void calculateInstallment(final List goods, Object request, String url) {

        showProgressDialog();
        nextButton.setEnabled(false);
        OkHttpUtils.post().mediaType("application/json").jsonStr(GsonUtils.toJson(request)).url(url).build().execute(new JsonCallback<InstallmentInfo>(InstallmentInfo.class) {
            @Override
            public void onResponse(InstallmentInfo response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                dismissProgressDialog();
                nextButton.setEnabled(true);
                if (isFromDajiadian) {
                    TCAgent.onEvent(InstallForAppliancesActivity.this, "商品分期（家电套购）", "计算失败");
                } else {
                    TCAgent.onEvent(InstallForAppliancesActivity.this, "商品分期选购", "计算失败");
                }

            }

            private void handleResponse(InstallmentInfo response, int id) {
                nextButton.setEnabled(true);
                dismissProgressDialog();
                // The response is handed to JsonCallback's onResponse before the state is checked
                // here.
                super.onResponse(response, id);
                if (response != null) {
                    if (response.state == 0) {


                        // In Dajiadian mode, the server's down payment, loan amount, term and
                        // monthly payment, together with the local selections, go into a result
                        // dialog.
                        if (isFromDajiadian) {

                            SubmitCaculateResultBeanForDajiadian resultBean = new SubmitCaculateResultBeanForDajiadian();
                            resultBean.cityCode = cityCode;
                            resultBean.downPaymentAmount = response.data.downPaymentAmount;
                            resultBean.downPaymentRatio = downPaymentRatio;
                            resultBean.eventCode = activityIdEdit.getText().toString().trim();
                            resultBean.flexiblePayBag = paybagCheckBox.isChecked() ? "Y" : "N";
                            resultBean.personalInsurance = insuranceCheckBox.isChecked() ? "Y" : "N";
                            resultBean.goods = goods;
                            resultBean.goodsAmount = goodsTotalAmount;
                            resultBean.financeCode = financeCode;

                            resultBean.loanAmount = response.data.loanAmount;
                            resultBean.loanTerm = response.data.loanTerm;
                            resultBean.monthlyPayment = response.data.monthlyPayment;

                            TCAgent.onEvent(InstallForAppliancesActivity.this, "商品分期（家电套购）", "计算成功");
                            InstallmentResultDialog dialog = new InstallmentResultDialog(InstallForAppliancesActivity.this, R.style.MyDialog, isFromDajiadian);
                            dialog.setResult(resultBean);
                            dialog.show();

                        } else {
                            TCAgent.onEvent(InstallForAppliancesActivity.this, "商品分期选购", "计算成功");
                            //根据返回的数据，提交确认
                            SubmitCaculateResultBean data = new SubmitCaculateResultBean();
                            data.cityCode = cityCode;
                            data.downPaymentAmount = response.data.downPaymentAmount;
                            data.downPaymentRatio = downPaymentRatio;
                            data.eventCode = activityIdEdit.getText().toString().trim();
                            data.flexiblePayBag = paybagCheckBox.isChecked() ? "Y" : "N";
                            data.personalInsurance = insuranceCheckBox.isChecked() ? "Y" : "N";
                            data.goods = selectedSkus;
                            data.goodsAmount = goodsTotalAmount;

                            data.loanAmount = response.data.loanAmount;
                            data.loanTerm = response.data.loanTerm;//分期期数
                            data.monthlyPayment = response.data.monthlyPayment;

                            confirmOrder(data);


                        }

                    } else if (!TextUtils.isEmpty(response.showMessage)) {
                        if (-2 != response.state) {
                            ToastUtils.showMessage(response.showMessage);
                        }
                    }
                }
            }
        });
    }


    /**
     * On success this opens FillBaseInfoActivity. This screen stays open underneath until a
     * "finishFlag" broadcast closes it.
     */
    private void confirmOrder(SubmitCaculateResultBean requestInfo) {
        OkHttpUtils.post().mediaType("application/json").jsonStr(GsonUtils.toJson(requestInfo)).url("/rest/instalment/confirm").build().execute(new JsonCallback<MyBaseResponse>(MyBaseResponse.class) {
            @Override
            public void onResponse(MyBaseResponse response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                nextButton.setEnabled(true);
            }

            private void handleResponse(MyBaseResponse response, int id) {
                nextButton.setEnabled(true);
                if (response != null) {
                    if (response.state == 0) {

                        startActivity(new Intent(InstallForAppliancesActivity.this, FillBaseInfoActivity.class));


                    } else if (!TextUtils.isEmpty(response.showMessage)) {
                        ToastUtils.showMessage(response.showMessage);
                    }
                }
            }
        });
    }


    private void openCityPicker() {
        Intent intent = new Intent(this, CityPickerActivity.class);
        // The request code is 199. onActivityResult reads only the "mCity" extra and checks
        // neither the request code nor the result code.
        startActivityForResult(intent, 199);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the name and the text change here. cityCode keeps its old value until onEvent,
        // locateCity or a tap on rl_stages looks it up.
        if (data != null) {
            cityName = data.getStringExtra("mCity");

            LogUtils.logWithLevel("IReceiveCity", Log.ERROR, cityName);

            cityText.setText(cityName);
        }

    }


    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            InstallForAppliancesActivity.this.finish();
        }
    };

    private void setAgreementSpans() {
        // The two bracketed titles are found by indexOf in the layout's agreement text, which is
        // then colored and turned into links.
        String str = agreementText.getText().toString();

        SpannableString spannableString = new SpannableString(str);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), str.indexOf("《保障服务协议》"), str.indexOf("《保障服务协议》")
                + "《保障服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), str.indexOf("《参保须知》"), str.indexOf("《参保须知》")
                + "《参保须知》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The underline is turned off, and each link opens a WebViewActivity with a relative page
        // path and a title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {


                Intent intent = new Intent(InstallForAppliancesActivity.this, WebViewActivity.class);
                intent.putExtra("url", "/myfen/showGuaranteeProtocol_h5?flag=app");
                intent.putExtra("title", "保障服务协议");
                startActivity(intent);
            }
        }, str.indexOf("《保障服务协议》"), str.indexOf("《保障服务协议》") + "《保障服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(InstallForAppliancesActivity.this, WebViewActivity.class);
                intent.putExtra("url", "/myfen/showJoinGutNotice_h5?flag=app");
                intent.putExtra("title", "参保须知");
                startActivity(intent);
            }
        }, str.indexOf("《参保须知》"), str.indexOf("《参保须知》") + "《参保须知》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The transparent highlight hides the tap flash, and LinkMovementMethod is needed for the
        // ClickableSpans to receive clicks.
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementText.setText(spannableString);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());


    }
}

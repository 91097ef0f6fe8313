/*
 * Runs an instalment trial calculator screen: the user enters a goods price, picks a term count
 * and a down-payment ratio, and the screen computes the down payment and financed amount locally
 * before posting a trial request. Term and ratio options come from a terms request that needs a
 * city code. That code is matched by name from a location fix against a cached or downloaded
 * active-city list, or arrives with a city posted on the event bus. A successful trial opens
 * LoanCountertoActivity with the response and inputs. The isFromDajiadian flag switches limits,
 * endpoint, group code and the credit-card controls throughout.
 */
package com.obsavia.myf2.loancalculator.activty;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.obsavia.myf2.R;
import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.loancalculator.bean.CaculateModel;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.loancalculator.bean.RequestTryCalculateBean;
import com.obsavia.myf2.loancalculator.bean.StageAndMoneyBean;
import com.obsavia.myf2.loancalculator.citypicker.activity.CityPickerActivity;
import com.obsavia.myf2.utils.BigDecimalUtils;
import com.obsavia.myf2.utils.DensityUtils;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.NumberFormatUtils;
import com.obsavia.myf2.utils.PickerUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.dialog.CityNotFoundDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 分期试算器页面
 */
public class LoanCounterActivity extends BaseActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * City name from the last successful location fix; it is also written into the origion view,
     * whose text is what city matching reads.
     */
    private String cityName;
    /**
     * Raw term values from the terms response; each becomes a label with "期" appended in
     * loadStageTerms.
     */
    private ArrayList loanTermList;
    private ArrayList downPaymentRatioList;
    private ArrayList<String> loanTermLabels;
    private ArrayList<String> downPaymentLabels;
    /**
     * Picker arrays stay null until a terms response carries non-empty lists, and the pickers fall
     * back to startLocation while they are null.
     */
    private String[] termOptions;
    private String[] ratioOptions;
    private ArrayList cityList;
    /**
     * Filled from a successful trial response and passed on to the result screen as extras.
     */
    private String loanAmount;
    private String monthlyPayment;
    private String loanTerm;
    /**
     * Stays empty until a city name matches; it is sent with the terms request and only with the
     * "/instalment/trial" body.
     */
    private String cityCode;
    /**
     * Limit strings copied from the stored common config, left null when none is stored. Loan
     * limits are checked against the financed amount, goods limits against the entered price, and
     * the jdg variants replace both when isFromDajiadian is set.
     */
    private String loanAmountMin;
    private String loanAmountMax;
    private String jdgGoodsAmountMax;
    private String jdgGoodsAmountMin;
    private String jdgLoanAmountMax;
    private String jdgLoanAmountMin;
    private String goodsAmountMax;
    private String goodsAmountMin;
    private CityNotFoundDialog cityNotFoundDialog;
    /**
     * "1" or "0" from the checkbox in onCheckedChanged, sent as is in the trial body.
     */
    private String useCreditCard = "0";
    /**
     * Intent extra; the value "half" limits the ratio picker to halfRatioItems.
     */
    private String mWhichButton = "";
    private String currentCityName;
    /**
     * Set once a city arrives through onEvent, so a later failed fix no longer writes the failure
     * text or shows the dialog.
     */
    private boolean cityChosen;
    private CaculateModel caculateModel;
    /**
     * From the intent extras; selects the jdg limits, the product trial endpoint, group code
     * "HEAS" and hides the credit-card checkbox, its label and the event code field.
     */
    private boolean isFromDajiadian;
    private String[] halfRatioItems = {"50%"};
    @ViewInject(R.id.notice_text)
    private TextView notice_text;
    /**
     * Intent extra passed unchanged to the terms request, the trial body and the result screen.
     */
    private String financeCode = "";
    /**
     * Start of the page stay measured by reportPageStayDuration; isReport keeps that report to
     * once per activity instance.
     */
    private long startTime;
    private boolean isReport;
    @ViewInject(R.id.downpagemoney_detail)
    private TextView downpagemoney_detail;
    @ViewInject(R.id.stagemoney_detail)
    private TextView stagemoney_detail;
    /**
     * Holds the picked term label such as "12期"; requestTrial strips the last character to get the
     * number.
     */
    @ViewInject(R.id.agingnumber)
    private TextView agingnumber;
    //试算
    @ViewInject(R.id.tryfigure)
    private Button tryfigure;
    @ViewInject(R.id.agingmoney)
    private EditText agingmoney;
    @ViewInject(R.id.origion)
    private TextView origion;

    /**
     * Location client obtained from SoftApplication; startLocation installs a listener bound to
     * this screen on it each time it runs.
     */
    private AMapLocationClient mLocationClient;
    private String mAgingNumber;
    @ViewInject(R.id.location)
    private ImageView location;
    @ViewInject(R.id.select_icon)
    private ImageView select_icon;
    @ViewInject(R.id.active_code)
    private EditText active_code;
    @ViewInject(R.id.select_stage_linear)
    private RelativeLayout select_stage_linear;
    @ViewInject(R.id.checkbox)
    private CheckBox checkbox;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;
    @ViewInject(R.id.downpage_stagemoney_relative)
    private RelativeLayout downpage_stagemoney_relative;
    @ViewInject(R.id.stagemoney)
    private TextView stagemoney;
    @ViewInject(R.id.downpayment_ratio_relative)
    private RelativeLayout downpayment_ratio_relative;
    /**
     * Holds the picked ratio label such as "30%"; its last character is stripped before arithmetic
     * and before sending.
     */
    @ViewInject(R.id.notice_select)
    private TextView notice_select;
    @ViewInject(R.id.textView)
    private TextView textView;
    /**
     * Computed in afterTextChanged; stageAmount is the value checkLoanAmountRange compares with
     * the loan limits.
     */
    private String downAmount;
    private String stageAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断activity时候曾经被销毁过，如果销毁了，那么取回之前保存的数据
        if (savedInstanceState != null) {
            String agingMoney = savedInstanceState.getString("agingmoney");
            String agingNumber = savedInstanceState.getString("agingnumber");
            agingmoney.setText(agingMoney);
            agingnumber.setText(agingNumber);
        }
        // Begins page analytics, ended in onPause; startTime later feeds the stay-duration report.
        TCAgent.onPageStart(this, "分期试算器");
        startTime = System.currentTimeMillis();
    }


    @Override
    public void initData() {
        setContentView(R.layout.activity_loancounter1);
        ViewUtils.inject(this);
        setupTitleBar("分期试算器", true);
        // The trial button starts disabled and grey; afterTextChanged enables it and gives it the
        // orange selector once price, term and ratio are all filled.
        tryfigure.setEnabled(false);
        tryfigure.setBackgroundColor(getResources().getColor(R.color.disable_color));
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the flag stays false, and mWhichButton and financeCode keep their empty
        // defaults.
        if (bundle != null) {
            isFromDajiadian = bundle.getBoolean("isfromdajiadian");
            mWhichButton = bundle.getString("whichbutton");
            financeCode = bundle.getString("financeCode");
        }
        // Registers for onEvent city deliveries; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Without a stored config these limits stay null; requestTrial then returns before sending
        // because loanAmountMin is empty, and the max checks skip themselves.
        if (AppPreferences.getInstance().getCommonConfig() != null) {
            CommonConfigInfo.DataBean commonConfig = AppPreferences.getInstance().getCommonConfig();
            loanAmountMin = commonConfig.commons.loan_amount_min;
            loanAmountMax = commonConfig.commons.loan_amount_max;
            jdgGoodsAmountMax = commonConfig.commons.jdg_goods_amount_max;
            jdgGoodsAmountMin = commonConfig.commons.jdg_goods_amount_min;
            jdgLoanAmountMin = commonConfig.commons.jdg_loan_amount_min;
            jdgLoanAmountMax = commonConfig.commons.jdg_loan_amount_max;
            goodsAmountMax = commonConfig.commons.goods_amount_max;
            goodsAmountMin = commonConfig.commons.goods_amount_min;
        }

    }

    @Override
    public void initListeners() {
        scrollview.smoothScrollTo(0, 0);
        // The activity itself watches all three fields, so a change to price, term or ratio reruns
        // the amount computation in afterTextChanged.
        agingmoney.addTextChangedListener(this);
        agingnumber.addTextChangedListener(this);
        notice_select.addTextChangedListener(this);
    }


    /**
     * Receives a city from the event bus, shows its name, stores its code and reloads the term and
     * ratio options for that city.
     */
    public void onEvent(HaveCityModel.City city) {
        cityChosen = true;
        origion.setText(city.getCityName());
        LogUtils.logWithLevel("EVmCity", Log.ERROR, "" + city.getCityName());
        cityCode = city.getCityCode();
        loadTermsByGroup();
    }


    @Override
    public void initEvents() {
        // Hides the credit-card checkbox and its label; checkLoanAmountRange never shows them
        // again in this mode.
        if (isFromDajiadian) {
            checkbox.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        mAgingNumber = agingnumber.getText().toString();
        origion.setOnClickListener(this);

        tryfigure.setOnClickListener(this);
        location.setOnClickListener(this);
        select_icon.setOnClickListener(this);
        downpayment_ratio_relative.setOnClickListener(this);
        select_stage_linear.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(this);
        cityList = new ArrayList<>();
        currentCityName = origion.getText().toString().trim();
        // Location starts at once only when the city view already has text; otherwise it waits for
        // a tap on the location icon or a picker.
        if (!TextUtils.isEmpty(currentCityName)) {
            startLocation();
        }
        //输入框
        addTextWatcher(agingmoney, new TextEditListener() {
            @Override
            public void onTextEdited(String str, EditText editText) {
                // Cuts input to two decimals, for example "12.345" becomes "12.34"; the setText
                // fires the watchers again with the shorter text.
                if (str.contains(".")) {
                    if (str.length() - 1 - str.indexOf(".") > 2) {
                        str = str.subSequence(0,
                                str.indexOf(".") + 3).toString();
                        editText.setText(str);
                        editText.setSelection(str.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after it.
                if (str.trim().equals(".")) {
                    str = "0" + str;
                    editText.setText(str);
                    editText.setSelection(2);
                }

                // A leading zero not followed by "." collapses to "0", so "05" becomes "0" and the
                // rest of the branch is skipped.
                if (str.startsWith("0")
                        && str.trim().length() > 1 && !str.substring(1, 2).equals(".")) {
                    editText.setText(str.subSequence(0, 1));
                    editText.setSelection(1);
                } else {
                    if (str.length() > 0) {
                        // Over the goods maximum the last typed character is dropped, for example
                        // with a maximum of 50000 typing "500001" leaves "50000". The toast
                        // appears only when the matching minimum is also set.
                        if (isFromDajiadian) {
                            if (!TextUtils.isEmpty(jdgGoodsAmountMax)) {
                                if (Double.valueOf(str) > Double.valueOf(jdgGoodsAmountMax)) {
                                    if (!StringUtils.isBlank(jdgGoodsAmountMin)) {
                                        ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", jdgGoodsAmountMin, jdgGoodsAmountMax));
                                    }
                                    agingmoney.setText(str.substring(0, str.length() - 1));
                                    agingmoney.setSelection(str.substring(0, str.length() - 1).length());
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(goodsAmountMax)) {
                                if (Double.valueOf(str) > Double.valueOf(goodsAmountMax)) {
                                    if (!StringUtils.isBlank(goodsAmountMin)) {
                                        ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", goodsAmountMin, goodsAmountMax));
                                    }
                                    agingmoney.setText(str.substring(0, str.length() - 1));
                                    agingmoney.setSelection(str.substring(0, str.length() - 1).length());
                                }
                            }
                        }

                    } else {
                        // An emptied price hides the amounts panel and disables the trial button,
                        // which afterTextChanged alone does not undo.
                        downpage_stagemoney_relative.setVisibility(View.GONE);
                        tryfigure.setEnabled(false);
                    }
                }
            }
        });
        //输入框
        agingmoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String amount = agingmoney.getText().toString();
                if (isFromDajiadian) {
                    if (amount.length() != 0) {
                        if (!hasFocus) {
                            if (!StringUtils.isBlank(jdgGoodsAmountMin)) {
                                if (Double.valueOf(amount) < Double.valueOf(jdgGoodsAmountMin)) {
                                    ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", jdgGoodsAmountMin, jdgGoodsAmountMax));
                                    agingmoney.setText("");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClickEvent(View v) {
        // tv_city opens the picker without waiting for a result, while origion and select_icon
        // open it through openCityPicker for a result.
        switch (v.getId()) {
            case R.id.tv_city:
                startActivity(new Intent(this, CityPickerActivity.class));
                break;
            //location
            case R.id.location:
                startLocation();
                break;
            //城市
            case R.id.origion:
                openCityPicker();
                break;
            //select city
            case R.id.select_icon:
                openCityPicker();
                break;
            case R.id.select_stage_linear:
                showTermPicker();
                break;
            case R.id.downpayment_ratio_relative:
                showRatioPicker();
                break;
            //试算
            case R.id.tryfigure:
                tryCalculate();
                break;
        }
    }

    /**
     * While options are not loaded, a tap retries location, which on a matched city leads to
     * loadStageTerms filling termOptions.
     */
    private void showTermPicker() {
        if (termOptions != null) {
            PickerUtils.showPickerForView(this, agingnumber, termOptions);
        } else {
            startLocation();
        }
    }

    /**
     * "half" always offers only 50%; any other or blank mWhichButton uses the loaded ratios, or
     * retries location while they are null.
     */
    private void showRatioPicker() {
        if (!StringUtils.isBlank(mWhichButton)) {
            if ("half".equals(mWhichButton)) {
                PickerUtils.showPickerForView(this, notice_select, halfRatioItems);
            } else {
                if (ratioOptions != null) {
                    PickerUtils.showPickerForView(this, notice_select, ratioOptions);
                } else {
                    startLocation();
                }
            }
        } else {
            if (ratioOptions != null) {
                PickerUtils.showPickerForView(this, notice_select, ratioOptions);
            } else {
                startLocation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city text changes here; cityCode and the options stay as they were, since
        // onEvent is what updates them.
        if (data != null) {
            String city = data.getStringExtra("mCity");
            origion.setText(city);
            LogUtils.logWithLevel("ARmCity", Log.ERROR, city);
        }
    }


    private void tryCalculate() {
        // The calculation runs only when price and term are both filled; every other case just
        // shows a message, and only the last case leaves the button state untouched.
        if (!TextUtils.isEmpty(agingmoney.getText().toString()) && !TextUtils.isEmpty(agingnumber.getText().toString())) {
            tryfigure.setEnabled(true);
            calculate();
        } else if (TextUtils.isEmpty(agingmoney.getText().toString()) && !TextUtils.isEmpty(agingnumber.getText().toString())) {
            tryfigure.setEnabled(true);
            Toast.makeText(this, "请输入分期金额", Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isEmpty(agingmoney.getText().toString()) && TextUtils.isEmpty(agingnumber.getText().toString())) {
            tryfigure.setEnabled(true);
            ToastUtils.showMessage("请选择分期数");
        } else {
            Toast.makeText(this, "请输入分期金额", Toast.LENGTH_LONG).show();
        }
    }

    private void requestTrial(String url) {
        // The request goes out only when the price and loanAmountMin are non-empty and the price
        // is at least the mode's goods minimum. For example, with a minimum of "1000" an entry of
        // "800" shows the range toast, clears the field and stops.
        final String amount = agingmoney.getText().toString().trim();

        if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(loanAmountMin)) {
            if (isFromDajiadian) {
                if (Double.valueOf(amount) < Double.valueOf(jdgGoodsAmountMin)) {
                    ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", jdgGoodsAmountMin, jdgGoodsAmountMax));
                    agingmoney.setText("");
                    return;
                }
            } else {
                if (Double.valueOf(amount) < Double.valueOf(goodsAmountMin)) {
                    ToastUtils.showMessage(String.format("商品总价必须在%s~%s元", goodsAmountMin, goodsAmountMax));
                    agingmoney.setText("");
                    return;
                }
            }

        } else {
            return;
        }

        RequestTryCalculateBean body = new RequestTryCalculateBean();

        // Only the general endpoint carries the city code; the product endpoint is sent without
        // it.
        if (url.equals("/instalment/trial")) {
            body.cityCode = cityCode;
        }
        body.goodsAmount = agingmoney.getText().toString();
        // Strips the unit character, so "12期" is sent as "12" and "30%" below is sent as "30".
        body.loanTerm = agingnumber.getText().toString().substring(0, agingnumber.getText().toString().length() - 1);
        body.eventCode = active_code.getText().toString();
        body.useCreditCard = useCreditCard;
        body.downPaymentRatio = notice_select.getText().toString().substring(0, notice_select.getText().toString().length() - 1);
        body.financeCode = financeCode;
        LogUtils.logWithLevel("useCreditCard", Log.ERROR, "" + useCreditCard);
        LogUtils.logWithLevel("beanString", Log.ERROR, "" + GsonUtils.toJson(body));
        // The progress dialog is dismissed in both the success and error callbacks.
        showProgressDialog();
        OkHttpUtils.post().url(url).mediaType("application/json").jsonStr(GsonUtils.toJson(body)).build().execute
                (new JsonCallback(CaculateModel.class) {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((CaculateModel) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                    }

                    public void handleResponse(CaculateModel response, int id) {
                        dismissProgressDialog();
                        super.onResponse(response, id);
                        if (response != null) {
                            caculateModel = response;
                            CaculateModel.DataEntity data = caculateModel.getData();
                            // State 0 with data opens the result screen with the returned amounts,
                            // the whole model as a parcelable, the entered price and the mode
                            // extras.
                            if (response.getState() == 0 && data != null) {
                                //读取试算结果
                                loanAmount = data.getLoanAmount( );
                                monthlyPayment = data.getMonthlyPayment( );
                                loanTerm = String.valueOf(data.getLoanTerm( ));
                                Intent intent = new Intent(LoanCounterActivity.this, LoanCountertoActivity.class);
                                intent.putExtra("agingMoney", loanAmount);
                                intent.putExtra("stage", loanTerm);
                                intent.putExtra("monthlyPayment", monthlyPayment);

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("CaCaculateModel", caculateModel);
                                bundle.putString("totolallmoney", agingmoney.getText().toString());
                                bundle.putString("financeCode", financeCode);
                                bundle.putString("mWhichButton", mWhichButton);
                                bundle.putBoolean("isFromDajiadian", isFromDajiadian);
                                intent.putExtras(bundle);
                                // The stay duration is reported on the first successful trial
                                // only, even if the user runs several.
                                if (!isReport) {
                                    reportPageStayDuration(LoanCounterActivity.this, startTime, "分期试算器");
                                    isReport = true;
                                }
                                startActivity(intent);
                            } else if (-2 != response.getState( )) {
                                ToastUtils.showMessage(response.getShowMessage( ));
                                LogUtils.logWithLevel("state", Log.ERROR, "" + response.getShowMessage( ));
                            }
                        }
                    }
                });
    }

    private void calculate() {
        // Chooses the trial endpoint by mode; requestTrial also keys the city code on the chosen
        // path.
        if (isFromDajiadian) {
            requestTrial("/instalment/trial/product");
        } else {
            requestTrial("/instalment/trial");
        }
    }

    private void openCityPicker() {
        // Request code 0 is not checked by onActivityResult, which reacts to any returned data.
        Intent intent = new Intent(this, CityPickerActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 加载地理位置信息
     */
    public void startLocation() {
        // Each call installs a new listener on the shared client. The first fix or failure stops
        // updates; a null location is ignored without stopping.
        mLocationClient = SoftApplication.getLocationClient();
        //获取位置信息
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        String city = amapLocation.getCity();
                        // Location stops after the first fix or failure, so later fixes do not
                        // overwrite the city.
                        mLocationClient.stopLocation();
                        cityName = city;
                        // The name is written before matching, because handleLocatedCity and
                        // loadCityList match against the view's text and not against cityName.
                        origion.setText(cityName);
                        handleLocatedCity();
                    } else {
                        mLocationClient.stopLocation();
                        // A failed fix writes the failure text only when no city was picked yet;
                        // dispatchTouchEvent watches for that exact text.
                        if (!cityChosen) {
                            origion.setText("失败");
                            showCityNotFoundDialog();
                        }
                    }
                }
            }
        });
        mLocationClient.startLocation();
    }

    public void loadStageTerms(String groupCode, String financeCode) {
        // Asks for the terms of the current cityCode with the given group and finance codes, and
        // turns the answer into picker labels.
        OkHttpUtils.get().url("/finance/terms").addParams("cityCode", cityCode).addParams("groupCode", groupCode).addParams("financeCode", financeCode).build().execute(new JsonCallback(StageAndMoneyBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((StageAndMoneyBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error is only logged, so the option arrays keep whatever they held
                // before.
                Log.e(className, "" + e.toString());
            }

            public void handleResponse(StageAndMoneyBean response, int id) {
                super.onResponse(response, id);
                // A null response counts as state -1 with no message, so it is dropped without a
                // toast.
                int state = response == null ? -1 : response.getState();
                String showMessage = response == null ? null : response.getShowMessage();
                if (state == 0 && response.getData() != null) {
                    loanTermList = (ArrayList) response.getData().getLoanTerms();
                    downPaymentRatioList = (ArrayList) response.getData().getDownPaymentRatio();
                    loanTermLabels = new ArrayList<>();
                    downPaymentLabels = new ArrayList<>();
                    // Loaded terms [6, 12] become {"6期", "12期"} and ratios [20, 30] become {"20%",
                    // "30%"}; an empty or missing list leaves the previous array in place.
                    if (loanTermList != null && loanTermList.size() > 0) {
                        for (int i = 0; i < loanTermList.size(); i++) {
                            loanTermLabels.add(loanTermList.get(i) + "期");
                        }
                        termOptions = loanTermLabels.toArray(new String[loanTermLabels.size()]);
                    }
                    if (downPaymentRatioList != null && downPaymentRatioList.size() > 0) {
                        for (int i = 0; i < downPaymentRatioList.size(); i++) {
                            downPaymentLabels.add(downPaymentRatioList.get(i) + "%");
                        }
                        ratioOptions = downPaymentLabels.toArray(new String[downPaymentLabels.size()]);
                    }
                } else if (!TextUtils.isEmpty(showMessage)) {
                    ToastUtils.showMessage(showMessage);
                }
            }
        });
    }

    private void showCityNotFoundDialog() {
        // The dialog is created lazily and reused until onPause drops it.
        if (cityNotFoundDialog == null) {
            cityNotFoundDialog = new CityNotFoundDialog(this);
        }
        cityNotFoundDialog.show();
    }

    private void handleLocatedCity() {
        String activeCitys = AppPreferences.getInstance().getActiveCitys();
        // Uses the cached active-city JSON when it parses with data; otherwise loadCityList
        // fetches the list and caches it.
        if (!TextUtils.isEmpty(activeCitys) && GsonUtils.fromJson(activeCitys, HaveCityModel.class).getData() != null) {
            HaveCityModel haveCityModel = GsonUtils.fromJson(activeCitys, HaveCityModel.class);
            List<HaveCityModel.City> cityList1 = haveCityModel.getData().getCityList();

            cityList.addAll(cityList1);
            // Compares each city name exactly with the shown text; every match stores its code and
            // requests terms.
            for (HaveCityModel.City city : cityList1) {
                if (origion.getText().toString().equals(city.getCityName())) {
                    cityCode = city.getCityCode();
                    loadTermsByGroup();
                }
            }
            // The dialog shows only when no code is set, so a code kept from an earlier match
            // suppresses it.
            if (TextUtils.isEmpty(cityCode)) {
                if (cityNotFoundDialog == null) {
                    cityNotFoundDialog = new CityNotFoundDialog(this);
                }
                cityNotFoundDialog.show();
            }
        } else {
            loadCityList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cityNotFoundDialog != null) {
            // A showing dialog is dismissed and dropped, so the next show builds a fresh one.
            if (cityNotFoundDialog.isShowing()) {
                cityNotFoundDialog.dismiss();
                cityNotFoundDialog = null;
            }
        }
        // Ends the page analytics begun in onCreate.
        TCAgent.onPageEnd(this, "分期试算完成");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
        // The client is the application's: a fix still pending must not reach this closed screen.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        //定位失败时，点击标题栏及返回按钮以外的区域弹出城市提示
        if (rawY < DensityUtils.dp2px(this, 80f)) {
            result = super.dispatchTouchEvent(event);
        } else if (rawY < DensityUtils.dp2px(this, 130f) && rawX < DensityUtils.dp2px(this, 100f)) {
            result = super.dispatchTouchEvent(event);
        } else {
            // This must match the text set on location failure in startLocation.
            if (event.getAction() == MotionEvent.ACTION_DOWN && "失败".equals(origion.getText().toString().trim())) {
                if (cityNotFoundDialog == null) {
                    cityNotFoundDialog = new CityNotFoundDialog(this);
                }
                cityNotFoundDialog.show();
                result = true;
            } else {
                result = super.dispatchTouchEvent(event);
            }

        }
        return result;
    }

    /**
     * 保存临时数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //存储EditText中的数据
        outState.putString("agingmoney", agingmoney.getText().toString());
        //存储选择框中的数据
        outState.putString("agingnumber", agingnumber.getText().toString());
        // The keys match those read back in onCreate.
        super.onSaveInstanceState(outState);
    }

    /**
     * 取出保存的临时数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // These values are read but not applied; the text is put back in onCreate.
        savedInstanceState.getString("agingmoney");
        savedInstanceState.getString("agingnumber");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after any of the three watched fields changes and only when all three are
        // non-blank. Price "10000" with ratio "30%" gives 30/100 = 0.3, a down payment of 3000 and
        // a financed amount of 7000, each shown with two decimals and "元".
        if (!StringUtils.isBlank(agingmoney.getText().toString( ).trim( ))
                && !StringUtils.isBlank(agingnumber.getText().toString( ).trim( ))&&!StringUtils.isBlank(notice_select.getText().toString().trim())) {
            downpage_stagemoney_relative.setVisibility(View.VISIBLE);
            tryfigure.setEnabled(true);
            downAmount = BigDecimalUtils.multiplyString(agingmoney.getText().toString().trim(), BigDecimalUtils.divideStringDefault(notice_select.getText().toString().substring(0, notice_select.getText().toString().length() - 1), "100"));
            downpagemoney_detail.setText(NumberFormatUtils.formatTwoDecimals(downAmount) + "元");
            stageAmount = BigDecimalUtils.subtractString(agingmoney.getText().toString().trim(), downAmount);
            stagemoney_detail.setText(NumberFormatUtils.formatTwoDecimals(stageAmount) + "元");
            // The financed amount, not the price, is checked against the loan limits of the
            // current mode.
            if (isFromDajiadian) {
                checkLoanAmountRange(jdgLoanAmountMin, jdgLoanAmountMax);
            } else {
                checkLoanAmountRange(loanAmountMin, loanAmountMax);
            }
            tryfigure.setBackgroundResource(R.drawable.selector_button_orange);
        }
    }

    private void checkLoanAmountRange(String rangeLower, String rangeHigher) {
        String realAmount = stageAmount;
        // Nothing changes when the financed amount is blank or no maximum is configured.
        if (StringUtils.isBlank(realAmount) || realAmount.length() <= 0) {
            return;
        }
        if (TextUtils.isEmpty(rangeHigher)) {
            return;
        }
        // Above the maximum, the notice replaces the credit-card and event code controls, the
        // amount turns red and the trial button is disabled; for example 60000 against a 1000 to
        // 50000 range.
        if (Double.valueOf(realAmount) > Double.valueOf(rangeHigher)) {
            if (!StringUtils.isBlank(rangeHigher)) {
                notice_text.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                active_code.setVisibility(View.GONE);
                stagemoney_detail.setTextColor(getResources().getColor(R.color.redff0c00));
                stagemoney.setTextColor(getResources().getColor(R.color.redff0c00));
                notice_text.setText(Html.fromHtml("本产品支持的分期金额在<font size=13 ><b>" + rangeLower + "</b></font>元至<font " +
                        "size=13><b>" + rangeHigher + "</b></font>元之间，请调整<font size=13><b>商品总价</b></font>和<font " +
                        "size=13><b>首付比例</b></font>"));
                tryfigure.setEnabled(false);
            }
        } else if (Double.valueOf(realAmount) < Double.valueOf(rangeLower)) {
            if (!StringUtils.isBlank(rangeHigher)) {
                notice_text.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                active_code.setVisibility(View.GONE);
                stagemoney_detail.setTextColor(getResources().getColor(R.color.redff0c00));
                stagemoney.setTextColor(getResources().getColor(R.color.redff0c00));
                notice_text.setText(Html.fromHtml("本产品支持的分期金额在<font size=13><b>" + rangeLower + "</b></font>元至<font " +
                        "size=13><b>" + rangeHigher + "</b></font>元之间，请调整<font size=13><b>商品总价</b></font>和<font " +
                        "size=13><b>首付比例</b></font>"));
                tryfigure.setEnabled(false);
            }
        } else {
            // In range, the button stays as afterTextChanged left it, enabled; the hidden controls
            // come back only outside isFromDajiadian mode.
            notice_text.setVisibility(View.GONE);
            stagemoney_detail.setTextColor(getResources().getColor(R.color.item_name));
            stagemoney.setTextColor(getResources().getColor(R.color.btn_cancel_color));
            if (!isFromDajiadian) {
                checkbox.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                active_code.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCityList() {
        // Fetches the active-city list; errors are ignored, leaving the city unmatched and no
        // dialog shown.
        OkHttpUtils.get().url("/cities/event").build().execute(new JsonCallback(HaveCityModel.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((HaveCityModel) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void handleResponse(HaveCityModel response, int id) {
                super.onResponse(response, id);
                // Only an answer carrying the cities is cached, so later calls to
                // handleLocatedCity read this cached copy.
                if (response != null && response.getData() != null) {
                    String haveCityString = GsonUtils.toJson(response);
                    AppPreferences.getInstance().setActiveCitys(haveCityString);
                }
                // Matching after the download works the same way as in handleLocatedCity.
                if (response != null) {
                    if (response.getData() != null) {
                        List<HaveCityModel.City> cityList1 = response.getData().getCityList();
                        cityList.addAll(cityList1);
                        for (HaveCityModel.City city : cityList1) {
                            if (origion.getText().toString().equals(city.getCityName())) {
                                cityCode = city.getCityCode();
                                loadTermsByGroup();
                            }
                        }
                        if (TextUtils.isEmpty(cityCode)) {
                            if (cityNotFoundDialog == null) {
                                cityNotFoundDialog = new CityNotFoundDialog(LoanCounterActivity.this);
                            }
                            cityNotFoundDialog.show();
                        }
                    } else if (response.getShowMessage() != null) {
                        ToastUtils.showMessage(response.getShowMessage());
                    }

                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the credit-card checkbox is handled; its state is read when the next trial body is
        // built.
        switch (buttonView.getId()) {
            case R.id.checkbox:
                if (isChecked) {
                    useCreditCard = "1";
                } else {
                    useCreditCard = "0";
                }
                break;
        }
    }


    private void loadTermsByGroup() {
        // The group code depends on the mode, while the city and finance codes come from the
        // fields.
        if (isFromDajiadian) {
            loadStageTerms("HEAS", financeCode);
        } else {
            loadStageTerms("MYFEN", financeCode);
        }
    }
}

/*
 * Shows the repayment plan for one contract and starts the refund flow from it. initEvents wires
 * the buttons, the seek bar and the pager, then loads the contract detail using the contract
 * number from the launching intent. The response fills the fee fields, builds the page dots and
 * the pager adapter, and applyRepayState picks the layout for OVERDUE3, OVERDUE or PAYABLE. Fields
 * such as repayState, the fee strings, overdue3Active and flexibleAgainRequested are written by
 * the load and by the seek bar, then read by settleInAdvance and confirmRefund. Those two methods
 * open RefundDialogActivity, InadvanceRefundDialog or RefundActivity. Several text views double as
 * state, because their text is parsed or forwarded later.
 */
package com.obsavia.myf2.homepage.check.billcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.check.billcheck.adapter.CompactDetailPagerAdapter;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactListBean;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.NumberFormatUtils;
import com.obsavia.myf2.utils.TextSpanUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.convenionsbanner.listener.PageStateListener;
import com.obsavia.myf2.widget.dialog.InadvanceRefundDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import okhttp3.Call;

/**
 *@用途：还款计划
 */
public class BillListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PageStateListener{

    /**
     * contentLayout and errorView are always toggled as a pair. A successful load shows the
     * content and hides the error page, and a failed or empty load does the reverse.
     */
    @ViewInject(R.id.all_relative) private RelativeLayout contentLayout;//整个布局
    @ViewInject(R.id.error_view) private View errorView;//错误页布局
    /**
     * initEvents registers the activity as this button's listener. Every failed or empty load
     * replaces that listener with one that calls loadContractDetail again.
     */
    @ViewInject(R.id.ok) private Button okButton;
    //-----------默认,正常还款,逾期还款和Overdue3的共有部分------------
    @ViewInject(R.id.pay_total_money) private TextView payTotalMoneyText;//需还总金额
    /**
     * applyRepayState sets this label to the overdue text in OVERDUE. The overdue seek bar resets
     * it to the same text when it snaps to its lower end.
     */
    @ViewInject(R.id.all_payed) private TextView allPayedText;//延期还款显示文字
    @ViewInject(R.id.immediaterefund) private  Button immediateRefundButton;//立即还款
    @ViewInject(R.id.mnotice_text) private TextView noticeText;//默认场景下的提示文字
    //-----------逾期还款部分-----------
    @ViewInject(R.id.refund_overdue_linear) private LinearLayout refundOverdueLayout;
    @ViewInject(R.id.refundstate_overdue) private LinearLayout refundStateOverdueLayout;//逾期还款布局
    /**
     * Works as a two-position switch. onStopTrackingTouch snaps it to 0 or 100 and copies the
     * matching min or max text into totalMoneyText.
     */
    @ViewInject(R.id.overdue_seek_bar) private SeekBar overdueSeekBar;
    /**
     * Holds the minimum total fee from the response. The seek bar's lower end copies it into
     * totalMoneyText.
     */
    @ViewInject(R.id.overdue_at_least_money) private TextView overdueAtLeastMoney;
    /**
     * Holds the maximum total fee from the response. The seek bar's upper end copies it into
     * totalMoneyText.
     */
    @ViewInject(R.id.overdue_at_most_money) private TextView overdueAtMostMoney;
    /**
     * In the non-settlement overdue path, confirmRefund sends this text unchanged as the
     * refundmoney extra, so whatever is shown here is what gets sent.
     */
    @ViewInject(R.id.total_money) private TextView totalMoneyText;
    @ViewInject(R.id.overdue3_linear) private LinearLayout overdue3Layout;//overdue3布局
    /**
     * Shows maxTotalFee reformatted by NumberFormatUtils.formatTwoDecimals, unlike the other
     * amount texts, which receive the raw response strings.
     */
    @ViewInject(R.id.current_amount) private TextView currentAmountText;//当期需还总金额
    @ViewInject(R.id.overdue3_text) private TextView overdue3Text;
    @ViewInject(R.id.overdue3_top_linear) private LinearLayout overdue3TopLayout;//橙色文字区域
    //-----------提前结清部分-----------
    @ViewInject(R.id.immediaterefund2) private RelativeLayout immediateRefund2Layout;//提前结清布局1
    @ViewInject(R.id.immediaterefund2button2) private Button immediateRefund2Button;//提前结清按钮2
    @ViewInject(R.id.inadvancerefund) private Button inadvanceRefundButton;//提前结清按钮
    @ViewInject(R.id.imediately_refund_relativelayout) private RelativeLayout immediateRefundLayout;//提前结清布局2
    @ViewInject(R.id.inadvance_refund_relativelayout) private RelativeLayout inadvanceRefundLayout;//提前结清布局3
    /**
     * Only confirmRefund reads this bar. In PAYABLE, progress below 100 sends refundState 21 and a
     * full bar sends 22.
     */
    @ViewInject(R.id.seek_bar) private SeekBar inadvanceSeekBar;
    /**
     * Both a display and the input to settleInAdvance, which parses this text and compares it with
     * 100.
     */
    @ViewInject(R.id.at_least_money) private TextView atLeastMoneyText;
    @ViewInject(R.id.at_most_money) private TextView atMostMoneyText;
    @ViewInject(R.id.refund_default_linear) private LinearLayout refundDefaultLayout;//默认布局
    //------------依次滑入-----------
    @ViewInject(R.id.ll_points) private LinearLayout  pointsLayout;  //存放小圆点的线性布局
    @ViewInject(R.id.viewpager) private ViewPager pageViewPager;//还款计划Viewpager
    @ViewInject(R.id.scrollview) private ScrollView scrollView;
    @ViewInject(R.id.notice_meiyifen) private TextView noticeMeiyifenText;//默认场景下的提示文字
 //---------------------------------------------------------------------------------------------------------
    /**
     *@用途：进度等级
     */
     class SeekBarListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Both texts are parsed before the bar is snapped. Text that is not a number throws
            // NumberFormatException here, so the progress is left where the user let go.
            Double allPayedMoney = Double.valueOf(overdueAtLeastMoney.getText().toString());//逾期还清的总金额
            Double nowTimeMoney = Double.valueOf(overdueAtMostMoney.getText().toString());
            // The threshold is inclusive. Releasing at 50 snaps to 0 and selects the minimum
            // total; releasing at 51 snaps to 100 and selects the maximum total.
            if(seekBar.getProgress()<=50){
                seekBar.setProgress(0);
                overdue3Active = false;
                flexibleAgainRequested = false;
                allPayedText.setText("逾期还款");
                totalMoneyText.setText(overdueAtLeastMoney.getText().toString());
            }else{
                seekBar.setProgress(100);
                // The upper end switches the refund to settlement, so confirmRefund then
                // sends refundState 22 with the maximum fees. The lower branch resets these flags.
                overdue3Active = true;//3逾期区域活动
                flexibleAgainRequested = true;
                totalMoneyText.setText(overdueAtMostMoney.getText().toString());
            }
        }
    }


    /**
     *@用途：viewpager页码改变监听事件
     */
    class PageChangeListener  implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
           // Depends on currentPage still naming the previously selected dot. The load resets it
           // to 0 whenever it rebuilds the dots.
           pointsLayout.getChildAt(currentPage).setEnabled(false);//之前页面的点设为不可用
           pointsLayout.getChildAt(position).setEnabled(true);//选中页面的点设为获取焦点
           currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
    //-----------------------------------------------------------------------------
    private String contractNo;//合同号
    /**
     * Drives both the layout and the branch taken in confirmRefund. Only OVERDUE3, OVERDUE and
     * PAYABLE are matched; any other value leaves the XML layout as it is, and a refund intent
     * carrying only the contract number.
     */
    private String repayState;//还款状态
    /**
     * Remainder of the detail row count divided by 6. For example, 13 rows give 1 and 12 rows give
     * 0.
     */
    private int lastPageSize = 0;//最后一页的条数,整除时为0
    /**
     * Six rows per page, rounded up. For example, 13 rows give 3 pages and 0 rows give 0 pages.
     */
    private int pageCount;//viewpager页数
    /**
     * The fee fields below keep the response strings unchanged, and they are forwarded as string
     * extras.
     */
    private String minHandleFee;//最小手续费
    private String maxHandleFee;//最大手续费

    private String payTotalMoney;//总共应还
    private String maxTotalFee;//提前结清最大还款总额
    private String minPrincipalFee;//当期最小本金
    private String maxPrincipalFee;//最大本金

    /**
     * Set only in PAYABLE when the minimum principal parses below 100. Otherwise it stays null
     * unless an earlier load set it.
     */
    private String payableMinPrincipalFee;//正常还款的最小本金

    private int currentPage;//当前viewpager页面
    private String preRepayRatio;//逾期的提前结清比例
    private String flexiblePayBagSaveFee;//省下的利润

    /**
     * True only after the overdue seek bar is released at its upper end. confirmRefund sends it as
     * isquestFexibleAgain.
     */
    private boolean flexibleAgainRequested;//给提前结清跳转分辨第一次请求还是第一次请求
    private String displayMaxFee;//显示最大金额
    /***---------------页面结束需要的数据----------------**/
    private boolean trackingReported;
    /**
     * Set in initData and used as the start time when the stay duration is reported.
     */
    private long pageStartTime;
    /**
     * Chooses the settlement branch in confirmRefund. applyRepayState sets it for OVERDUE3, and
     * the seek bar sets or clears it at its two ends.
     */
    private boolean overdue3Active;//overdue3结清区域

    private ArrayAdapter transformerAdapter;
    private ArrayList<String> transformerItems = new ArrayList<>();//动画集合
    /**
     * Each successful load appends its rows with addAll.
     */
    private ArrayList details = new ArrayList();//还款计划集合
    /**
     * Read from the itemEntity extra in initListeners. It is null when that extra is absent.
     */
    ContactListBean.DataEntity.ItemsEntity selectedItem;
    /**
     * Static field that each onCreate overwrites, so it points at the most recently created
     * instance.
     */
    public static  Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    public void initData() {
        // The layout must be set before ViewUtils.inject, which fills the @ViewInject fields from
        // it. Any method touching those views, including initEvents, depends on this having run
        // first.
        setContentView(R.layout.activity_bill_list);
        ViewUtils.inject(this);
        setupTitleBar("还款计划", true);
        pageStartTime = System.currentTimeMillis();
        TCAgent.onPageStart(this, "还款计划");//Talking Data
        // Starts the plan scrolled to the top.
        scrollView.smoothScrollTo(0,0);//底部滑动到顶部

    }
    @Override
    public void initViews() {

    }
    @Override
    public void initListeners() {
        selectedItem = (ContactListBean.DataEntity.ItemsEntity) getIntent().getSerializableExtra("itemEntity");
    }

    @Override
    public void initEvents() {
        // All of these views come from the injection in initData.
        overdueSeekBar.setOnSeekBarChangeListener(new SeekBarListener());//拖动监听事件
        immediateRefundButton.setOnClickListener(this);
        inadvanceRefundButton.setOnClickListener(this);//提前结清
        immediateRefund2Button.setOnClickListener(this);//立即结清
        okButton.setOnClickListener(this);

        // Built over transformerItems, which is still empty at this point.
        transformerAdapter = new ArrayAdapter<String>(this, R.layout.adapter_transformer, transformerItems);
        // The pager gets the inner PageChangeListener, not the activity, so the dot updates happen
        // in that inner class.
        pageViewPager.setOnPageChangeListener(new PageChangeListener());
        // Called last so the views and listeners exist before the asynchronous response arrives.
        loadContract();
    }

    private void loadContract(){
        // contractNo must be read before loadContractDetail, which sends it as the request parameter
        // on the first call and on every retry.
        contractNo =  getIntent().getStringExtra("contractNo");
        loadContractDetail();
    }

    @Override
    public void onClickEvent(View v) {
        // Dispatches on the clicked view's id. okButton has no case here, and the error page gives
        // it its own retry listener.
        switch (v.getId()){
            case R.id.inadvancerefund://提前结清
                // settleInAdvance may do nothing when no amount has loaded yet. The event and the
                // stay-duration report are still sent in that case.
                settleInAdvance();
                TCAgent.onEvent(this, "还款计划", "正常还款");
                // Stay duration is reported at most once per screen, by whichever refund action
                // runs first. confirmRefund checks the same flag.
                if(!trackingReported){
                    reportPageStayDuration(this,pageStartTime,"还款计划");
                    trackingReported = true;
                }
                break;
            case R.id.immediaterefund://立即还款
                // confirmRefund also finishes this activity after starting RefundActivity.
                confirmRefund();
                break;
            case R.id.immediaterefund2button2://立即还款2
                confirmRefund();
                break;
        }
    }
    /**
     *@用途：提前结清
     */
    private void settleInAdvance() {
        // An empty text means no detail has been shown yet, so nothing happens.
        if (!TextUtils.isEmpty(atLeastMoneyText.getText().toString())) {
            // For example, "150" opens RefundDialogActivity, while "99.5" opens
            // InadvanceRefundDialog with payableMinPrincipalFee. Text that is not a number throws
            // NumberFormatException.
            if( Double.valueOf(atLeastMoneyText.getText().toString())>=Double.valueOf(100)){
                if (!TextUtils.isEmpty(contractNo) && !TextUtils.isEmpty(minHandleFee) && !TextUtils.isEmpty(payTotalMoney) && !TextUtils.isEmpty(minPrincipalFee) && !TextUtils.isEmpty(maxPrincipalFee) ) {
                    Intent intent = new Intent(this, RefundDialogActivity.class);
                    // Extra keys are literal strings, so the receiver must use the same spelling,
                    // for example "contactNo" rather than "contractNo".
                    intent.putExtra("contactNo", contractNo);
                    intent.putExtra("refundInadvanceMoney", minHandleFee);//手续费
                    intent.putExtra("payTotalMoney", payTotalMoney);//实时的总共应还金额
                    intent.putExtra("atLeastMoney", minPrincipalFee);//本期本金
                    intent.putExtra("atMostMoney", maxPrincipalFee);//最大本金
                    intent.putExtra("flexiblePayBagSaveFee", flexiblePayBagSaveFee);//省的利润
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("网络加载错误");
                }

            }else {
                // Used when the amount is below 100. It receives payableMinPrincipalFee, which the
                // load sets only in that case.
                new InadvanceRefundDialog(activity, contractNo, minHandleFee, payableMinPrincipalFee, payTotalMoney, flexiblePayBagSaveFee).show();//提前还款
            }
        }
    }

    /**
     *@用途：请求并解析合同详情
     */
    private void loadContractDetail() {
        // Both callbacks dismiss this dialog, so each path through the request closes it.
        showProgressDialog();
        // Sends a GET with the contract number as its parameter. JsonCallback parses the body into
        // a ContactDetailBean.
        OkHttpUtils.get()
                .url("/rest/contract/detail")
                .addParams("contractNo", contractNo)
                .build()
                .execute(new JsonCallback<ContactDetailBean>(ContactDetailBean.class) {

                    @Override
                    public void onResponse(ContactDetailBean response, int id) {
                        onDetailLoaded(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Shows the error page and rebinds okButton so that tapping it repeats the
                        // same request.
                        dismissProgressDialog();
                        contentLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadContractDetail();
                            }
                        });

                    }

                    // Dismisses the progress dialog first, then lets JsonCallback run its own
                    // onResponse handling before reading the bean.
                    public void onDetailLoaded(ContactDetailBean response, int id) {
                        dismissProgressDialog();
                        super.onResponse(response, id);
                        int code = response.getState();
                        String showMessage = response.getShowMessage();
                        if (response != null) {
                            if (response.getData() != null) {
                                contentLayout.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                                repayState = response.getData().getRepayState();//生成状态
                                if (!TextUtils.isEmpty(repayState)) {
                                  // Runs before the fee fields are filled. It changes only
                                  // visibility, labels and colours, apart from setting
                                  // overdue3Active for OVERDUE3.
                                  applyRepayState(repayState);
                                }
                                //--------------------------------页码设置---------------------------------------
                                lastPageSize = response.getData().getDetails().size() % 6;//整除为0 ,不整除为余数
                                if (lastPageSize == 0) {
                                    pageCount = response.getData().getDetails().size() / 6;//整除页数
                                } else {
                                    pageCount = response.getData().getDetails().size() / 6 + 1;//不整除页数+1
                                }
                                //------------------------viewpagerl默认点初始化---------------------------------
                                pointsLayout.removeAllViews();
                                for (int i = 0; i < pageCount; i++) {
                                    View point = new View(activity);//创建圆点
                                    point.setBackgroundResource(R.drawable.selector_point);//设置背景图片
                                    // The sizes are in pixels: each dot is 15 by 16 with a 10
                                    // pixel gap on its left.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 16);
                                    params.leftMargin = 10;
                                    point.setLayoutParams(params);
                                    // The dots' enabled state is what selector_point reacts to.
                                    // All start disabled and only the current page's dot is
                                    // enabled.
                                    point.setEnabled(false);
                                    pointsLayout.addView(point);//添加圆点
                                }

                                // A single page hides the dots, since there is nothing to page
                                // between.
                                if (pageCount > 1) {
                                    pointsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    pointsLayout.setVisibility(View.GONE);
                                }
                                currentPage = 0;//默认第一页
                                // Guarded because pageCount is 0 when there are no detail rows.
                                if (pointsLayout.getChildCount() > 0)
                                    pointsLayout.getChildAt(currentPage).setEnabled(true);//初始化成功后第一位置的圆点获取焦点
                                //-------------------------初始化还款计划的gridview------------------------------------
                                details.addAll(response.getData().getDetails());
                                ContactDetailBean.DataEntity dataEntity = response.getData();
                                // The adapter receives the whole data entity rather than the
                                // details list.
                                CompactDetailPagerAdapter contactDetailPagerAdapter = new CompactDetailPagerAdapter(dataEntity, BillListActivity.this);
                                pageViewPager.setAdapter(contactDetailPagerAdapter);
                                //------------------------------设置最小和最大本金------------------------------
                                displayMaxFee = response.getData().getMaxTotalFee();
                                currentAmountText.setText(NumberFormatUtils.formatTwoDecimals(displayMaxFee));//提前还款 显示最大总金额
                                // atLeastMoneyText first holds the minimum total fee. In PAYABLE
                                // it is overwritten with the minimum principal, which
                                // settleInAdvance compares against 100.
                                atLeastMoneyText.setText(response.getData().getMinTotalFee());//提前结清的最小 正常还款使用MinprincipleFee
                                if ("PAYABLE".equals(repayState)){
                                    atLeastMoneyText.setText(response.getData().getMinPrincipalFee());//提前结清的最小 正常还款使用MinprincipleFee
                                    // payableMinPrincipalFee is set only when that principal is
                                    // below 100. That is the case in which settleInAdvance opens
                                    // InadvanceRefundDialog.
                                    if (!TextUtils.isEmpty(atLeastMoneyText.getText().toString())&&Double.valueOf(atLeastMoneyText.getText().toString())<Double.valueOf(100)){
                                        payableMinPrincipalFee = response.getData().getMinPrincipalFee();//正常还款时的tolastfee
                                    }
                                }
                                maxHandleFee = response.getData().getMaxHandleFee();//提前结清最大手续费
                                flexiblePayBagSaveFee =  response.getData().getFlexiblePayBagSaveFee();//省下利润
                                minHandleFee = response.getData().getMinHandleFee();//最小手续费
                                // The same minimum total fee that atLeastMoneyText first shows.
                                // PAYABLE refunds and the advance-settlement screens receive it as
                                // the amount.
                                payTotalMoney = response.getData().getMinTotalFee();//总共应还
                                maxTotalFee = response.getData().getMaxTotalFee();//最大的还款总额
                                minPrincipalFee = response.getData().getMinPrincipalFee();//当期最小本金(计算提前结清最小使用)
                                maxPrincipalFee = response.getData().getMaxPrincipalFee();//最大本金(计算提前结清最大使用)
                                // The advance-settlement button is enabled only when all six
                                // values are present. Otherwise a toast appears and the button
                                // keeps its current state.
                                if (TextUtils.isEmpty(contractNo) || TextUtils.isEmpty(minHandleFee) || TextUtils.isEmpty(payTotalMoney) || TextUtils.isEmpty(minPrincipalFee) || TextUtils.isEmpty(maxPrincipalFee) ||TextUtils.isEmpty(flexiblePayBagSaveFee)) {
                                    ToastUtils.showMessage("网络加载错误");
                                }else{
                                    inadvanceRefundButton.setEnabled(true);
                                }
                                //------------------------ --逾期提前结清 部分------------------------------------------------------------
                                preRepayRatio = String.valueOf(response.getData().getPreRepayRatio());//提前结清比例
                                // These texts feed the seek bar's two ends and the
                                // advance-settlement display.
                                atMostMoneyText.setText(response.getData().getMaxTotalFee());//最大逾期总额
                                overdueAtLeastMoney.setText(response.getData().getMinTotalFee());//逾期总额
                                overdueAtMostMoney.setText(response.getData().getMaxTotalFee());//最大逾期总额
                                // 处理各个部分的数据(默认,正常,逾期 及 overdue3部分数据)-------------------------------------
                                if(!TextUtils.isEmpty(repayState)){
                                    if (repayState.equals("OVERDUE3")){//Overdue3状态
                                        totalMoneyText.setText(response.getData().getMaxTotalFee());
                                    }else if(repayState.equals("OVERDUE")){//Overdue状态
                                        totalMoneyText.setText(response.getData().getMinTotalFee());
                                    }
                                }

                            } else {
                                // The response carried no data, so the server's message is shown
                                // and the same retry page is used as on a network error.
                                ToastUtils.showMessage(showMessage);
                                contentLayout.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadContractDetail();
                                    }
                                });

                            }
                        }
                    }
                });
    }

    /**
     * Switches the sections for the given state. No branch resets views that an earlier call
     * changed, so each branch sets every view it depends on.
     */
    protected void applyRepayState(String repayState) {
         if(!TextUtils.isEmpty(repayState)){
            // OVERDUE3 hides the seek bar and the plan, and shows the settlement bar with
            // immediateRefund2Button. The seek bar is hidden, so nothing here clears
            // overdue3Active.
            if (repayState.equals("OVERDUE3")){//Overdue3状态
                refundOverdueLayout.setVisibility(View.VISIBLE);//显示Overdue布局 和 提前结清部分
                refundStateOverdueLayout.setVisibility(View.GONE);//Seekbar布局
                overdue3Layout.setVisibility(View.VISIBLE);//显示overdue3布局
                inadvanceRefundLayout.setVisibility(View.GONE);
                refundDefaultLayout.setVisibility(View.GONE);//默认,逾期,提前结清,overdue3布局
                overdue3Text.setVisibility(View.VISIBLE);//查看逾期凭证
                overdue3TopLayout.setVisibility(View.VISIBLE);//3的标识
                // Colours the span of overdue3Text between the characters "3" and "未" red.
                TextSpanUtils.setColorSpanBetween(overdue3Text, "3", "未", R.color.red);
                scrollView.setVisibility(View.GONE);//还款计划
                immediateRefund2Layout.setVisibility(View.VISIBLE);//立即结清栏
                contentLayout.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
                overdue3Active = true;//激活3逾期还款
                noticeMeiyifenText.setVisibility(View.GONE);
            }else if (repayState.equals("OVERDUE")) {//逾期还款 Seekbar在这里
                refundDefaultLayout.setVisibility(View.GONE);//默认
                refundOverdueLayout.setVisibility(View.VISIBLE);
                refundStateOverdueLayout.setVisibility(View.VISIBLE);
                noticeText.setText("逾期还款");
                allPayedText.setText("逾期还款");
                overdue3Layout.setVisibility(View.VISIBLE);//显示overdue3布局
                inadvanceRefundLayout.setVisibility(View.GONE);//提前结清布局
                overdue3Text.setVisibility(View.GONE);//查看逾期佐证
                overdue3TopLayout.setVisibility(View.GONE);//3的标识
                scrollView.setVisibility(View.VISIBLE);//滑动计划
                immediateRefund2Layout.setVisibility(View.GONE);//立即结清2
                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                noticeMeiyifenText.setVisibility(View.GONE);
            }else if (repayState.equals("PAYABLE")) {//提前还款
                refundOverdueLayout.setVisibility(View.GONE);
                refundDefaultLayout.setVisibility(View.GONE);
                inadvanceRefundLayout.setVisibility(View.VISIBLE);//提前还款布局3
                immediateRefundLayout.setVisibility(View.GONE);//立即还款布局2
                overdue3Text.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                immediateRefund2Layout.setVisibility(View.GONE);//立即结清2
                overdue3TopLayout.setVisibility(View.GONE);//3的标识
                contentLayout.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
                noticeMeiyifenText.setVisibility(View.VISIBLE);
                inadvanceRefundButton.setText("提前结清");
            }
        }

    }
    /**
     *@用途：还款确认
     */
    private void confirmRefund() {
        Intent intent = new Intent(this, RefundActivity.class);
        intent.putExtra("contactNo",contractNo);

        if(!TextUtils.isEmpty(repayState)){
            // Both overdue states share this branch. overdue3Active alone decides between
            // settlement and partial repayment.
            if (repayState.equals("OVERDUE3")||repayState.equals("OVERDUE")) {
                TCAgent.onEvent(this,"还款计划", "逾期还款");
                // Settlement sends the maximum handle fee, maximum total and maximum principal,
                // with refundState 22.
                if(overdue3Active){
                    intent.putExtra("refundState", 22);//是否提前结清的标识(重要)
                    intent.putExtra("refundInadvanceMoney", maxHandleFee);//手续费
                    intent.putExtra("refundmoney", maxTotalFee);//总金额
                    intent.putExtra("captical", maxPrincipalFee);//本金
                    intent.putExtra("flexiblePayBagSaveFee", flexiblePayBagSaveFee);//省的利润
                    intent.putExtra("isquestFexibleAgain",flexibleAgainRequested);
                    // These values are written to the log at error level.
                    LogUtils.logWithLevel("isquestFexibleAgain",Log.ERROR,flexibleAgainRequested+"");
                    LogUtils.logWithLevel(minHandleFee,Log.ERROR,minHandleFee+"");
                    LogUtils.logWithLevel("refundmoney",Log.ERROR,payTotalMoney+"");
                    LogUtils.logWithLevel("captical",Log.ERROR,maxPrincipalFee+"");
                    LogUtils.logWithLevel("flexiblePayBagSaveFee",Log.ERROR,flexiblePayBagSaveFee+"");
                    LogUtils.logWithLevel("contactNo",Log.ERROR,contractNo+"");
                }else{
                    // Partial overdue repayment sends refundState 20 with whichever total the seek
                    // bar last left in totalMoneyText.
                    intent.putExtra("refundmoney", totalMoneyText.getText().toString());//总共应还
                    intent.putExtra("refundState", 20);//状态标志,20:逾期还款
                }
            } else if (repayState.equals("PAYABLE")) {
                // For example, a seek bar progress of 60 sends 21 and a full bar sends 22.
                int refundState = 22;//默认
                //-------------拖动栏未拉满时为21----------
                if(inadvanceSeekBar.getProgress()<100){
                    refundState = 21;
                }
                if( !TextUtils.isEmpty(payableMinPrincipalFee)){

                }
                TCAgent.onEvent(this,"还款计划", "正常还款");
                intent.putExtra("refundState", refundState);

                // Sends the minimum total fee from the response whatever the seek bar position.
                intent.putExtra("refundmoney",payTotalMoney);//还款总金额

            }
    }
        if(!trackingReported){
            reportPageStayDuration(this,pageStartTime,"还款计划");
            trackingReported = true;
        }
        // Finishing after the start removes the plan from the back stack, so returning from
        // RefundActivity does not come back here.
        startActivity(intent);
        // 在启动当前的界面关闭原来的界面
        finish();
    }


    /**
     *@用途：生命周期
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call made in initData.
        TCAgent.onPageEnd(this,"还款计划");
    }


    /**
     * These page callbacks belong to the activity itself. The pager registered in initEvents is
     * given the inner PageChangeListener instead.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}

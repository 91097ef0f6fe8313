/*
 * Home screen for an installment product: it fills a swiping banner and three product tiles from a
 * cached common config, shows a read or unread message icon, and offers back, message center, loan
 * calculator and apply actions. loadCommonConfig turns the cached config into banner pages, the
 * first banner texts and the tile images and texts, and onPageSelected then keeps the banner texts
 * in step with the shown page. Applying needs a login and then a business-info request. On success
 * it opens the appliance installment screen with activeFlag, which loadActiveFlag fetches in the
 * background at start and again if it is still the "-1" placeholder. Auto-scrolling runs between
 * onResume and onPause, and TCAgent page tracking starts in initData and ends in onPause.
 */
package com.obsavia.myf2.homepage.home.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.BannerJsonBean;
import com.obsavia.myf2.homepage.home.bean.BusinessInfoBean;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.bean.HomeApplianceBean;
import com.obsavia.myf2.homepage.home.bean.NewMessageInfo;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.widget.convenionsbanner.BannerHolder;
import com.obsavia.myf2.widget.convenionsbanner.ConvenientBanner;
import com.obsavia.myf2.widget.convenionsbanner.holder.HolderCreator;
import com.obsavia.myf2.widget.convenionsbanner.listener.OnBannerItemClickListener;
import com.squareup.picasso.Picasso;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Registers itself as page-change, item-click and banner-click listener, but only the
 * page-selected callback has any behaviour.
 */
public class MeiyifenActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, OnBannerItemClickListener {
    @ViewInject(R.id.icon3text2)
    private TextView tvIcon3Desc;
    @ViewInject(R.id.banner_text1)
    private TextView tvBannerTitle;
    @ViewInject(R.id.banner_text2)
    private TextView tvBannerContent;
    @ViewInject(R.id.iv_back)
    private ImageView ivBack;
    /**
     * Config snapshot set by loadCommonConfig; it stays null when no config is cached, and
     * onPageSelected reads through it.
     */
    private CommonConfigInfo.DataBean configData;
    /**
     * Number of banner entries in the config; it stays 0 when the config has no banner list.
     */
    private int bannerCount;
    /**
     * BannerJsonBean copies of the config banner entries, in config order, handed to the banner as
     * its pages.
     */
    private List bannerItems;
    /**
     * Time taken in initData and passed to reportPageStayDuration after the first successful
     * apply.
     */
    private long startTime;
    /**
     * Keeps the stay-duration report to one per activity instance, however often apply succeeds.
     */
    private boolean hasReportedStart;
    private ConvenientBanner banner;
    private ImageView ivMessage;
    private ImageView ivCalculator;
    @ViewInject(R.id.rl_apply)
    private RelativeLayout rlApply;
    @ViewInject(R.id.icon1)
    private ImageView ivIcon1;
    @ViewInject(R.id.icon1text1)
    private TextView tvIcon1Title;
    @ViewInject(R.id.icon1text2)
    private TextView tvIcon1Desc;

    @ViewInject(R.id.icon2)
    private ImageView ivIcon2;
    @ViewInject(R.id.icon2text1)
    private TextView tvIcon2Title;
    @ViewInject(R.id.icon2text2)
    private TextView tvIcon2Desc;

    @ViewInject(R.id.icon3)
    private ImageView ivIcon3;
    @ViewInject(R.id.icon3text1)
    private TextView tvIcon3Title;


    private ArrayList<Integer> imageResIds = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * "-1" means no flag fetched yet; loadActiveFlag replaces it with the first hot-sale item's
     * flag.
     */
    private String activeFlag = "-1";

    @Override
    public void initData() {
        // Views can only be found after setContentView, and ViewUtils.inject then fills the
        // @ViewInject fields, which are null until it runs.
        setContentView(R.layout.fragment_homepage);
        bannerItems = new ArrayList();
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        ivCalculator = (ImageView) findViewById(R.id.calculator);
        banner.setRatio(1f);
        ivMessage = (ImageView) findViewById(R.id.mail);
        ViewUtils.inject(this);
        TCAgent.onPageStart(this, "美易分首页");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {
        setTitleBarHidden(true);
        // Fetches activeFlag early, so it has time to arrive before the user applies.
        loadActiveFlag();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initEvents() {
        // Clicks on these four views are handled in onClickEvent; this needs the views that
        // initData found and injected.
        ivMessage.setOnClickListener(this);

        ivCalculator.setOnClickListener(this);
        rlApply.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        refreshMessageIcon();
        loadCommonConfig();
    }


    /**
     * Returns early with nothing shown when no config, no commons part or no banner list is
     * cached. Otherwise it copies and counts the banner entries, shows the first one, sets up the
     * banner, then fills three product tiles. Each tile's image URL is main_ui_base_url followed
     * by the entry's imgUrl, with a bundled drawable as placeholder and error image. It reads
     * product entries 0, 1 and 2, so that list needs at least three entries.
     */
    private void loadCommonConfig() {
        configData = AppPreferences.getInstance().getCommonConfig();
        if (configData == null || configData.commons == null ||configData.commons.sig_arr_main_banner_json_ios == null) {
            return;
        }
        collectBannerItems();
        bannerCount = configData.commons.sig_arr_main_banner_json_ios.size();
        String mainUiBaseUrl = configData.commons.main_ui_base_url;
        // Show the first entry now, because the page-change listener does not fire for the initial
        // page. An empty banner list leaves the banner texts as they are.
        if (!configData.commons.sig_arr_main_banner_json_ios.isEmpty()) {
            tvBannerTitle.setText(configData.commons.sig_arr_main_banner_json_ios.get(0).title);
            tvBannerContent.setText(configData.commons.sig_arr_main_banner_json_ios.get(0).content);
        }
        setupBanner(bannerItems);

        Picasso.with(this).load(mainUiBaseUrl + configData.commons.sig_arr_product_introduce_json.get(0).imgUrl)
                .placeholder(R.drawable.quick)
                .error(R.drawable.quick)
                .into(ivIcon1);
        Picasso.with(this).load(mainUiBaseUrl + configData.commons.sig_arr_product_introduce_json.get(1).imgUrl)
                .placeholder(R.drawable.easy)
                .error(R.drawable.easy)
                .into(ivIcon2);
        Picasso.with(this).load(mainUiBaseUrl + configData.commons.sig_arr_product_introduce_json.get(2).imgUrl)
                .placeholder(R.drawable.low)
                .error(R.drawable.low)
                .into(ivIcon3);

        tvIcon1Title.setText(configData.commons.sig_arr_product_introduce_json.get(0).title);
        tvIcon1Desc.setText(configData.commons.sig_arr_product_introduce_json.get(0).content);

        tvIcon2Title.setText(configData.commons.sig_arr_product_introduce_json.get(1).title);
        tvIcon2Desc.setText(configData.commons.sig_arr_product_introduce_json.get(1).content);

        tvIcon3Title.setText(configData.commons.sig_arr_product_introduce_json.get(2).title);
        tvIcon3Desc.setText(configData.commons.sig_arr_product_introduce_json.get(2).content);

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.mail:
                openMessageBox();
                break;
            case R.id.rl_apply:
                startApply();
                break;
            case R.id.calculator:
                openLoanCalculator();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // String.valueOf of an int is never empty, so bannerCount alone decides: 1 keeps the
        // banner still, and any other value, 0 included, turns pages every 5000 ms.
        if (!TextUtils.isEmpty(String.valueOf(bannerCount)) && bannerCount == 1)
            banner.stopTurning();
        else
            banner.startTurning(5000L);//开始滚动
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scrolling stops while the screen is not in front and restarts in onResume.
        banner.stopTurning();//停止轮播
        TCAgent.onPageEnd(this, "美易分首页");
    }

    /**
     * 条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 拖动banner
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes the config banner list directly, which matches the pages because
        // collectBannerItems copies the entries in order; for example, position 2 shows the third
        // entry's title and content.
        if (configData.commons.sig_arr_main_banner_json_ios != null) {
            tvBannerTitle.setText(configData.commons.sig_arr_main_banner_json_ios.get(position).title);
            tvBannerContent.setText(configData.commons.sig_arr_main_banner_json_ios.get(position).content);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                break;
            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                break;
            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                break;
        }
    }

    @Override
    public void onBannerItemClick(int position) {

    }


    /**
     * 登录后提交立即申请
     */
    private void startApply() {
        // Submits only when checkAuthAndLogin returns true.
        if (checkAuthAndLogin()) {
            TCAgent.onEvent(this, "美易分首页", "点击立即申请");
            submitApply();
        }

    }

    private void submitApply() {
        // The button stays disabled until the response or the error handler enables it again, so a
        // second tap cannot send a second request while one is pending.
        rlApply.setEnabled(false);
        showProgressDialog();
        OkHttpUtils
                .get()
                .url("/rest/user/business")
                .build().execute(new JsonCallback(BusinessInfoBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((BusinessInfoBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                rlApply.setEnabled(true);
                dismissProgressDialog();
                LogUtils.logMessage(e.getMessage() + "");
                TCAgent.onEvent(MeiyifenActivity.this, "美易分首页", "立即申请失败");
            }

            // Enables the button and closes the progress dialog first, whatever the outcome. A
            // null response does nothing more. A non-zero state records a failure event and shows
            // showMessage in a dialog if it is not empty.
            public void handleResponse(BusinessInfoBean response, int id) {
                rlApply.setEnabled(true);
                super.onResponse(response, id);

                dismissProgressDialog();

                if (response != null) {
                    if (response.state == 0) {
                        if (!hasReportedStart) {
                            reportPageStayDuration(MeiyifenActivity.this, startTime, "美易分首页");
                            hasReportedStart = true;
                        }
                        TCAgent.onEvent(MeiyifenActivity.this, "美易分首页", "立即申请成功");
                        Intent intent = new Intent(MeiyifenActivity.this, InstallForAppliancesActivity.class);
                        // While the flag is still "-1", the intent goes without activeFlag and a
                        // new fetch starts, so a later apply can carry it. financeCode is always
                        // sent as an empty string.
                        if ("-1".equals(activeFlag)) {
                            loadActiveFlag();
                        } else {
                            intent.putExtra("activeFlag", activeFlag);
                        }
                        intent.putExtra("financeCode", "");
                        startActivity(intent);
                    } else {
                        TCAgent.onEvent(MeiyifenActivity.this, "美易分首页", "立即申请失败");
                        if (!TextUtils.isEmpty(response.showMessage)) {

                            showLoadingDialog(response.showMessage);
                        }
                    }
                }
            }
        });
    }

 @Override
    public void showLoadingDialog(String msg) {
        // Shows a non-cancelable message dialog with a single "知道了" button that only dismisses it,
        // so the back key cannot close it.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setOkText("知道了");
        dialog.setListener(new MessageDialog.OkListener() {
            @Override
            public void onOk() {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openLoanCalculator() {
        Intent intent = new Intent(this, LoanCounterActivity.class);

        startActivity(intent);
    }

    /**
     * 打开消息中心
     */
    private void openMessageBox() {
        // Reads the config again instead of using the field, so this works even if
        // loadCommonConfig returned early. A config without its commons part opens nothing.
        CommonConfigInfo.DataBean configData = AppPreferences.getInstance().getCommonConfig();
        if (configData != null && configData.commons != null) {
            String h5BaseUrl = configData.commons.h5_base_url;
            if (checkAuthAndLogin()) {
                Intent intent = new Intent(MeiyifenActivity.this, MessageBoxAct.class);

                // The URL is h5_base_url, then introduce_app_url, then "?app=" with the stored
                // token appended.
                intent.putExtra("url", h5BaseUrl + configData.commons.introduce_app_url + "?app="+AppPreferences.getInstance().getToken());
                intent.putExtra("title", "消息中心");
                startActivity(intent);
            }
        }

    }

    /**
     * Both branches give the banner a holder creator that makes a new BannerHolder for each page,
     * and register this activity for page changes. A single item turns off manual swiping,
     * auto-turning and looping, so the banner stays still. A null list skips setup entirely.
     */
    private void setupBanner(List bannerItems) {
        if (bannerItems != null) {
            banner.setOnItemClickListener(this);
            if (bannerItems.size() == 1) {
                banner.setPages(new HolderCreator() {
                    @Override
                    public Object createHolder() {
                        return createBannerHolder();
                    }

                    public BannerHolder createBannerHolder() {
                        return new BannerHolder();
                    }
                }, bannerItems).setOnPageChangeListener(this);
                banner.setManualPageable(false);
                banner.stopTurning();
                banner.setCanLoop(false);
            } else {
                banner.setPages(new HolderCreator() {
                    @Override
                    public Object createHolder() {
                        return createBannerHolder();
                    }

                    public BannerHolder createBannerHolder() {
                        return new BannerHolder();
                    }
                }, bannerItems).setOnPageChangeListener(this);
            }
        }
    }

    /**
     * A total of "1" shows the unread icon, and any other total, including null, shows the normal
     * one. No cached info or no icon view leaves the icon as it is.
     */
    public void refreshMessageIcon() {
        NewMessageInfo.DataBean messageInfo = AppPreferences.getInstance().getNewMessageInfo();

        if (messageInfo != null && ivMessage != null) {
            if ("1".equals(messageInfo.total)) {
                ivMessage.setImageResource(R.drawable.message_unread);
            } else {
                ivMessage.setImageResource(R.drawable.message_normal);
            }
        }

    }


    /**
     * Appends to bannerItems without clearing it, copying image URL, content and title from each
     * config entry. It expects configData and its banner list to be non-null, as loadCommonConfig
     * checks first.
     */
    public void collectBannerItems() {
        for (CommonConfigInfo.DataBean.CommonsBean.SigArrMainBannerJsonIosBean bannerBean : configData.commons.sig_arr_main_banner_json_ios) {
            BannerJsonBean bannerJsonBean = new BannerJsonBean();
            bannerJsonBean.setImgUrl(bannerBean.imgUrl);
            bannerJsonBean.setContent(bannerBean.content);
            bannerJsonBean.setTitle(bannerBean.title);
            bannerItems.add(bannerJsonBean);
        }

    }

    /**
     * Fetches the HEAS product group portal to fill activeFlag. It runs from initViews and again
     * from the apply path while the flag is still "-1".
     */
    private void loadActiveFlag() {
        OkHttpUtils
                .get()
                .url("/finance/productGroupPortal?productGroup=HEAS")
                .build().execute(new JsonCallback(HomeApplianceBean.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((HomeApplianceBean) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void handleResponse(HomeApplianceBean response, int id) {
                // Only state 0 with a non-empty NewHotSale list changes activeFlag, taking the
                // first item's activeflag. Errors and all other responses keep the current value.
                if (response != null && response.getState() == 0) {
                    if (response.getData() != null) {
                        if (response.getData().getNewHotSale() != null && response.getData().getNewHotSale().size() > 0)
                            activeFlag = response.getData().getNewHotSale().get(0).activeflag;
                    }
                }
            }
        });
    }


}

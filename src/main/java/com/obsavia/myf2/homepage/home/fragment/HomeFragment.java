/*
 * Builds the home screen from a banner carousel, up to two product rows, a rotating news line, a
 * message icon and a credit-test entry. inflateView binds and injects the views, initData fills
 * the carousel from a cached home page response and the product rows from the stored common config
 * or a bundled asset, and each onResume restarts the carousel and requests the portal endpoint.
 * That response refreshes the banner cache, the credit-test visibility and the news texts, which
 * scrollRunnable shows one at a time on a Handler every 3000 ms until onStop halts it. initView
 * opens the message box or a web screen by view id after a login check.
 */
package com.obsavia.myf2.homepage.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.HolderListAdapter;
import com.obsavia.myf2.framework.adapter.ViewHolder;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.EmptyWebActivity;
import com.obsavia.myf2.homepage.home.activity.BigApplicanceActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.homepage.home.activity.MeiyifenActivity;
import com.obsavia.myf2.homepage.home.bean.BannerJsonBean;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.bean.HomeApplianceBean;
import com.obsavia.myf2.homepage.home.bean.NewMessageInfo;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.utils.DensityUtils;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.StringUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.AutoTextView;
import com.obsavia.myf2.widget.convenionsbanner.BannerHolder;
import com.obsavia.myf2.widget.convenionsbanner.ConvenientBanner;
import com.obsavia.myf2.widget.convenionsbanner.holder.HolderCreator;
import com.obsavia.myf2.widget.convenionsbanner.listener.PageStateListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HomeFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PageStateListener {

    /**
     * Filled by ViewUtils.inject in inflateView rather than by findViewById, so it stays null
     * until that call; scrollText is filled the same way.
     */
    @ViewInject(R.id.listview)
    private ListView introListView;
    private ImageView mailIcon;
    private ConvenientBanner bannerView;
    private MainActivity mainActivity;
    private CommonConfigInfo.DataBean commonConfig;
    private HolderListAdapter<CommonConfigInfo.DataBean.CommonsBean.SigArrHomepageIntroduceJsonBean> introAdapter;
    private ArrayList<Integer> indicatorIds = new ArrayList<Integer>();
    private ArrayList<String> indicatorIds2 = new ArrayList<>();
    /**
     * Size of the common config's sig_arr_main_banner_json_shouye list, set in initData; onResume
     * decides from it whether the banner turns, so it can differ from the number of pages handed
     * to initBanner from the home page response.
     */
    private int bannerCount;
    private List bannerImages;
    private LinearLayout creditTestLayout;
    private int[] indicatorDrawables = new int[]{
            R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused};

    // 滚动广告语
    private int scrollIndex = 0;
    /**
     * Texts shown in rotation; handleResponse clears it and collectScrollTexts refills it, and
     * scrollRunnable picks the entry at scrollIndex modulo its size.
     */
    private List<String> scrollTexts = new ArrayList<String>();
    @ViewInject(R.id.scrolltext)
    private AutoTextView scrollText;
    private List<HomeApplianceBean.DataEntity.NewsEntity> newsEntries = new ArrayList<HomeApplianceBean.DataEntity.NewsEntity>();
    /**
     * Set true in onStop and false in onResume; while it is true, scrollRunnable still shows its
     * text but does not post itself again.
     */
    private boolean paused;
    private List<BannerJsonBean> bannerBeans;
    /**
     * Each of these three arrays has three slots in the same order; goIcons is indexed by row
     * position, the other two by the row's title in bindViewHolder.
     */
    private int[] menuIcons = new int[]{R.drawable.icon_myfen,
            R.drawable.icon_jiadian, R.drawable.icon_xianjindai
    };

    private int[] goIcons = new int[]{
            R.drawable.go_myfen,
            R.drawable.go_jiadian,
            R.drawable.go_xianjindai
    };
    private int[] backgroundDrawables = new int[]{
            R.drawable.bg_myfen,
            R.drawable.bg_jiadian,
            R.drawable.bg_xianjindai
    };
    private Handler handler = new Handler();
    /**
     * Posts itself again before touching the text, so when an exception is caught, such as the
     * division by zero of the modulo on an empty scrollTexts, the 3000 ms loop still goes on
     * unless paused is set.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!paused) {
                    handler.postDelayed(this, 3000);
                }
                scrollText.setText(scrollTexts.get(scrollIndex
                        % scrollTexts.size()));
                scrollText.resetAnimations();

                scrollIndex++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_new_homepage, null);
        bannerImages = new ArrayList();
        bannerBeans = new ArrayList<>();
        bannerView = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        bannerView.setRatio(1.4f);
        mailIcon = (ImageView) view.findViewById(R.id.mail);
        creditTestLayout = (LinearLayout) view.findViewById(R.id.ll_credit_test);
        mailIcon.setOnClickListener(this);
        creditTestLayout.setOnClickListener(this);
        // Must run before introListView is used below and before initIntroList, because it assigns
        // the @ViewInject fields.
        ViewUtils.inject(this, view);

        // Sets the mail icon from the stored message info; mailIcon is already bound at this
        // point, and refreshMessageIcon skips the update whenever it is null.
        refreshMessageIcon();

        introListView.setFocusable(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // mainActivity is assigned here before super.onAttach runs, and initData later uses it as the
        // context for reading the asset.
        this.mainActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Banners come from the home page data cached by an earlier portal response, if one was
        // saved.
        HomeApplianceBean.DataEntity homePageRes = AppPreferences.getInstance().getHomePageRes();
        if (homePageRes != null && homePageRes.getMain_banner_shouye() != null) {
            showBanners(homePageRes.getMain_banner_shouye());
        }
        commonConfig = AppPreferences.getInstance().getCommonConfig();
        // The bundled commonconfig.txt asset is read when the stored config lacks the banner
        // array; if Gson returns null, the stored value is kept and the check below fails again.
        if (commonConfig == null || commonConfig.commons == null || commonConfig.commons.sig_arr_main_banner_json_shouye == null) {
            String assetJson = FileUtils.readAsset(mainActivity, "commonconfig.txt");
            CommonConfigInfo info = GsonUtils.fromJson(assetJson, CommonConfigInfo.class);
            if (info != null) {
                commonConfig = info.data;
            }
        }
        // The intro list is built only when the banner array exists, although initIntroList itself
        // reads sig_arr_homepage_introduce_json.
        if (commonConfig != null && commonConfig.commons != null && commonConfig.commons.sig_arr_main_banner_json_shouye != null) {
            bannerCount = commonConfig.commons.sig_arr_main_banner_json_shouye.size();
            initIntroList();
        }


    }

    private void initIntroList() {
        // Rows are separated by a white divider of 12 dp, converted to pixels for the activity's
        // screen density.
        introListView.setDivider(new ColorDrawable(Color.WHITE));
        introListView.setDividerHeight(DensityUtils.dp2px(getActivity(), 12));
        introAdapter = new HolderListAdapter<CommonConfigInfo.DataBean.CommonsBean.SigArrHomepageIntroduceJsonBean>(getActivity(), R.layout.item_lv_homepage) {
            @Override
            protected void bindViewHolder(ViewHolder viewHolder, final CommonConfigInfo.DataBean.CommonsBean.SigArrHomepageIntroduceJsonBean item) {
                // 首页只展示前两个
                int position = viewHolder.getPosition();
                if (position<=1){
                    final ImageView iv = (ImageView) viewHolder.findView(R.id.iv_title);
                    TextView tvTitleSub = (TextView) viewHolder.findView(R.id.tv_title_sub);
                    TextView tvTerms = (TextView) viewHolder.findView(R.id.tv_terms);
                    TextView tvLabel1 = (TextView) viewHolder.findView(R.id.tv_label1);
                    TextView tvLabel2 = (TextView) viewHolder.findView(R.id.tv_label2);
                    ImageView ivGo = (ImageView) viewHolder.findView(R.id.iv_go);
                    ImageView hot = (ImageView) viewHolder.findView(R.id.hot);
                    RelativeLayout layout = (RelativeLayout) viewHolder.getConvertView();
                    ivGo.setImageResource(goIcons[position]);

                    tvTitleSub.setText(item.subtitle);
                    tvTerms.setText(item.periods);
                    tvLabel1.setText(item.content1);
                    tvLabel2.setText(item.content2);
                    LogUtils.logWithLevel("标题", Log.ERROR, item.maintitle);
                    // The "家电套购" title also shows the hot badge and takes slot 1; "美易分" takes slot
                    // 0, and any other title takes slot 2, both without the badge.
                    if (item.maintitle.equals("家电套购")) {
                        hot.setVisibility(View.VISIBLE);
                        iv.setImageResource(menuIcons[1]);
                        layout.setBackgroundResource(backgroundDrawables[1]);
                    } else if (item.maintitle.equals("美易分")) {
                        hot.setVisibility(View.GONE);
                        iv.setImageResource(menuIcons[0]);
                        layout.setBackgroundResource(backgroundDrawables[0]);
                    } else {
                        hot.setVisibility(View.GONE);
                        iv.setImageResource(menuIcons[2]);
                        layout.setBackgroundResource(backgroundDrawables[2]);
                    }
                    // Tapping the icon of the appliance row opens BigApplicanceActivity and sets the
                    // fromDajiadian flag; any other row opens MeiyifenActivity and clears it.
                    iv.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    boolean appliance = "家电套购".equals(item.maintitle);
                                    intent.setClass(mainActivity, appliance ? BigApplicanceActivity.class : MeiyifenActivity.class);
                                    AppPreferences.getInstance().setFromDajiadian(appliance);
                                    startActivity(intent);
                                }
                            }
                    );
                }

            }
        };
        // At most the first two introduce entries are added; an absent or shorter list gives fewer
        // rows.
        List<CommonConfigInfo.DataBean.CommonsBean.SigArrHomepageIntroduceJsonBean> introduce = commonConfig.commons.sig_arr_homepage_introduce_json;
        for (int i = 0; introduce != null && i < introduce.size() && i < 2; i++) {
            introAdapter.addItem(introduce.get(i));
        }
        introListView.setAdapter(introAdapter);
        introListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the config list directly because the adapter holds its first
                // entries in the same order. Titles other than the two known ones do nothing here,
                // whereas the icon listener opens MeiyifenActivity for them.
                if (commonConfig == null || commonConfig.commons.sig_arr_homepage_introduce_json == null || commonConfig.commons.sig_arr_homepage_introduce_json.size() < 1) {
                    return;
                }
                if (StringUtils.isBlank(commonConfig.commons.sig_arr_homepage_introduce_json.get(position).maintitle)) {
                    return;
                }
                if ("美易分".equals(commonConfig.commons.sig_arr_homepage_introduce_json.get(position).maintitle)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MeiyifenActivity.class);
                    AppPreferences.getInstance().setFromDajiadian(false);
                    startActivity(intent);
                } else if ("家电套购".equals(commonConfig.commons.sig_arr_homepage_introduce_json.get(position).maintitle)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BigApplicanceActivity.class);
                    AppPreferences.getInstance().setFromDajiadian(true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a bannerCount of exactly 1 keeps the banner still; any other value, including 0
        // when no config was found, calls startTurning(5000).
        if (!TextUtils.isEmpty(String.valueOf(bannerCount)) && bannerCount == 1) {
            bannerView.stopTurning();
        } else {
            bannerView.startTurning(5000);
        }
        // Clearing paused lets the scroll runnable reschedule again, but it does not post it. The
        // loop restarts only when the response in loadHomePortal arrives.
        paused = false;
        // Requested on each resume, so the banner cache, credit-test visibility and news texts are
        // refreshed every time the screen comes back.
        loadHomePortal();

    }

    @Override
    public void onPause() {
        // Only the banner stops here; the news loop keeps running until onStop.
        super.onPause();
        //暂停轮播
        bannerView.stopTurning();
    }


    /*
    *
    * 页面滚动时调用
    * */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
    }

    /*
    *
    * 新的页面被选中时调用
    * */
    @Override
    public void onPageSelected(int position) {
    }

    /*
    *
    *
    * 滑动状态改变时调用
    * */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageStateChanged(int state) {

    }

    @Override
    public void initView(View v) {
        switch (v.getId()) {
            case R.id.mail:
                openMessageBox();
                break;
            case R.id.ll_credit_test:
                // FMAgent.onEvent is called three times: the second result is only logged, and
                // only the third goes into EXTRA_BLACK_BOX next to the stored token.
                if (ensureAuthenticated()) {
                    FMAgent.onEvent(getActivity());
                    LogUtils.logTagged("TONDDUN", FMAgent.onEvent(getActivity()));
                    Intent intent = new Intent(getActivity(), EmptyWebActivity.class);
                    intent.putExtra(EmptyWebActivity.EXTRA_TOKEN, AppPreferences.getInstance().getToken());
                    intent.putExtra(EmptyWebActivity.EXTRA_BLACK_BOX, FMAgent.onEvent(getActivity()));
                    startActivity(intent);
                }
                break;
        }
    }

    private void openMessageBox() {
        // Uses the stored config rather than the commonConfig field, so when nothing is stored the
        // tap does nothing, even if initData fell back to the asset.
        CommonConfigInfo.DataBean commonConfigBean = AppPreferences.getInstance().getCommonConfig();
        if (commonConfigBean != null) {
            String fullUrl = commonConfigBean.commons.h5_base_url;
            if (mainActivity.checkAuthAndLogin()) {
                Intent intent = new Intent(mainActivity, MessageBoxAct.class);
                // The url is h5_base_url + introduce_app_url + "?app=" + token, so for base B,
                // path P and token T it is "BP?app=T"; the logged url leaves out the query holding
                // the token.
                intent.putExtra("url", fullUrl + commonConfigBean.commons.introduce_app_url + "?app=" + AppPreferences.getInstance().getToken());
                Log.e("url", fullUrl + commonConfigBean.commons.introduce_app_url);
                intent.putExtra("title", "消息中心");
                startActivity(intent);
            }
        }
    }

    /**
     * A null list is ignored; otherwise each page gets a fresh BannerHolder, and this fragment
     * becomes both the page change and the page state listener.
     */
    private void initBanner(List list) {
        if (list != null) {
            bannerView.setPages(
                    new HolderCreator() {
                        @Override
                        public Object createHolder() {
                            return newHolder();
                        }

                        public BannerHolder newHolder() {
                            return new BannerHolder();
                        }
                    }, list).setOnPageChangeListener(this);
            bannerView.setPageIndicator(indicatorDrawables);
            bannerView.setPageStateListener(this);
            // A single page is fixed in place, with manual paging, turning and looping all
            // switched off.
            if (list.size() == 1) {
                bannerView.setManualPageable(false);//设置手动影响(设置了该项无法手动切换)
                bannerView.stopTurning();
                bannerView.setLoopEnabled(false);
            }
        }

    }

    /**
     * Only a total of exactly "1" shows the unread icon, while "0", "3" or a null total show the
     * normal one; with no stored info or no mailIcon, the icon is left untouched.
     */
    public void refreshMessageIcon() {
        NewMessageInfo.DataBean newMessageInfo = AppPreferences.getInstance().getNewMessageInfo();
        if (newMessageInfo != null&& mailIcon!=null) {
            String total = newMessageInfo.total;
            if ("1".equals(total)) {
                mailIcon.setImageResource(R.drawable.message_unread);
            } else {
                mailIcon.setImageResource(R.drawable.message_normal);
            }
        }

    }

    /**
     * Copies the image url, content, title and subtitle of each entity into bannerBeans, which is
     * cleared and reused, then hands it to initBanner. bannerBeans is created in inflateView, so
     * that call must come first; a null list changes nothing, and an empty one gives initBanner no
     * pages.
     */
    public void showBanners(List<HomeApplianceBean.DataEntity.MainBannerShouyeEntity> bannerShouyeEntities) {

        if (bannerShouyeEntities != null) {
            bannerBeans.clear();
            for (HomeApplianceBean.DataEntity.MainBannerShouyeEntity entity : bannerShouyeEntities
                    ) {
                BannerJsonBean bean = new BannerJsonBean();
                bean.setImgUrl(entity.imgUrl);
                bean.setContent(entity.content);
                bean.setTitle(entity.title);
                bean.setSubtitle(entity.subtitle);
                bannerBeans.add(bean);
            }
            initBanner(bannerBeans);
        }
    }

    /**
     * The JsonCallback is built with HomeApplianceBean.class, and onResponse forwards the parsed
     * bean to handleResponse, which runs the base onResponse first.
     */
    private void loadHomePortal() {
        OkHttpUtils
                .get()
                .url("/finance/productGroupPortal?productGroup=HEAS")
                .build()
                .execute(new JsonCallback<HomeApplianceBean>(HomeApplianceBean.class) {
                    @Override
                    public void onResponse(HomeApplianceBean response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    public void handleResponse(HomeApplianceBean bean, int id) {
                        super.onResponse(bean, id);
                        if (bean != null) {

                            // State 0 is the success path; any other state only shows showMessage
                            // as a toast when that message is present.
                            if (bean.getState() == 0) {
                                if (bean.getData() != null) {

                                    List<HomeApplianceBean.DataEntity.MainBannerShouyeEntity> mainBannerShouye = bean.getData().getMain_banner_shouye();
                                    // The data is cached for the next initData only when it
                                    // carries a banner list.
                                    if (mainBannerShouye!=null){
                                        AppPreferences.getInstance().setHomePageRes(bean.getData());
                                        showBanners(mainBannerShouye);
                                    }
                                    // Setting scrollIndex to the news count n makes the first run
                                    // show entry n % n = 0; with 3 entries the runs show 0, 1, 2,
                                    // then 0 again.
                                    scrollIndex = bean.getData().getNews().size();
                                    // newsEntries and scrollTexts are refilled on each response, and
                                    // collectScrollTexts copies its first n entries.
                                    newsEntries.clear();
                                    scrollTexts.clear();
                                    newsEntries.addAll(bean.getData().getNews());
                                    // The credit-test entry is shown only when the preview list
                                    // has at least one element.
                                    if (bean.getData().preview == null || bean.getData().preview.size() == 0) {
                                        creditTestLayout.setVisibility(View.GONE);
                                    } else {
                                        if (bean.getData().preview.size() > 0) {
                                            creditTestLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // With no news the running loop is left as it is; otherwise
                                    // any pending run is removed before a new one is posted with
                                    // no delay, so the loop restarts instead of gaining a second
                                    // scheduled copy.
                                    if (scrollIndex > 0) {
                                        collectScrollTexts(scrollIndex, newsEntries);
                                        handler.removeCallbacks(scrollRunnable);
                                        handler.postDelayed(scrollRunnable, 0);
                                    }
                                }

                            } else if (bean.getShowMessage() != null) {
                                ToastUtils.showMessage(bean.getShowMessage());
                            }

                        }
                    }

                });

    }

    /**
     * 收集滚动展示的消息文本
     */
    public void collectScrollTexts(int n, List<HomeApplianceBean.DataEntity.NewsEntity> newsEntries) {
        // Appends the messages of the first n entries without clearing; n must not exceed
        // newsEntries.size(), and handleResponse passes exactly that size.
        for (int i = 0; i < n; i++) {
            scrollTexts.add(newsEntries.get(i).getMsg());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // paused keeps a later run, such as one posted by a response arriving after onStop, from
        // posting itself again, while removeCallbacks drops the run already waiting.
        paused = true;
        handler.removeCallbacks(scrollRunnable);
    }
}

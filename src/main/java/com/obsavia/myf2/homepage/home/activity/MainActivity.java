package com.obsavia.myf2.homepage.home.activity;

import android.view.View;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.NewMessageInfo;
import com.obsavia.myf2.homepage.home.fragment.CheckFragment;
import com.obsavia.myf2.homepage.home.fragment.HomeFragment;
import com.obsavia.myf2.homepage.home.fragment.UserCenterFragment;
import com.obsavia.myf2.utils.LogUtils;
import com.megvii.demo.util.m;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 程序主界面，包含首页、查询、我的三个标签页
 * 
 */
public class MainActivity extends BaseFragmentActivity {

    private TabItem homeTab;
    private TabItem checkTab;
    private TabItem mineTab;

    /**
     * Tabs are added in index order 0, 1, 2. onUnreadInfo casts tab 0's fragment to HomeFragment,
     * so the home tab must keep that class.
     */
    @Override
    public void setupTabs(ArrayList<TabItem> tabs) {
        homeTab = new TabItem(R.string.main_home, getResources().getDrawable(R.drawable.selector_tab_mail), 0, HomeFragment.class);
        tabs.add(homeTab);
        checkTab = new TabItem(R.string.main_check, getResources().getDrawable(R.drawable.selector_tab_check), 1, CheckFragment.class);
        tabs.add(checkTab);
        mineTab = new TabItem(R.string.main_mine, getResources().getDrawable(R.drawable.selector_tab_mine), 2, UserCenterFragment.class);
        tabs.add(mineTab);
    }

    @Override
    public void initData() {
        // Both licence checks run on a worker thread, so startup doesn't wait on them.
        fetchUnreadMessages();
    }

    @Override
    public void initViews() {
        setImmersiveStatusBar(true);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unread state is refreshed on every resume, but only for a logged-in user.
        if (dataCenter.hasToken()) { // 如果已登录，获取未读消息数
            loadUnreadInfo();
        }
    }

    /**
     * Fetches the unread message info. On state 0 it caches the data and
     * then redraws the home icon from it; errors leave the cache unchanged.
     */
    private void loadUnreadInfo() {
        OkHttpUtils.get().url("/rest/message/unread").build().execute(new JsonCallback<NewMessageInfo>(NewMessageInfo.class) {
            @Override
            public void onResponse(NewMessageInfo object, int id) {
                onUnreadInfo(object, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            public void onUnreadInfo(NewMessageInfo object, int id) {
                if (object != null && object.state==0) {
                    dataCenter.setNewMessageInfo(object.data);
                    HomeFragment fragment = (HomeFragment) homeTab.getFragment();
                    fragment.refreshMessageIcon();
                }
            }
        });
    }

    // Face++ 活体检测联网授权
    private void loadMessageConfig() {
        String livenessLicence = com.megvii.demo.util.a_2.b(this);
        com.megvii.a.b auth = new com.megvii.a.b(application);
        LivenessLicenseManager manager = new LivenessLicenseManager(application);
        auth.a(manager);
        // 联网授权
        auth.c(livenessLicence);
        // A positive day count stores licensed = true. Zero or less stores false, so a failed
        // check overwrites an earlier success.
        long leftDay = manager.a();
        if (leftDay > 0) {
            LogUtils.logTagged("MainActivity", "face++ 联网授权成功");
            AppPreferences.getInstance().setInitFacePlus(true);
        } else {
            AppPreferences.getInstance().setInitFacePlus(false);
            LogUtils.logTagged("MainActivity", "face++ 联网授权失败");
        }
    }

    // 身份证质量检测联网授权
    private void loadCommonConfig() {
        String sign = m.a(this);
        com.megvii.a.b auth = new com.megvii.a.b(application);
        IDCardQualityLicenseManager manager = new IDCardQualityLicenseManager(application);
        auth.a(manager);
        // 联网授权
        auth.c(sign);
        // Same rule as the liveness check: only a positive count marks the ID card check as
        // licensed.
        long leftDay = manager.a();
        if (leftDay > 0) {
            LogUtils.logTagged("MainActivity", "IDCard 联网授权成功");
            AppPreferences.getInstance().setInitIDCardPlus(true);
        } else {
            AppPreferences.getInstance().setInitIDCardPlus(false);
            LogUtils.logTagged("MainActivity", "IDCard 联网授权失败");
        }
    }

    // 在子线程中进行联网授权
    private void fetchUnreadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMessageConfig();
                loadCommonConfig();
            }
        }).start();
    }

}

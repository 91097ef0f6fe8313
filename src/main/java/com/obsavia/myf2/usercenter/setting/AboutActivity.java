/*
 * Shows the about page: the installed app version as a label, and one entry that opens an in-app
 * web page whose url comes from the cached common config. Setup caches the config's commons part,
 * looks up the views, prints the version and registers the entry with this activity as its click
 * listener. The page-start time is kept so the stay duration can be reported once, on the first
 * tap of the entry.
 */
package com.obsavia.myf2.usercenter.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.tendcloud.tenddata.TCAgent;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {


    private RelativeLayout functionItem;

    private TextView versionView;
    private CommonConfigInfo.DataBean.CommonsBean commons;
    private boolean reported;
    private long startTime;

    @Override
    public void initData() {
        setContentView(R.layout.activity_about);
        setupTitleBar("关于", false);

        TCAgent.onPageStart(this, "关于");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void initViews() {
        // Without a loaded common config, commons stays null and the entry later opens the web
        // page with only a title and no url extra.
        if (dataCenter.getCommonConfig() != null)
            commons = dataCenter.getCommonConfig().commons;
    }

    @Override
    public void initListeners() {
        functionItem = (RelativeLayout)findViewById(R.id.rl_function);

        versionView = (TextView)findViewById(R.id.tv_version);
        showVersion();
    }

    @Override
    public void initEvents() {
        functionItem.setOnClickListener(this);
    }

    @Override
    public void onClickEvent(View v) {
        Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.rl_function:
                TCAgent.onEvent(this, "关于", "功能介绍");
                intent.putExtra("title", "功能介绍");
                if (commons != null)
                    intent.putExtra("url", commons.h5_base_url + commons.introduce_func_url);
                break;

            default:
                break;
        }

        // The reported flag limits the stay-duration report to the first tap within this activity
        // instance.
        if (!reported) {
            reportPageStayDuration(this, startTime, "关于");
            reported = true;
        }

        startActivity(intent);
    }

    private void showVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // Prefixes the versionName with v, so "2.3.1" shows as "v2.3.1"; if the package lookup
            // throws, the label keeps the text it had from the layout.
            versionView.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "关于");
    }
}

/*
 * Full-screen welcome screen that, on each start, refreshes server data cached in AppPreferences
 * and then opens SplashActivity after a delay. On the first start after install it fetches common
 * config, message config and the city list directly. Every start also fetches event cities and
 * version info. checkVersion compares the server's three version strings with the cached beans and
 * refetches stale ones. Each fetch that fails or returns a nonzero state falls back to a bundled
 * asset file and sets the matching from-local flag. The delay runs on splashThread, which onStop
 * interrupts, so leaving the screen cancels the jump.
 */
package com.obsavia.myf2.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obsavia.myf2.fillbaseinfo.bean.CityInfo;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.callback.StringCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.bean.MessageConfigInfo;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.loancalculator.bean.ServerVersionInfo;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.GsonUtils;

//闪屏页
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Milliseconds the delay thread sleeps before opening the guide; 2000 means two seconds.
     */
    public int splashDelay = 2000;
    /**
     * The delay thread of the current start; onStop interrupts it, and the next onStart begins a
     * new one.
     */
    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21 (LOLLIPOP), so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            View decorView = getWindow().getDecorView();
            // The two flags are ORed into one mask that hides the status bar and keeps the layout
            // stable as bars appear or hide.
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //隐藏actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the requests go out, so this branch runs only once even if
        // the fetches fail; failures still fall back to assets through the callbacks.
        if (AppPreferences.getInstance().isSaveFirstInstallFlag()) {
            AppPreferences.getInstance().setSaveFirstInstallFlag(false);
            loadCommonConfig();
            loadMessageConfig();
            loadCities();
        }

        // These run on every start, so the version check may fetch a config again right after the
        // first-install branch fetched it.
        loadHaveCities();
        checkVersion();
        scheduleSplash();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // splashThread is always set, because onStart calls scheduleSplash before any onStop can
        // run.
        splashThread.interrupt();
    }

    //延时后跳转到引导页
    private void scheduleSplash() {
        splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //闪屏展示时长
                    Thread.sleep(splashDelay);
                } catch (InterruptedException e) {
                    // Interrupted by onStop: the screen was left, so the guide is not opened.
                    e.printStackTrace();
                    return;
                }
                // Reached only when the full delay passed without an interrupt.
                startActivity(new Intent(WelcomeActivity.this, SplashActivity.class));
                finish();
            }
        });
        splashThread.start();
    }

    public void checkVersion() {
        OkHttpUtils.get().url("/config/version").build().execute(new JsonCallback<ServerVersionInfo>(ServerVersionInfo.class) {
            @Override
            public void onResponse(ServerVersionInfo response, int id) {
                handleVersionInfo(response, id);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // Without a version answer, all three caches are overwritten from bundled assets
                // rather than kept as they were.
                super.onError(call, e, id);
                loadCachedCommonConfig();
                loadCachedMessageConfig();
                loadCachedCities();
            }

            public void handleVersionInfo(ServerVersionInfo info, int id) {
                // A state of 0 counts as success; any other state or a null body takes the same
                // asset fallback as a network error.
                if (info != null && info.getState() == 0) {
                    checkConfigVersions(info.getData());
                } else {
                    loadCachedCommonConfig();
                    loadCachedMessageConfig();
                    loadCachedCities();
                }
            }
        });

    }

    /**
     * Each of the three blocks refetches when nothing is cached, when the cached version string
     * differs from the server's, or when the cached copy came from an asset. Example: a cached
     * common version "5" and a server version "6" differ, so loadCommonConfig runs; with both at
     * "6", it runs only if isReadFromLocal is true.
     */
    private void checkConfigVersions(ServerVersionInfo.DataEntity serverVersions) {
        AppPreferences prefs = AppPreferences.getInstance();
        CommonConfigInfo.DataBean current = prefs.getCommonConfig();
        if (current == null) {
            loadCommonConfig();
        } else if (!current.version.equals(serverVersions.getCommonConfigurationVersion()) || AppPreferences.getInstance().isReadFromLocal()) {
            loadCommonConfig();
        }
        MessageConfigInfo.DataBean currentMessageInfo = prefs.getMessageConfig();
        if (currentMessageInfo == null) {
            loadMessageConfig();
        } else if (!currentMessageInfo.version.equals(serverVersions.getMessageConfigurationVersion()) || AppPreferences.getInstance().isMessageInfoFromLocal()) {
            loadMessageConfig();
        }
        CityInfo.DataBean currentCityList = prefs.getCityList();
        if (currentCityList == null) {
            loadCities();
        } else if (!currentCityList.version.equals(serverVersions.getAllCityListVersion()) || AppPreferences.getInstance().isCityFromLocal()) {
            loadCities();
        }
    }

    public void loadCities() {
        OkHttpUtils.get().tag(this).url("/cities/all").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // state is the StringCallback field, read after super.onResponse has handled the
                // body. A value of 0 stores the raw response string and clears the from-local
                // flag.
                if (state == 0) {
                    AppPreferences.getInstance().setCityList(response);
                    AppPreferences.getInstance().setCityFromLocal(false);
                } else {
                    loadCachedCities();
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                // After a network failure the cities come from allcity.txt and are marked as
                // local, so the next successful version check fetches them again.
                loadCachedCities();
            }
        });
    }

    public void loadCommonConfig() {
        OkHttpUtils.get().url("/config/common").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (state == 0) {
                    AppPreferences.getInstance().setCommonConfig(response);
                    AppPreferences.getInstance().setReadFromLocal(false);
                } else {
                    loadCachedCommonConfig();
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadCachedCommonConfig();
            }
        });
    }

    public void loadMessageConfig() {
        OkHttpUtils.get().url("/config/message").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (state == 0) {
                    AppPreferences.getInstance().setMessageConfig(response);
                    AppPreferences.getInstance().setMessageInfoFromLocal(false);
                } else {
                    loadCachedMessageConfig();
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                loadCachedMessageConfig();
            }
        });
    }

    public void loadHaveCities() {
        OkHttpUtils.get().url("/cities/event").build().execute(new JsonCallback<HaveCityModel>(HaveCityModel.class) {
            @Override
            public void onResponse(HaveCityModel response, int id) {
                handleCities(response, id);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // Nothing is written here, so on failure the previously stored active cities stay
                // as they were.
                super.onError(call, e, id);
            }

            public void handleCities(HaveCityModel response, int id) {
                // The parsed model is turned back into JSON because AppPreferences stores it as a
                // string.
                String jsonStr = GsonUtils.toJson(response);
                AppPreferences.getInstance().setActiveCitys(jsonStr);
            }
        });
    }

    public void loadCachedCommonConfig() {
        // Reads commonconfig.txt from the app's assets. Setting the from-local flag makes
        // checkConfigVersions refetch this config on a later start, even if the versions match.
        String commonConfig = FileUtils.readAsset(this, "commonconfig.txt");
        AppPreferences.getInstance().setCommonConfig(commonConfig);
        AppPreferences.getInstance().setReadFromLocal(true);
    }

    public void loadCachedMessageConfig() {
        // Same pattern as loadCachedCommonConfig, using messageinfo.txt and the message from-local
        // flag.
        String messageConfig = FileUtils.readAsset(this, "messageinfo.txt");
        AppPreferences.getInstance().setMessageConfig(messageConfig);
        AppPreferences.getInstance().setMessageInfoFromLocal(true);
    }

    public void loadCachedCities() {
        String cityInfo = FileUtils.readAsset(this, "allcity.txt");
        AppPreferences.getInstance().setCityList(cityInfo);
        AppPreferences.getInstance().setCityFromLocal(true);
    }
}

/*
 * Sets up process-wide services when the app starts. onCreate first publishes the singleton, then
 * configures FMAgent, crash reporting, the shared location client, the HTTP stack, image loading,
 * toasts, the bank icon table, analytics and the gesture lock, in that order. Static fields expose
 * the instance, the activity list and the location client to other classes. bankIconMap is an
 * instance field that screens read through the application object. initHttp builds one OkHttp
 * client with a bundled CA certificate and a common User-Agent header, and registers both with
 * OkHttpUtils.
 */
package com.obsavia.myf2.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.tongdun.android.shell.FMAgent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.network.https.HttpsUtils;
import com.obsavia.myf2.framework.network.log.LoggerInterceptor;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.utils.LogUtils;
import com.obsavia.myf2.utils.ToastUtils;
import com.obsavia.myf2.widget.gesturepassword.GesturePasswordManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class SoftApplication extends Application {
    /**
     * Shared list that TransActivity walks, finishing every entry, when the user declines an
     * update; null entries are skipped there.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();
    public static SoftApplication instance;
    /**
     * Holds a fixed label until setCurrentUserKey replaces it; because it is static, one value is
     * shared across the whole process.
     */
    public static String currentUserKey = "CURRENT_USER";
    /**
     * Maps a four-character code to a drawable id. It is filled by initBankIcons during onCreate,
     * so it is null before then, and several keys share one drawable.
     */
    public HashMap<String, Integer> bankIconMap;
    /**
     * Created lazily by getLocationClient and then reused for the life of the process.
     */
    public static AMapLocationClient locationClient = null;


    Executor executor = null;

    @Override
    public void onCreate() {
        // Assigned before anything else because getLocationClient and the logging interceptor in
        // initHttp both read the static instance; assigning it later would hand them null.
        instance = this;
        super.onCreate();
        // The same environment string is passed to FMAgent.init and logged under a tag.
        String env = "production";
        FMAgent.init(this, env);
        LogUtils.logTagged("TONDDUN", env);

        // The last argument is the crash reporter's debug switch, left off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //init location
        initLocation();

        //初始化http okhttp
        initHttp();

        //init initImageLoader
        initImageLoader();

        ToastUtils.init(this);

        //init bankIcon maps
        initBankIcons();

        initTalkingData();

        // Gesture lock: shown when the app comes back to the foreground
        GesturePasswordManager.getInstance().start();
    }

    private void initTalkingData() {
        // Turns on the analytics agent's own logging before init; after init the agent is asked to
        // report uncaught exceptions as well as the crash reporter.
        TCAgent.LOG_ON = true;
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", "TalkingData");
        TCAgent.setReportUncaughtExceptions(true);
    }

    private void initBankIcons() {
        // Keys are the first four characters of a bank code, which is how SupportBanksActivity
        // looks them up; a repeated key would keep only the last icon.
        bankIconMap = new HashMap();
        bankIconMap.put("0103", R.drawable.bank_icon_abc);
        bankIconMap.put("0403", R.drawable.bank_icon_bccb);
        bankIconMap.put("6522", R.drawable.bank_icon_bcd);
        bankIconMap.put("1418", R.drawable.bank_icon_bjrcb);
        bankIconMap.put("0104", R.drawable.bank_icon_boc);
        bankIconMap.put("2519", R.drawable.bank_icon_boc);
        bankIconMap.put("4798", R.drawable.bank_icon_boc);
        bankIconMap.put("0301", R.drawable.bank_icon_bocom);
        bankIconMap.put("0401", R.drawable.bank_icon_bos);
        bankIconMap.put("0317", R.drawable.bank_icon_cbhb);
        bankIconMap.put("0105", R.drawable.bank_icon_ccb);
        bankIconMap.put("2507", R.drawable.bank_icon_ccb);
        bankIconMap.put("2527", R.drawable.bank_icon_ccb);
        bankIconMap.put("2533", R.drawable.bank_icon_ccb);
        bankIconMap.put("0303", R.drawable.bank_icon_ceb);
        bankIconMap.put("6303", R.drawable.bank_icon_ceb);
        bankIconMap.put("0309", R.drawable.bank_icon_cib);
        bankIconMap.put("0308", R.drawable.bank_icon_cmb);
        bankIconMap.put("0302", R.drawable.bank_icon_citic);
        bankIconMap.put("6302", R.drawable.bank_icon_citic);
        bankIconMap.put("0305", R.drawable.bank_icon_cmbc);
        bankIconMap.put("0316", R.drawable.bank_icon_czb);
        bankIconMap.put("0306", R.drawable.bank_icon_gdb);
        bankIconMap.put("0320", R.drawable.bank_icon_hkbea);
        bankIconMap.put("2502", R.drawable.bank_icon_hkbea);
        bankIconMap.put("6320", R.drawable.bank_icon_hkbea);
        bankIconMap.put("0304", R.drawable.bank_icon_hxb);
        bankIconMap.put("6304", R.drawable.bank_icon_hxb);
        bankIconMap.put("6423", R.drawable.bank_icon_hzcb);
        bankIconMap.put("0423", R.drawable.bank_icon_hzcb);
        bankIconMap.put("0102", R.drawable.bank_icon_icbc);
        bankIconMap.put("2647", R.drawable.bank_icon_icbc);
        bankIconMap.put("0525", R.drawable.bank_icon_mtbank);
        bankIconMap.put("6408", R.drawable.bank_icon_nbb);
        bankIconMap.put("0408", R.drawable.bank_icon_nbb);
        bankIconMap.put("0424", R.drawable.bank_icon_njcb);
        bankIconMap.put("6424", R.drawable.bank_icon_njcb);
        bankIconMap.put("0307", R.drawable.bank_icon_pingan);
        bankIconMap.put("0610", R.drawable.bank_icon_pingan);
        bankIconMap.put("0510", R.drawable.bank_icon_pingan);
        bankIconMap.put("0410", R.drawable.bank_icon_pingan);
        bankIconMap.put("6100", R.drawable.bank_icon_psbc);
        bankIconMap.put("0100", R.drawable.bank_icon_psbc);
        bankIconMap.put("0310", R.drawable.bank_icon_spdb);
        bankIconMap.put("6310", R.drawable.bank_icon_spdb);
        bankIconMap.put("6501", R.drawable.bank_icon_srcb);
        bankIconMap.put("1401", R.drawable.bank_icon_srcb);
        bankIconMap.put("6473", R.drawable.bank_icon_zjtlcb);
    }

    private void initHttp() {
        InputStream certificates = null;

        HttpsUtils.SSLParams sslParams = null;
        try {
            // The CA certificate from the app's assets becomes the socket factory and trust
            // manager the client uses for HTTPS.
            certificates = getAssets().open("ca.crt");
            sslParams = HttpsUtils.getSslSocketFactory(null, null, certificates);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.logMessage("==========================e.printStackTrace();");
        }
        // One client with 20-second connect and read timeouts and a logging interceptor, with host
        // name checking passed to the platform's default verifier.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("TAG", instance))
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Passing the check to the default verifier keeps standard host name
                        // matching against the certificate.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build();

        Map<String, String> headers = new HashMap<>();
        // With version name "2.1.0" the header is "Android#2.1.0"; if the package lookup fails it
        // is just "Android#".
        headers.put("User-Agent", "Android#" + getVersionName());
        // Registers the header map and then the client with OkHttpUtils, whose request builders
        // the activities use.
        OkHttpUtils.setCommonHeadrs(headers);
        OkHttpUtils.initClient(okHttpClient);
    }

    //获取应用程序版本名
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // Starts empty, so a failed lookup returns "" and not null.
        String version = "";
        try {
            // Flags of 0 ask for only the basic package info, which includes versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void initLocation() {
        // Builds the options for one high-accuracy fix with a reverse-geocoded address, active
        // Wi-Fi scanning and mock locations refused; this method applies the options but does not
        // start the client.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式
        option.setNeedAddress(true);//设置是否返回逆地理地址信息
        option.setInterval(2000);//设置定位间隔
        option.setOnceLocation(true);//设置是否单次定位
        option.setWifiActiveScan(true);//设置是否开启wifi扫描
        option.setMockEnable(false);//设置是否允许模拟位置

        // Going through getLocationClient creates the shared client if needed, so the options land
        // on the same object later callers get.
        getLocationClient().setLocationOption(option);
    }

    /**
     * Creates the client on first call, using the application as context; this needs instance to
     * be set, which onCreate does first.
     */
    public static AMapLocationClient getLocationClient() {
        if(locationClient == null) {
            locationClient = new AMapLocationClient(instance);
        }
        return locationClient;
    }

    private void initImageLoader() {
        // Every display shows caculator_bg while loading and caches images both in memory and on
        // disk.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.caculator_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Thread priority 3, one cached size per image in memory, disk files named by the MD5 of
        // the image URI, and LIFO queueing so the images requested most recently load first.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayImageOptions)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Must run before any ImageLoader display call; from then on the library's singleton holds
        // this configuration.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    /**
     * Although this is an instance method, it writes the static field, so the new key is seen
     * across the process.
     */
    public void setCurrentUserKey(String phone) {
        currentUserKey = phone;
    }
}

package com.obsavia.myf2.homepage.home.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.storage.TempDirs;

/**
 * 通过服务发广播
 * 每5次任务，切换一次网络状态
 */
public class PollService extends Service {

    public static String POLLING_SERVICE_NAME = "com.obsavia.myf2.homepage.home.activity.PollingService";
    int pollCount = 0;
    boolean isOffline = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //服务第一次被创建
    @Override
    public void onCreate() {
        Log.d("TAG", "onCreate");
    }

    //每次启动服务都会执行此方法
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("TAG", "onStart");
        new PollingThread().start();
    }

    /**
     * Each onStart runs one of these threads once. Every fifth start sends a broadcast, and the
     * broadcasts alternate, starting with offline. For example, starts 5, 10 and 15 give offline,
     * online and offline. The threads take turns on the service, so no count or state is lost.
     */
    class PollingThread extends Thread {
        @Override
        public void run() {
            Log.d("TAG", "Polling...");
            synchronized (PollService.this) {
                ++pollCount;
                if (pollCount % 5 == 0) {
                    Log.d("TAG", "New message!");
                    Log.d("TAG", "开启网络请求。根据请求结果来判断网络状态，更新UI");
                    if (isOffline) {
                        PollService.this.broadcastOnline();
                    } else {
                        PollService.this.broadcastOffline();
                    }
                }
            }
        }
    }

    /**
     * 广播网络异常状态
     */
    private void broadcastOffline() {
        // Sends SHOW_NETWORK_ERROR_EXTRA true, then marks the state so that the next fifth start
        // sends the online broadcast.
        Intent intent = new Intent(BaseActivity.ERROR_BROADCAST_ACTION);
        intent.putExtra(BaseActivity.SHOW_NETWORK_ERROR_EXTRA, true);
        sendBroadcast(intent);
        isOffline = true;
        TempDirs.isTest = false;
    }

    private void broadcastOnline() {
        // Sends SHOW_NETWORK_ERROR_EXTRA false and sets the state back, so that the next fifth
        // start sends offline again.
        Intent intent = new Intent(BaseActivity.ERROR_BROADCAST_ACTION);
        intent.putExtra(BaseActivity.SHOW_NETWORK_ERROR_EXTRA, false);
        sendBroadcast(intent);
        isOffline = false;

        TempDirs.isTest = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "Service:onDestroy");
    }
}

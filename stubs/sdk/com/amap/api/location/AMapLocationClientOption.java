// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: request options.
package com.amap.api.location;

/**
 * The stand-in reads the interval and the one-fix flag; mode, address, Wi-Fi scan and mock
 * settings have nothing to act on here.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private long interval = 2000;
    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }
}

// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: the location client.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the device's location. The location is the one named by the system property
 * "myf2.location", as "latitude,longitude,city[,cityCode]" (for example
 * "39.9087,116.3975,北京市,010"). Without it every request fails with error code 13 (no network,
 * cell or GPS fix). startLocation delivers the result to the listener on the main thread; unless
 * the option asks for one fix only, it keeps reporting at the option's interval until
 * stopLocation.
 */
public class AMapLocationClient {

    public static final String LOCATION_PROPERTY = "myf2.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        String setting = System.getProperty(LOCATION_PROPERTY);
        String[] parts = setting == null ? new String[0] : setting.split(",");
        if (parts.length >= 3) {
            try {
                location.setLatitude(Double.parseDouble(parts[0].trim()));
                location.setLongitude(Double.parseDouble(parts[1].trim()));
                location.setCity(parts[2].trim());
                if (parts.length >= 4) {
                    location.setCityCode(parts[3].trim());
                }
                location.setTime(System.currentTimeMillis());
                return location;
            } catch (NumberFormatException e) {
                // falls through to the failure below
            }
        }
        location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
        location.setErrorInfo("定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用");
        return location;
    }
}

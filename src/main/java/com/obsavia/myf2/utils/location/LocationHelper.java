/*
 * Takes one location fix from the client shared through SoftApplication. requestLocation sets a
 * listener on that client and starts it. The listener stops the client on the first non-null
 * result, stores the coordinates when the fix succeeded, and passes the result to the callback.
 */
package com.obsavia.myf2.utils.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.obsavia.myf2.application.SoftApplication;

/**
 * 定位帮助类:通过应用共用的高德定位客户端取一次位置,
 * 成功后记下经纬度并停止定位,结果交给回调(可为空)
 */
public class LocationHelper {

    //最近一次定位成功的经度、纬度,未定位成功前为0
    public static double longitude;
    public static double latitude;

    public interface LocationCallback {
        void onLocated(AMapLocation aMapLocation);
    }

    //只记录经纬度
    public static void requestLocation() {
        requestLocation(null);
    }

    public static void requestLocation(final LocationCallback callback) {
        final AMapLocationClient client = SoftApplication.getLocationClient();
        // Each request sets a fresh listener that carries this call's callback.
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result neither stops the client nor reaches the callback.
                if (aMapLocation == null)
                    return;
                //每次请求只取一次结果
                client.stopLocation();
                // A failed fix keeps the previous coordinates, but the callback still receives it,
                // so callbacks must check getErrorCode themselves.
                if (aMapLocation.getErrorCode() == 0) {
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();
                }
                if (callback != null) {
                    callback.onLocated(aMapLocation);
                }
            }
        });
        client.startLocation();
    }

}

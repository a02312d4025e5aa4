package com.example.iland.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：全应用共用一个LocationClient，定位结果带地址(省份、城市)。
 * 同一时间只有一个监听器：registerLocation换掉上一个界面注册的监听器。
 */
public class BaiduMapUtil {

    private static BaiduMapUtil sInstance;

    private LocationClient mLocationClient;
    private BDLocationListener mListener;

    private BaiduMapUtil() {
    }

    public static synchronized BaiduMapUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduMapUtil();
        }
        return sInstance;
    }

    public void registerLocation(Context context, BDLocationListener listener) {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(3000);
            mLocationClient.setLocOption(option);
        }
        if (mListener != null) {
            mLocationClient.unRegisterLocationListener(mListener);
        }
        mListener = listener;
        mLocationClient.registerLocationListener(listener);
    }

    /**
     * 界面销毁时调用：监听器仍是当前注册的那个时注销它并停止定位，单例不再持有该界面。
     */
    public void unRegisterLocation(BDLocationListener listener) {
        if (mLocationClient != null && mListener == listener) {
            mLocationClient.unRegisterLocationListener(listener);
            mListener = null;
            stopLocation();
        }
    }

    /**
     * 开始定位；已在定位中时再请求一次，让新注册的监听器也收到结果。
     */
    public void startLocation() {
        if (mLocationClient == null) {
            return;
        }
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    public void stopLocation() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    public boolean isLocationStarted() {
        return mLocationClient != null && mLocationClient.isStarted();
    }
}

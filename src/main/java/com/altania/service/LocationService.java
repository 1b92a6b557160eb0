/*
 * Wraps one Baidu LocationClient. The constructor gives it the default option, and listeners are
 * added and removed directly on the client. start and stop do nothing when the client is already
 * in that state. setLocationOption stops a running client before it swaps the option and remembers
 * it, so getOption returns that option afterwards, or the lazily built default if none was ever
 * set.
 */
package com.altania.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client (held by MyApplication): the screens register their listener,
 * choose the default or the last used option, and start and stop it.
 */
public class LocationService {
    private LocationClient client;
    private LocationClientOption mOption;
    private LocationClientOption diyOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        // The default option is built once and cached in mOption, so every later default request
        // returns this same object.
        client.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * 注册定位监听
     */
    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    /**
     * 注销定位监听
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * 设置定位参数；定位已在进行时先停止，下次start时生效
     */
    public void setLocationOption(LocationClientOption option) {
        if (client.isStarted()) {
            // The new option applies only from the next start; the caller has to call start again
            // to resume fixes.
            client.stop();
        }
        diyOption = option;
        client.setLocOption(option);
    }

    /**
     * 默认定位参数：打开GPS，bd09ll坐标，需要地址（城市），每3秒定位一次
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType("bd09ll");
            mOption.setScanSpan(3000);
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /**
     * 上次设置的定位参数，未设置过时为默认参数
     */
    public LocationClientOption getOption() {
        return diyOption != null ? diyOption : getDefaultLocationClientOption();
    }

    /**
     * 开始定位
     */
    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }

    /**
     * 定位是否已开始
     */
    public boolean isStart() {
        return client.isStarted();
    }
}

/*
 * Stand-in for the Baidu location SDK's listener (not served by any registry); see LocationClient.
 */
package com.baidu.location;

/**
 * 定位结果监听
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}

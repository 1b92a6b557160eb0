/*
 * Stand-in for the Baidu location SDK's location fix (not served by any registry); made by
 * LocationClient from system properties, see there.
 */
package com.baidu.location;

/**
 * 一次定位结果：经纬度、城市和结果类型
 */
public class BDLocation {

    /** GPS定位结果 */
    public static final int TypeGpsLocation = 61;
    /** 网络不通 */
    public static final int TypeCriteriaException = 62;
    /** 网络异常 */
    public static final int TypeNetWorkException = 63;
    /** 离线（缓存）定位结果 */
    public static final int TypeOffLineLocation = 66;
    /** 网络定位结果 */
    public static final int TypeNetWorkLocation = 161;
    /** 服务端定位失败 */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}

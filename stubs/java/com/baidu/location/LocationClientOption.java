/*
 * Stand-in for the Baidu location SDK's request options (not served by any registry): the options
 * are only kept; the stand-in LocationClient gives one fix per start whatever they say.
 */
package com.baidu.location;

/**
 * 定位参数
 */
public class LocationClientOption {

    private String coorType;
    private int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;

    /** 坐标类型，如 "bd09ll" */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 连续定位的间隔（毫秒） */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** 是否需要地址（城市） */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** 是否打开GPS */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}

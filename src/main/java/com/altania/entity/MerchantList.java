/*
 * One service merchant: name, address, phone, logo and background, distance and coordinates. Every
 * field is a String, which lets the Serializable object be serialized whole.
 */
package com.altania.entity;

import java.io.Serializable;

/**
 * 一家服务商户
 */
public class MerchantList implements Serializable {

    private String merchantId;//商户ID
    private String merchantName;//商户名称
    private String merchantAddress;//商户地址
    /**
     * Holds a file ID per its note; merchantBG carries no such note.
     */
    private String merchantLogo;//商户Logo文件ID
    private String merchantBG;//商户背景图
    private String merchantPhone;//商户电话
    /**
     * Text as received; sorting by distance needs parsing first.
     */
    private String distance;//距离
    /**
     * String longitude; Double.parseDouble turns it into a number, throwing NumberFormatException
     * on empty or bad text and NullPointerException on null.
     */
    private String lng;//经度
    /**
     * Latitude in the same text form as lng; building a point with the two swapped still parses
     * but gives a wrong place.
     */
    private String lat;//纬度

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantBG() {
        return merchantBG;
    }

    public void setMerchantBG(String merchantBG) {
        this.merchantBG = merchantBG;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}

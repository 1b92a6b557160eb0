/*
 * Holds six text fields that describe one app release, with plain getters and setters and no
 * checks. Every field is a String, the force-update flag and the version number included, so
 * callers compare or parse the text themselves, and each value is null until set.
 */
package com.altania.entity;

public class AppVersionInfo {

    /**
     * 是否强制更新
     **/
    private String versionForce;
    /**
     * 版本描述
     **/
    private String versionDesc;
    /**
     * 版本值
     **/
    private String versionValue;
    /**
     * 版本号
     **/
    private String versionNo;
    /**
     * 平台
     **/
    private String platform;
    /**
     * 版本下载地址
     **/
    private String versionUrl;

    /**
     * Returned as text, so a caller testing for a forced update compares strings, not a boolean.
     */
    public String getVersionForce() {
        return versionForce;
    }

    public void setVersionForce(String versionForce) {
        this.versionForce = versionForce;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getVersionValue() {
        return versionValue;
    }

    public void setVersionValue(String versionValue) {
        this.versionValue = versionValue;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}

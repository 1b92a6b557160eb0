/*
 * Wraps a single AppVersionInfo under version, which is null until set.
 */
package com.altania.entity;

public class AppVersionDetail {

    private AppVersionInfo version;

    public AppVersionInfo getVersion() {
        return version;
    }

    public void setVersion(AppVersionInfo version) {
        this.version = version;
    }
}

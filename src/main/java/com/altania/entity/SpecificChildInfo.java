/*
 * Holds one model entry, a specificName and its uniacid; SpecificInfo groups these under an
 * initial, as JuniorChildInfo does for series.
 */
package com.altania.entity;

public class SpecificChildInfo {
    private String specificName;
    private String uniacid;

    public String getSpecificName() {
        return specificName;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setSpecificName(String specificName) {
        this.specificName = specificName;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }
}

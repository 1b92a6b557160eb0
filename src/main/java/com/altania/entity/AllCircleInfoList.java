/*
 * Wraps a list of AllCircleInfo in fList, which is null until set and returned without copying.
 */
package com.altania.entity;

import java.util.List;

public class AllCircleInfoList {

    private List<AllCircleInfo> fList;

    public List<AllCircleInfo> getfList() {
        return fList;
    }

    public void setfList(List<AllCircleInfo> fList) {
        this.fList = fList;
    }
}

/*
 * Wraps a list of UCircleInfo in list, which is null until set and returned without copying.
 */
package com.altania.entity;

import java.util.List;

public class UCircleList {

    private List<UCircleInfo> list;

    public List<UCircleInfo> getList() {
        return list;
    }

    public void setList(List<UCircleInfo> list) {
        this.list = list;
    }
}

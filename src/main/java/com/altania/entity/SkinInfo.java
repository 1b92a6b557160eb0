/*
 * One cell of the home grid: a name, an icon address and a position.
 */
package com.altania.entity;

/**
 * 首页九宫格的一项
 */
public class SkinInfo {

    private String name;//名称
    private String val;//图标地址
    /**
     * Position stays a string, so it must be parsed before use as an index, for example "3" gives
     * 3.
     */
    private String order;//序号 "0" 到 "7"

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}

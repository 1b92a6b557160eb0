/*
 * One buyable member level: type, name, price and discount note, plus a select flag for the list.
 */
package com.altania.entity;

/**
 * 一种可购买的会员等级
 */
public class LevelInfo {

    private String type;//会员类型
    private String mark;//等级名称
    /**
     * Text, so any total needs parsing first.
     */
    private String price;//价格
    private String zk;//折扣说明
    /**
     * Starts false; nothing links items, so clearing the other items when one is chosen is left to
     * the caller.
     */
    private boolean select;//列表中是否选中

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getZk() {
        return zk;
    }

    public void setZk(String zk) {
        this.zk = zk;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

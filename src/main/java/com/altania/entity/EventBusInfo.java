/*
 * Builds an event for an event bus: type picks the event, and each constructor fills only the
 * fields that event needs, leaving the rest at null or 0. Apart from info, which has a setter,
 * every field is fixed once the object is built, so a receiver reads only the fields its type
 * uses.
 */
package com.altania.entity;

import java.util.List;

/**
 * EventBus 事件：type 区分事件，其余字段是各事件带的内容
 */
public class EventBusInfo {

    /**
     * Boxed Integer; if it is built with null, getType returns null and unboxing it to int throws
     * NullPointerException.
     */
    private Integer type;//事件类型
    private String name;//名称（城市、扫码结果、车型等）
    private String id;//车型ID
    private String info;//分享内容
    private int position;//列表位置
    private int flag;//关注状态
    private DynamicMessage dynamicMessage;//改变了的动态
    private List<ProductDisplay> shufflingList;//活动轮播图

    public EventBusInfo(Integer type) {
        this.type = type;
    }

    public EventBusInfo(Integer type, String name) {
        this.type = type;
        this.name = name;
    }

    public EventBusInfo(Integer type, String name, String id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    /**
     * With an int third argument this overload is picked over the DynamicMessage one, and
     * dynamicMessage stays null.
     */
    public EventBusInfo(Integer type, int position, int flag) {
        this.type = type;
        this.position = position;
        this.flag = flag;
    }

    /**
     * Pairs a changed post with its row position, so a receiver can replace that row; flag stays
     * 0.
     */
    public EventBusInfo(Integer type, int position, DynamicMessage dynamicMessage) {
        this.type = type;
        this.position = position;
        this.dynamicMessage = dynamicMessage;
    }

    public EventBusInfo(Integer type, List<ProductDisplay> shufflingList) {
        this.type = type;
        this.shufflingList = shufflingList;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getPosition() {
        return position;
    }

    public int getFlag() {
        return flag;
    }

    public DynamicMessage getDynamicMessage() {
        return dynamicMessage;
    }

    public List<ProductDisplay> getShufflingList() {
        return shufflingList;
    }
}

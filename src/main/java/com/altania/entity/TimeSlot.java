/*
 * Describes one time interval within a day as Strings for the start and end display text and their
 * numeric identifiers, plus an interval id, a count and an isNormal value; TimeSlotInfo lists
 * these per day. It implements Serializable so it can be written along with a serialized
 * TimeSlotInfo.
 */
package com.altania.entity;

import java.io.Serializable;

public class TimeSlot implements Serializable{
    private String intervalId ;
    /**
     * The only numeric field; it defaults to 0 until set.
     */
    private int intervalNum ;
    /**
     * A String rather than a boolean, and nothing here restricts which values it holds.
     */
    private String isNormal ;
    private String eTime ;//结束时间
    private String eTimeValue ;//结束时间的数字标识
    private String sTime ; //开始时间
    private String sTimeValue ;//开始时间的数字标识

    public String getIntervalId() {
        return intervalId;
    }

    public int getIntervalNum() {
        return intervalNum;
    }

    public String getIsNormal() {
        return isNormal;
    }

    /**
     * Accessors keep the lowercase e and s prefixes of the field names, so the pairs read
     * geteTime/seteTime and getsTime/setsTime.
     */
    public String geteTime() {
        return eTime;
    }

    public String geteTimeValue() {
        return eTimeValue;
    }

    public String getsTime() {
        return sTime;
    }

    public String getsTimeValue() {
        return sTimeValue;
    }

    public void setIntervalId(String intervalId) {
        this.intervalId = intervalId;
    }

    public void setIntervalNum(int intervalNum) {
        this.intervalNum = intervalNum;
    }

    public void setIsNormal(String isNormal) {
        this.isNormal = isNormal;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    public void seteTimeValue(String eTimeValue) {
        this.eTimeValue = eTimeValue;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public void setsTimeValue(String sTimeValue) {
        this.sTimeValue = sTimeValue;
    }
}

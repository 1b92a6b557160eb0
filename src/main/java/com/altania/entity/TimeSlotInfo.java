/*
 * Groups the TimeSlot entries of one day. The list is declared as ArrayList, which is
 * Serializable, so together with TimeSlot the whole group can go through Java serialization.
 */
package com.altania.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeSlotInfo implements Serializable{
    private String day;
    private ArrayList<TimeSlot> list;

    public String getDay() {
        return day;
    }

    public ArrayList<TimeSlot> getList() {
        return list;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setList(ArrayList<TimeSlot> list) {
        this.list = list;
    }
}

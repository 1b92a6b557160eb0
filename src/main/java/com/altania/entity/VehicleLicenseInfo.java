/*
 * Wraps one recognition result for a vehicle license: cards holds PlateCards entries, and
 * image_id, request_id and time_used are plain Strings describing the request.
 */
package com.altania.entity;

import java.util.List;

public class VehicleLicenseInfo {
    private List<PlateCards> cards;
    private String image_id;
    private String request_id;
    /**
     * time_used is stored as a String, so any numeric use needs parsing by the caller.
     */
    private String time_used;

    public List<PlateCards> getCards() {
        return cards;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getTime_used() {
        return time_used;
    }

    public void setCards(List<PlateCards> cards) {
        this.cards = cards;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setTime_used(String time_used) {
        this.time_used = time_used;
    }
}

/*
 * Pairs an int named imgage with a text, info.
 */
package com.altania.entity;

public class ImageAndInfo {

    private int imgage;
    private String info;

    /**
     * This is the only constructor, so both values are given at creation; the setters can change
     * them later.
     */
    public ImageAndInfo(int imgage, String info) {
        this.imgage = imgage;
        this.info = info;
    }

    public int getImgage() {
        return imgage;
    }

    public void setImgage(int imgage) {
        this.imgage = imgage;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

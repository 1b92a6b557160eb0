/*
 * One product in the shop list; every field is a String, so the Serializable object can be
 * serialized whole.
 */
package com.altania.entity;

import java.io.Serializable;

/**
 * 商城列表里的一件商品
 */
public class GoodsDetail implements Serializable {

    private String productId;//商品ID
    private String productName;//商品名称
    private String productPic;//商品图片
    /**
     * Text, so arithmetic on the price needs parsing first, and bad text fails only where it is
     * parsed.
     */
    private String price;//价格
    /**
     * Also a String; parse it before comparing it with a quantity, and expect null if it was never
     * set.
     */
    private String limitNum;//限购数量

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(String limitNum) {
        this.limitNum = limitNum;
    }
}

/*
 * One product line inside a product order: name, picture, quantity and price.
 */
package com.altania.entity;

/**
 * 商品订单里的一件商品
 */
public class ProductInfo {

    private String productName;//商品名称
    private String productPic;//商品图片
    /**
     * Quantity is a string, so any arithmetic on it needs parsing first.
     */
    private String productCount;//数量
    /**
     * Price is also a string, kept exactly as set with no number format check.
     */
    private String yprice;//价格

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

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getYprice() {
        return yprice;
    }

    public void setYprice(String yprice) {
        this.yprice = yprice;
    }
}

/*
 * Values handed to the product web page: product ID, login token and discount, fixed by the
 * constructor and read through getters only, with no setters.
 */
package com.altania.entity;

/**
 * 交给商品网页的参数（转成 JSON 后由网页读取）
 */
public class ProductParams {

    private String productId;//商品ID
    private String token;//登录凭证
    /**
     * The discount stays a string and is passed on unchanged.
     */
    private String discount;//会员折扣 1.0/0.85/0.8

    public ProductParams(String productId, String token, String discount) {
        this.productId = productId;
        this.token = token;
        this.discount = discount;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getDiscount() {
        return discount;
    }
}

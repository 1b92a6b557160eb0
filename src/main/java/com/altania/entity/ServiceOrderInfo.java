/*
 * Header data for one order: IDs, status, amount, timestamps, the merchant's details and the
 * receiver's details, each held as a field with a plain getter and setter. All values except
 * orderStatus are strings, so dates and money come in and go out in whatever text form was set,
 * and every string field is null until its setter runs.
 */
package com.altania.entity;

/**
 * 订单详情
 */
public class ServiceOrderInfo {

    private String orderId;//订单ID
    /**
     * As an int, orderStatus reads 0 when never set, a value the field comment does not list; by
     * that comment a status of 3 and a status of 5 both count as paid.
     */
    private int orderStatus;//订单状态 1 待付款，3/5 已付款
    /**
     * The amount is text, so summing or comparing amounts needs parsing first.
     */
    private String orderAmount;//订单金额
    private String createdDate;//下单时间
    private String paymentNo;//支付流水号
    /**
     * Paid, shipping and completion times are separate strings, so each can be unset while the
     * earlier ones are filled.
     */
    private String paidDate;//付款时间
    private String kdDate;//发货时间
    private String updatedDate;//完成时间
    private String merchantName;//商户名称
    /**
     * Like other picture fields in these classes, the logo is a file ID string rather than an
     * image.
     */
    private String merchantLogo;//商户Logo文件ID
    private String merchantAddress;//商户地址
    private String merchantPhone;//商户电话
    private String receiveName;//收货人
    private String receivePhone;//收货人电话
    private String receiveAddress;//收货地址
    /**
     * This class is also the order header inside ProductOrderInfo, so these receiver fields apply
     * to product orders too.
     */
    private String receiveCarNo;//车牌号

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public String getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(String paidDate) {
        this.paidDate = paidDate;
    }

    public String getKdDate() {
        return kdDate;
    }

    public void setKdDate(String kdDate) {
        this.kdDate = kdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getReceiveCarNo() {
        return receiveCarNo;
    }

    public void setReceiveCarNo(String receiveCarNo) {
        this.receiveCarNo = receiveCarNo;
    }
}

/*
 * Describes one bound bank card by id, bank name, bank code and card number; all fields are
 * Strings, so the object can be written with Java serialization.
 */
package com.altania.entity;

import java.io.Serializable;

/**
 * 用户绑定的一张银行卡
 */
public class BankCardInfo implements Serializable {

    private String uuid;//银行卡ID
    private String bankName;//银行名称
    private String bankCode;//银行编码
    /**
     * Kept as text, so leading zeros and long digit runs keep their exact form, which a numeric
     * type would lose.
     */
    private String cardNo;//卡号

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}

/*
 * Describes one bank the user can pick, by name and code; being Serializable with only String
 * fields, it can be serialized whole.
 */
package com.altania.entity;

import java.io.Serializable;

/**
 * 可选的一家银行
 */
public class BankInfo implements Serializable {

    private String bankName;//银行名称
    /**
     * Unlike BankCardInfo, there is no card id or number here.
     */
    private String bankCode;//银行编码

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
}

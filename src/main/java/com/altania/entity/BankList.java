/*
 * Wraps the selectable banks; bankList stays null until set.
 */
package com.altania.entity;

import java.util.List;

/**
 * 可选银行列表
 */
public class BankList {

    private List<BankInfo> bankList;

    public List<BankInfo> getBankList() {
        return bankList;
    }

    public void setBankList(List<BankInfo> bankList) {
        this.bankList = bankList;
    }
}

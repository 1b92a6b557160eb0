/*
 * Wraps the user's bound cards; bankList stays null until set, so a missing list and an empty one
 * differ.
 */
package com.altania.entity;

import java.util.List;

/**
 * 我的银行卡列表
 */
public class BankCardList {

    private List<BankCardInfo> bankList;

    public List<BankCardInfo> getBankList() {
        return bankList;
    }

    public void setBankList(List<BankCardInfo> bankList) {
        this.bankList = bankList;
    }
}

/*
 * Holds the wallet balance as a string with a getter and setter.
 */
package com.altania.entity;

/**
 * 钱包余额
 */
public class WalletInfo {

    private String balance;//余额

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}

/*
 * Wallet payload pairing the WalletInfo balance holder with the default BankCardInfo, each behind
 * a plain getter and setter.
 */
package com.altania.entity;

/**
 * 钱包数据
 */
public class WalletData {

    private WalletInfo wallet;//钱包
    private BankCardInfo defaultC;//默认银行卡

    public WalletInfo getWallet() {
        return wallet;
    }

    public void setWallet(WalletInfo wallet) {
        this.wallet = wallet;
    }

    public BankCardInfo getDefaultC() {
        return defaultC;
    }

    public void setDefaultC(BankCardInfo defaultC) {
        this.defaultC = defaultC;
    }
}

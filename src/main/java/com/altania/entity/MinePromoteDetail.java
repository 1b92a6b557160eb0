/*
 * Groups an amount, a count and a list of MinePromoteInfo entries.
 */
package com.altania.entity;

import java.util.List;

public class MinePromoteDetail {

    /**
     * Kept as a String, so sums or comparisons need parsing. num is an int and reads 0 when unset.
     */
    private String amount;

    private int num;

    private List<MinePromoteInfo> promoteList;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<MinePromoteInfo> getPromoteList() {
        return promoteList;
    }

    public void setPromoteList(List<MinePromoteInfo> promoteList) {
        this.promoteList = promoteList;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

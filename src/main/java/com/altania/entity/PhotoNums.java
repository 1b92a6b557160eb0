/*
 * Holds one boxed Integer, nums.
 */
package com.altania.entity;

public class PhotoNums {
    /**
     * Null until set, and unboxing it to an int while null throws NullPointerException.
     */
    Integer nums;

    public Integer getNums() {
        return nums;
    }

    public void setNums(Integer nums) {
        this.nums = nums;
    }
}

/*
 * Callback interface passing an int position and a boolean selection flag.
 */
package com.altania.inteface;

/** 设置选择项接口 */
public interface SelectPosition {
    void position(int position, boolean isSelect);
}

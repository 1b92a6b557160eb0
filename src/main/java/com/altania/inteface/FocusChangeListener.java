/*
 * Callback interface whose one method receives an int position, returning nothing.
 */
package com.altania.inteface;

/** 聚焦监听器 */
public interface FocusChangeListener {
    void focusChange(int position);
}

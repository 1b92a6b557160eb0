/*
 * Callback interface with one no-argument method, change(), returning nothing.
 */
package com.altania.inteface;

public interface ChangeListener {
    void change();
}

/*
 * Callback interface with one no-argument method, refresh(), returning nothing.
 */
package com.altania.inteface;

public interface RefreshListener {
    void refresh();
}

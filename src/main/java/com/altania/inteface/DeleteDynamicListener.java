/*
 * Callback interface whose single method, delete(), takes no arguments.
 */
package com.altania.inteface;

/**
 * 删除动态监听
 */

public interface DeleteDynamicListener {
    void delete();
}

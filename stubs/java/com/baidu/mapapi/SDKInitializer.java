/*
 * Stand-in for the Baidu map SDK initializer (not served by any registry): plain, there is no map
 * engine to start.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 百度地图初始化：不做任何事
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}

/*
 * Stand-in for the Umeng common SDK (not served by any registry): plain, nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

/**
 * 友盟初始化：只保留应用调用的入口，不做任何事
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}

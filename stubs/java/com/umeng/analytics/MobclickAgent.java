/*
 * Stand-in for the Umeng analytics SDK (not served by any registry): plain, no statistics are
 * collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计：页面统计和设置都不做任何事
 */
public class MobclickAgent {

    /**
     * 统计场景类型
     */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}

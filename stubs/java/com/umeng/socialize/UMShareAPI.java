/*
 * Stand-in for the Umeng social (share / sign-in) SDK (not served by any registry): plain, there is
 * no share or sign-in in progress whose result could arrive.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * 友盟分享入口：页面把 onActivityResult 转给它，这里没有要处理的结果
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

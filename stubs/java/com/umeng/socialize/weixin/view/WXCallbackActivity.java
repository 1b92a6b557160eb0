/*
 * Stand-in for the Umeng social SDK's WeChat callback screen (not served by any registry): plain,
 * there is no Umeng share or sign-in waiting for WeChat's answer, so the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页面（应用的 wxapi.WXEntryActivity 继承它）：打开后立即关闭
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Extends the Umeng WeChat callback activity with nothing added, so all of its handling is
 * inherited.
 */
package com.altania.caruu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

/*
 * Stand-in for the Umeng social SDK's platform keys (not served by any registry): plain, the keys
 * are not kept since nothing shares through them.
 */
package com.umeng.socialize;

/**
 * 友盟分享平台配置：不做任何事
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}

/*
 * Stand-in for the RongCloud IM library's client types (not served by any registry): only the
 * connect callback the app implements. There is no message server; see RongIM.connect.
 */
package io.rong.imlib;

/**
 * 融云连接相关的类型
 */
public class RongIMClient {

    /**
     * 连接错误码；没有消息服务器，连接不会出错，所以没有取值
     */
    public enum ErrorCode {
    }

    /**
     * 连接结果回调
     */
    public abstract static class ConnectCallback {

        /** token 无效 */
        public abstract void onTokenIncorrect();

        /** 连接成功 */
        public abstract void onSuccess(String userId);

        /** 连接失败 */
        public abstract void onError(ErrorCode errorCode);
    }
}

/*
 * Stand-in for the DSBridge library's return-value callback (not served by any registry); see
 * DWebView.callHandler.
 */
package wendu.dsbridge;

/**
 * 网页里的处理函数的返回值
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}

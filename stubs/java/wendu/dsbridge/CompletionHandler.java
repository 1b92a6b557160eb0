/*
 * Stand-in for the DSBridge library's answer channel (not served by any registry); see DWebView.
 */
package wendu.dsbridge;

/**
 * 异步 JS 接口的答复：complete 把结果交回网页
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}

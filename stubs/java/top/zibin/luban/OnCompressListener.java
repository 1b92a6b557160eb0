/*
 * Stand-in for the Luban image compression library's listener (not served by any registry).
 */
package top.zibin.luban;

import java.io.File;

/**
 * 压缩过程回调（都在主线程）
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}

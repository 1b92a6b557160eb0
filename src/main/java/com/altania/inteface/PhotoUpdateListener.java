package com.altania.inteface;

/**
 * 修改相册中的图片。
 */

public interface PhotoUpdateListener {
    /**
     * 修改相册图片
     */
    void UpdateListener(int position);
}

/*
 * Shows the given, already resolved text as a short Toast on the given context.
 */
package com.altania.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toast messages.
 */
public class ToastUtils {

    /**
     * 显示提示信息
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

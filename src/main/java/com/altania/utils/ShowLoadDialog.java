/*
 * Keeps at most one loading dialog in static fields. showDialog always closes the previous one
 * first, and stopDialog dismisses it only while its activity is alive, then forgets it either way.
 * The fields are unsynchronized and Dialog is a UI object, so both calls belong on the main
 * thread.
 */
package com.altania.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.altania.caruu.R;

/**
 * The one loading dialog (spinner and message) the screens show while a request runs.
 */
public class ShowLoadDialog {
    private static Dialog dialog;
    private static Activity owner;

    /**
     * 显示加载框，已有的加载框先关闭
     *
     * @param context 所在界面
     * @param message 提示文字
     */
    public static void showDialog(Context context, String message) {
        stopDialog();
        // A finishing activity gets no dialog, since its window is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_loadingMsg = dialog.findViewById(R.id.tv_loadingMsg);
        tv_loadingMsg.setText(message);
        dialog.setCanceledOnTouchOutside(false);
        // A non-Activity context leaves owner null, so stopDialog dismisses with no lifecycle
        // check.
        owner = context instanceof Activity ? (Activity) context : null;
        dialog.show();
    }

    /**
     * 关闭加载框；所在界面已结束时只丢弃它
     */
    public static void stopDialog() {
        // A dialog whose activity is already destroyed is dropped without dismiss, because its
        // window is gone.
        if (dialog != null && dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}

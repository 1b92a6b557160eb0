/*
 * Shows a bottom PopupWindow with a delete option and a cancel option, and dims the activity
 * window while it is open. The owner supplies a DeleteDynamicListener through
 * setDeleteDynamicListener. That must happen before the delete option is tapped, because the click
 * calls the listener without checking it. show() dims through toggleBright and the dismiss
 * listener restores; the shared bright flag flips at the end of each 350 ms animation, so the two
 * runs alternate.
 */
package com.altania.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.inteface.DeleteDynamicListener;

public class PopWinowDeleteDynamicUtils {
    private Activity activity;
    private View view;
    private DeleteDynamicListener deleteDynamicListener;
    private float bgAlpha = 1f;
    private boolean bright = false;

    public PopWinowDeleteDynamicUtils(Activity activity, View view) {
        this.activity = activity;
        this.view = view;

    }

    /**
     * Replaces any earlier listener; only the last one set is called on delete.
     */
    public void setDeleteDynamicListener(DeleteDynamicListener deleteDynamicListener) {
        this.deleteDynamicListener = deleteDynamicListener;
    }

    /**
     * 显示删除动态弹窗
     */
    public void show() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_deletedynamic, null);
        TextView tv_deleteDynamic = contentView.findViewById(R.id.tv_deleteDynamic);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        // Full width and content height; showAtLocation below places it with Gravity.BOTTOM in the
        // window of the given view.
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setAnimationStyle(R.style.popWindow_anim_style);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.update();

        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(true);

        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright(activity);
            }
        });
        tv_deleteDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so the restore animation is already under way when
                // delete() runs.
                mPopWindow.dismiss();
                deleteDynamicListener.delete();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        // The dimming run starts after the popup is on screen, and bgAlpha keeps the last alpha
        // applied.
        toggleBright(activity);
    }


    /**
     * 遮罩层透明度渐变
     *
     * @param activity
     */
    public void toggleBright(final Activity activity) {
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.5f--1f的
        AnimUtil animUtil = new AnimUtil();
        animUtil.setValueAnimator(0.5f, 1f, 350);
        // Trace: on the first run bright is false, so alpha = 1.5 - progress goes from 1.0 down to
        // 0.5. The end listener sets bright to true, so the dismiss run uses alpha = progress,
        // rising from 0.5 to 1.0.
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                //此处系统会根据上述三个值，计算每次回调的值是多少，我们根据这个值来改变透明度
                bgAlpha = bright ? progress : (1.5f - progress);
                backgroundAlpha(activity, bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                //在一次动画结束的时候，翻转状态
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        // Sets the alpha of the activity's whole window, not of the popup, and adds
        // FLAG_DIM_BEHIND on every call.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

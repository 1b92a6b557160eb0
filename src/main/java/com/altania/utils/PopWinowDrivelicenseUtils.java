/*
 * Each show inflates a new centered PopupWindow and fades the activity window down, and dismissing
 * it fades the window back. The fade direction is kept in the bright flag, which the end of each
 * fade flips, so show and dismiss must alternate. A show called before the last fade has ended
 * still reads the old flag.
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

/**
 * Centered popup showing a driving licence sample with the vehicle identification number and the
 * engine number marked, so the owner knows where to read them; dims the window while it is open.
 */
public class PopWinowDrivelicenseUtils {
    private Activity activity;
    private View view;
    /**
     * Last alpha applied to the window, between 1 (normal) and 0.5 (dimmed).
     */
    private float bgAlpha = 1f;
    /**
     * False while the next fade should dim and true while it should restore; it flips when each
     * fade ends.
     */
    private boolean bright = false;

    public PopWinowDrivelicenseUtils(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 显示行驶证示意弹窗
     */
    public void show() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_drivelicense_sample, null);
        TextView tv_know = contentView.findViewById(R.id.tv_know);
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.update();

        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);

        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether from the button, an outside touch or the back
                // key, and fades back because bright is now true.
                toggleBright(activity);
            }
        });
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        // Dims on show; onDismiss toggles back, so the two calls alternate.
        toggleBright(activity);
    }

    /**
     * 遮罩层透明度渐变
     */
    private void toggleBright(final Activity activity) {
        // Progress runs 0.5→1 over 350 ms.
        AnimUtil animUtil = new AnimUtil();
        animUtil.setValueAnimator(0.5f, 1f, 350);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // With bright false, 1.5 - progress runs 1 to 0.5 and dims; with bright true,
                // progress itself runs 0.5 to 1 and restores. At progress 0.6, dimming gives 0.9
                // and restoring gives 0.6.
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
     * 改变背景的透明度，从而达到“变暗”的效果
     */
    private static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        // lp.alpha makes the whole activity window translucent; the flag is added again on every
        // step and is never cleared here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

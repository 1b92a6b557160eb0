/*
 * Each show inflates a new bottom PopupWindow with camera, album and cancel items, and fades the
 * activity window down. Tapping an item dismisses the popup, and the dismiss listener fades the
 * window back. The camera and album items then call the PhotoOperationListener. The fade direction
 * lives in the bright flag, which the end of each fade flips, so show and dismiss must alternate.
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
import com.altania.inteface.PhotoOperationListener;

/**
 * Bottom popup to choose a photo from the camera or the album, passing the choice to a
 * PhotoOperationListener, dimming the window while it is open.
 */
public class PopWinowUtils {
    private Activity activity;
    private View view;
    /**
     * Read only when the camera or album item is tapped, so it must be set before the user can
     * tap.
     */
    private PhotoOperationListener photoOperationListener;
    private float bgAlpha = 1f;
    private boolean bright = false;

    public PopWinowUtils(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The screens set it right after show; it is read when an item is tapped.
     */
    public void setPhotoOperationListener(PhotoOperationListener photoOperationListener) {
        this.photoOperationListener = photoOperationListener;
    }

    /**
     * 显示拍照/相册选择弹窗
     */
    public void show() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_choosephoto, null);
        TextView tv_takePhoto = contentView.findViewById(R.id.tv_takePhoto);
        TextView tv_pickPhoto = contentView.findViewById(R.id.tv_pickPhoto);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The style's animations play when the popup is shown and dismissed.
        mPopWindow.setAnimationStyle(R.style.popWindow_anim_style);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.update();

        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Touches outside do not close it, so the user must pick an item or cancel.
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(true);

        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright(activity);
            }
        });
        tv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                // Dismiss runs first, so the fade back has started before the camera screen opens.
                photoOperationListener.takePhoto();
            }
        });
        tv_pickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                // Same order as the camera item: dismiss, then hand off to the album picker.
                photoOperationListener.pickphoto();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the dismiss listener still restores the window alpha.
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
                // With bright false the alpha runs 1 down to 0.5 as 1.5 - progress; with bright
                // true it runs back up, e.g. progress 0.8 gives 0.7 dimming and 0.8 restoring.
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
        // Alpha applies to the whole activity window; the flag is added again on each step and is
        // not cleared here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

/*
 * Shows a full-screen lottery prompt in a PopupWindow over an activity and dims the activity
 * window while it is open. show() builds the popup, wires its two images and calls toggleBright,
 * which animates the window alpha; the dismiss listener calls toggleBright again to undo it. The
 * fields bgAlpha and bright are shared by these runs, and bright flips only when an animation
 * ends, so a dim run must be followed by a restore run. Either image also stores a per-phone flag
 * in shared preferences before closing.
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
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.altania.caruu.R;

public class LotteryDrawPopWinowUtils {
    private Activity activity;
    private View view;
    private float bgAlpha = 1f;
    private boolean bright = false;

    public LotteryDrawPopWinowUtils(Activity activity, View view) {
        this.activity = activity;
        this.view = view;

    }

    public void show() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_lotterydraw, null);
        ImageView iv_toLotteryDraw = contentView.findViewById(R.id.iv_lotterydraw);
        ImageView iv_cancel = contentView.findViewById(R.id.iv_cancel);
        // The last argument makes the popup focusable at creation; setFocusable(false) below turns
        // that off again before it is shown.
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.update();

        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(false);

        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright(activity);
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLotteryDraw(activity);
                // Dismissing fires onDismiss, which starts the brightening run of toggleBright.
                mPopWindow.dismiss();
            }
        });
        iv_toLotteryDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLotteryDraw(activity);
                mPopWindow.dismiss();
                // The lottery screen is opened only after the flag is saved and the popup is
                // closed.
                Utils.goToLotteryDraw(activity);
            }
        });
        // The dimming run starts after the popup is on screen and lasts 350 ms.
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
        // Trace: on the first run bright is false, so alpha = 1.5 - progress moves from 1.0 down
        // to 0.5 (dim). The end listener then sets bright to true, so the next run uses alpha =
        // progress, rising from 0.5 to 1.0 (restore).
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
        // Changes the alpha of the whole activity window, not of the popup, and adds
        // FLAG_DIM_BEHIND on every call.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 保存开启过抽奖功能
     */

    private void saveLotteryDraw(Activity activity) {
        String phone = Utils.getSharedPreferences(activity).getString("phone", "");
        // The key is the saved phone number followed by "lotterydraw", so each phone number has
        // its own flag; commit writes synchronously before the popup is dismissed.
        Utils.getSharedPreferences(activity).edit().putString(phone + "lotterydraw", "lotterydraw").commit();
    }
}

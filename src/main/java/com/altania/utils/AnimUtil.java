/*
 * Builds a float ValueAnimator and forwards each animated value and the end event to at most one
 * UpdateListener and one EndListener. The listener fields are read when the callbacks fire, so
 * they can be set before or after setValueAnimator. setValueAnimator must run before
 * startAnimator.
 */
package com.altania.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Runs a float ValueAnimator and passes each value and the end to simple listeners; the popups use
 * it to fade the window behind them.
 */
public class AnimUtil {
    private ValueAnimator valueAnimator;
    private UpdateListener updateListener;
    private EndListener endListener;

    /**
     * 设置动画的起始值、结束值和时长
     */
    public void setValueAnimator(float from, float to, long duration) {
        // Each call builds a new animator; one started earlier keeps running and still reports
        // through this object's listener fields.
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (updateListener != null) {
                    updateListener.progress((Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.endUpdate(animation);
                }
            }
        });
    }

    /**
     * 开始动画
     */
    public void startAnimator() {
        valueAnimator.start();
    }

    public void addUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void addEndListner(EndListener endListener) {
        this.endListener = endListener;
    }

    /**
     * 动画每次更新的回调
     */
    public interface UpdateListener {
        void progress(float progress);
    }

    /**
     * 动画结束的回调
     */
    public interface EndListener {
        void endUpdate(Animator animator);
    }
}

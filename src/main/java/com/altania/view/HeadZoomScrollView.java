/*
 * Adds a stretch-to-zoom header to a ScrollView. While the content is scrolled to the top, a
 * downward drag widens and heightens the first child of the content layout instead of scrolling.
 * The header's resting size is captured from its measured size on the first touch, each drag step
 * resizes it through its layout params, and on release a ValueAnimator shrinks it back.
 * ChangeListener fires on release when the stretch reached 40dp; RefreshListener fires when the
 * shrink animation ends.
 */
package com.altania.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.altania.inteface.ChangeListener;
import com.altania.inteface.RefreshListener;

/**
 * 头部可拉伸的ScrollView：在顶部继续下拉时放大头部（内容布局的第一个子View），松手后回弹。
 * 拉伸超过一定距离松手时回调ChangeListener（刷新信息），回弹动画结束时回调RefreshListener。
 */
public class HeadZoomScrollView extends ScrollView {

    private static final float SCROLL_RATE = 0.3f;//手指移动距离换算成拉伸距离的比例
    private static final float REPLY_RATE = 0.5f;//回弹时长（毫秒）与拉伸距离的比例
    private static final int CHANGE_DISTANCE_DP = 40;//拉伸超过此距离松手才回调ChangeListener

    /**
     * Set in onFinishInflate, which needs the single content child to be a ViewGroup with at least
     * one child.
     */
    private View zoomView;//被拉伸的头部
    /**
     * Resting header size, read lazily because measured sizes are zero before layout; setZoom does
     * nothing while either is still zero.
     */
    private int zoomViewWidth;
    private int zoomViewHeight;
    private float startY;//开始拉伸时手指的位置
    private float distance;//当前拉伸距离
    private boolean isScrolling = false;//是否正在拉伸

    private ChangeListener changeListener;
    private RefreshListener refreshListener;

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Turns off the edge glow, so pulling at the top shows only as the header stretching.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 内容布局的第一个子View作为头部
        zoomView = ((ViewGroup) getChildAt(0)).getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomViewWidth <= 0 || zoomViewHeight <= 0) {
            zoomViewWidth = zoomView.getMeasuredWidth();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    // 只有滚到顶部才开始拉伸
                    if (getScrollY() != 0) {
                        break;
                    }
                    startY = ev.getY();
                }
                // Only 30% of finger travel is used: a 300 px drag stretches the header by 90 px.
                float pull = (ev.getY() - startY) * SCROLL_RATE;
                // Dragging back above the start point ends the stretch and restores the header's
                // resting size.
                if (pull < 0) {
                    // 推回原位后交给ScrollView正常滚动
                    if (isScrolling) {
                        isScrolling = false;
                        distance = 0;
                        setZoom(0);
                    }
                    break;
                }
                isScrolling = true;
                distance = pull;
                setZoom(distance);
                // Consuming the move keeps ScrollView from also scrolling while the header
                // stretches.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    // At density 3 this is 120 px of stretch, which is about 400 px of finger
                    // travel.
                    float changeDistance = CHANGE_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    if (distance >= changeDistance && changeListener != null) {
                        changeListener.change();
                    }
                    // The change callback runs before the snap-back starts; the refresh callback
                    // waits for its end.
                    replyView();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 按拉伸距离放大头部，宽高同比例，水平方向保持居中。
     */
    private void setZoom(float zoom) {
        if (zoomViewWidth <= 0 || zoomViewHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        // Width grows by the stretch and height keeps the aspect ratio: a 1080x600 header
        // stretched by 108 px becomes 1188x660.
        lp.width = (int) (zoomViewWidth + zoom);
        lp.height = (int) (zoomViewHeight * ((zoomViewWidth + zoom) / zoomViewWidth));
        // A negative left margin of half the added width, -54 px in that example, keeps the wider
        // header centred.
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(-(lp.width - zoomViewWidth) / 2, 0, 0, 0);
        }
        zoomView.setLayoutParams(lp);
    }

    /**
     * 松手后回弹到原来的大小，结束时回调RefreshListener。
     */
    private void replyView() {
        // Duration is half a millisecond per pixel, so a 200 px stretch takes 100 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(distance, 0f).setDuration((long) (distance * REPLY_RATE));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // distance keeps its last drag value until the animation ends; it is reset only
                // here.
                distance = 0;
                if (refreshListener != null) {
                    refreshListener.refresh();
                }
            }
        });
        animator.start();
    }
}

/*
 * Reports every scroll position change to a listener and detects when scrolling stops after the
 * finger lifts. On release it records the current offset and polls every 50 ms. While the offset
 * keeps changing, for example during a fling, it records the new value and polls again. Once two
 * readings match, it calls onScrollStopped once. isAtTop and isAtBottom compare the current offset
 * with the content height.
 */
package com.altania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 分页列表外层的ScrollView：滚动时回调onScrollChanged/onScrolling，手指抬起且滚动（含惯性）
 * 停下后回调onScrollStopped，页面再用isAtTop/isAtBottom判断是否到底以加载下一页。
 */
public class PageListScrollView extends ScrollView {

    private static final int CHECK_DELAY = 50;//检查滚动是否停止的间隔（毫秒）

    private OnScrollListener onScrollListener;
    /**
     * Offset from the previous poll, compared against the next one.
     */
    private int lastScrollY;

    /** 每隔一段时间比较一次位置，位置不再变化即认为滚动已停止 */
    private final Runnable scrollStopChecker = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY == lastScrollY) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStopped();
                }
            } else {
                lastScrollY = scrollY;
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public PageListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /** 是否在顶部 */
    public boolean isAtTop() {
        return getScrollY() <= 0;
    }

    /** 是否在底部（内容不满一屏时也算在底部） */
    public boolean isAtBottom() {
        View child = getChildAt(0);
        // Compares visible height plus offset with the child's height: with a 2000 px child, an
        // 800 px view and no padding, offset 1200 gives 2000 >= 2000, so true; a 500 px child is
        // already true at offset 0.
        return getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cancelling first leaves a single polling chain even after several releases.
            removeCallbacks(scrollStopChecker);
            lastScrollY = getScrollY();
            postDelayed(scrollStopChecker, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Both callbacks fire on every offset change, before any stop is detected.
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
            onScrollListener.onScrolling();
        }
    }

    /** 滚动监听 */
    public interface OnScrollListener {
        /** 滚动位置变化 */
        void onScrollChanged(int l, int t, int oldl, int oldt);

        /** 正在滚动 */
        void onScrolling();

        /** 滚动停止 */
        void onScrollStopped();
    }
}

/*
 * Measures at the full height of all rows and, after normal touch handling, checks each released
 * touch. When the release point hits no cell, the listener receives that event.
 */
package com.altania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 展开全部条目的GridView（用于动态列表的图片九宫格），点到格子之外的空白处时通知监听器。
 */
public class MyMarginsGridView extends GridView {

    private OnTouchBlankPositionListener onTouchBlankPositionListener;

    public MyMarginsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.onTouchBlankPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first lets item clicks work normally; its result is returned unchanged.
        boolean handled = super.onTouchEvent(event);
        // 抬起的位置不在任何格子上，即点到了空白处
        if (onTouchBlankPositionListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            // pointToPosition returns INVALID_POSITION for points that fall on no cell, including
            // empty space after the last item.
            onTouchBlankPositionListener.onTouchBlank(event);
        }
        return handled;
    }

    /** 点击空白处监听 */
    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }
}

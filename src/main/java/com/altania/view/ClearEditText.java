/*
 * Puts a clear icon in the right compound-drawable slot of an EditText and shows it only while the
 * field has focus and holds text. Focus changes and text changes both recompute that visibility. A
 * touch released over the icon's area empties the text, which in turn hides the icon through the
 * text watcher.
 */
package com.altania.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 * 图标取布局中的drawableRight，未设置时用系统的清除图标。
 */
public class ClearEditText extends AppCompatEditText {

    private static final int CLEAR_ICON_SIZE_DP = 20;//系统清除图标的显示大小

    private Drawable clearDrawable;//清除图标

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 is the right drawable (order: left, top, right, bottom). It is kept in a field
        // because the slot itself is emptied whenever the icon is hidden.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (CLEAR_ICON_SIZE_DP * getResources().getDisplayMetrics().density);
            // setCompoundDrawables draws nothing without bounds, so both branches set them; at
            // density 3 the system icon becomes 60x60 px.
            clearDrawable.setBounds(0, 0, size, size);
        } else {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set while unfocused leaves the icon as it is; onFocusChanged settles it
                // later.
                if (hasFocus()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    /**
     * 抬起的位置落在清除图标上时清空内容。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is showing, so taps on the hidden icon's area
        // do nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit zone runs leftward from the inner right edge by the icon's width; only x is
            // checked.
            int left = right - clearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                // Clearing fires onTextChanged with empty text, which hides the icon.
                setText("");
            }
        }
        // The event still goes to the EditText, so focus and cursor handling carry on.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}

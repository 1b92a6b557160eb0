/*
 * Builds a one-line vertical ticker on TextSwitcher. The view supplies its own child TextViews
 * through makeView and sets fixed in and out slide animations, so each setText call slides the
 * current line up and out while the new line rises from below.
 */
package com.altania.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.altania.caruu.R;

/**
 * 竖直滚动的资讯条：每次setText时旧文字向上移出、新文字从下方移入，由页面定时切换文字。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final long ANIM_DURATION = 500;//切换动画时长

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory runs makeView to create the two TextViews the switcher alternates between, so
        // it must come before any setText.
        setFactory(this);
        // Values are fractions of the view's own height: new text starts one height below (1) and
        // ends in place (0), and old text moves from 0 to one height above (-1).
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
    }

    private Animation createAnimation(float fromY, float toY) {
        // X stays at 0 at both ends, so each move is purely vertical and lasts 500 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        // Each line fills the switcher, is centred vertically and is cut with an ellipsis when it
        // is too long for one line.
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.view_text));
        return textView;
    }
}

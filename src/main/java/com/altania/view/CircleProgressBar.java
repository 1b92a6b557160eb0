/*
 * Draws a spinner: a full background ring in one colour and a 90-degree round-capped arc in
 * another, both inscribed in the largest centred square. Each draw while the view is visible
 * advances the arc's start angle and requests another frame, so the arc keeps turning without a
 * timer. Once the view is no longer visible, the loop stops at the next draw.
 */
package com.altania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.altania.caruu.R;

/**
 * 圆形加载进度：显示时一段圆弧不停旋转，用于图片加载中的提示。
 */
public class CircleProgressBar extends View {

    private static final int STROKE_WIDTH_DP = 3;//圆弧宽度
    private static final int SWEEP_ANGLE = 90;//圆弧角度
    private static final int STEP_ANGLE = 10;//每帧旋转的角度

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//底圈
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//旋转的圆弧
    private final RectF oval = new RectF();
    /**
     * Start of the moving arc in degrees, kept in 0..350 by the modulo in onDraw.
     */
    private int startAngle = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(getResources().getColor(R.color.view_progress_bg));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.view_progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the stroke inside the view: a 40x40 view with a 6 px
        // stroke gets the oval (3, 3, 37, 37).
        float half = arcPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - half * 2, top + size - half * 2);
        canvas.drawArc(oval, 0, 360, false, circlePaint);
        canvas.drawArc(oval, startAngle, SWEEP_ANGLE, false, arcPaint);

        // 可见时继续转动，隐藏后不再重画
        if (getVisibility() == VISIBLE) {
            // At 10 degrees per frame, one full turn takes 36 frames.
            startAngle = (startAngle + STEP_ANGLE) % 360;
            postInvalidateOnAnimation();
        }
    }
}

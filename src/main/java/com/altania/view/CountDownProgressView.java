/*
 * Draws a round countdown button: a filled circle, a ring whose arc shrinks with the remaining
 * progress, and a centred label. start resets progress to 100 and schedules progressTask on the
 * view's handler. Each run lowers progress by one, tells the listener, redraws, and reschedules
 * itself 30 ms later until the value would drop below zero. A new start cancels the pending run
 * first, so at most one step is queued at any time.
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
 * 广告页右上角的圆形倒计时"跳过"按钮：start后进度从100每次减1减到0，
 * 整个过程用时3秒，每一步通过OnProgressListener报告当前进度。
 */
public class CountDownProgressView extends View {

    private static final long TIME_MILLIS = 3000;//倒计时总时长
    private static final int MAX_PROGRESS = 100;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//内圆底色
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//进度圆弧
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//中间文字
    private final RectF oval = new RectF();
    /**
     * Label drawn in the centre, read once from resources.
     */
    private final String text;

    private int progress = MAX_PROGRESS;
    private OnProgressListener progressListener;

    /** 每次进度减1并重画，减到0为止 */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The first run reports 99 and the hundredth reports 0; the run after that leaves
            // progress at -1 and posts nothing more.
            progress--;
            if (progress >= 0) {
                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
                invalidate();
                // 3000 / 100 gives 30 ms per step, so the 100 reported steps span about 3 seconds.
                postDelayed(this, TIME_MILLIS / MAX_PROGRESS);
            }
        }
    };

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        text = getResources().getString(R.string.view_skip);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.view_countdown_bg));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.view_progress));
        textPaint.setColor(getResources().getColor(R.color.view_countdown_text));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** 从100开始倒计时 */
    public void start() {
        // Dropping any queued step keeps a restart from running two chains at once.
        removeCallbacks(progressTask);
        progress = MAX_PROGRESS;
        // Redraws at once so the full ring shows before the first step.
        invalidate();
        postDelayed(progressTask, TIME_MILLIS / MAX_PROGRESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = progressPaint.getStrokeWidth() / 2;

        // The radius is reduced by half the stroke so the circle's edge matches the centre line of
        // the arc.
        canvas.drawCircle(cx, cy, size / 2 - half, backgroundPaint);

        // 剩余进度的圆弧，从正上方顺时针
        oval.set(cx - size / 2 + half, cy - size / 2 + half, cx + size / 2 - half, cy + size / 2 - half);
        // -90 puts the start at twelve o'clock; at progress 25 the sweep is 360*25/100 = 90
        // degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, progressPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // glyphs on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    /** 倒计时进度监听 */
    public interface OnProgressListener {
        /** progress：剩余进度，100到0 */
        void onProgress(int progress);
    }
}

/*
 * Counts down on a TextView used as a send button. While it runs, the view shows the whole seconds
 * left and cannot be clicked; when the countdown finishes, it shows the send-code text and becomes
 * clickable again.
 */
package com.altania.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.altania.caruu.R;

/**
 * 发送短信倒计时类
 */
public class MyCountDownTimer extends CountDownTimer {

    private Context context;

    private TextView tv_time;

    /**
     * 在millisInFuture翻译为以后,countDownInterval翻译为间隔
     * 第一个参数表示总时间,第二个参数表示间隔时间.
     * 意思就是 每隔多少时间就执行一次 onTick() 方法,到计时结束的时候执行onFinish()方法
     *
     * @param context
     * @param tv_time
     * @param millisInFuture    总共多少毫秒
     * @param countDownInterval 时间隔多少毫秒,就执行一次 onTick
     */
    public MyCountDownTimer(Context context, TextView tv_time, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.tv_time = tv_time;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Clickability is reset on every tick, so the view stays disabled for the whole countdown.
        tv_time.setClickable(false);
        // Integer division drops the fraction, so 59800 ms shows as 59 followed by the seconds
        // suffix.
        tv_time.setText(millisUntilFinished / 1000 + context.getResources().getString(R.string.str_time_second));
    }

    @Override
    public void onFinish() {
        tv_time.setText(context.getResources().getString(R.string.str_sendVerificationCode));
        tv_time.setClickable(true);
    }
}

/*
 * Shows a full-screen advert with a countdown view that doubles as a skip button. The screen
 * closes when the countdown reports progress 5, when the skip view is tapped, or when the advert
 * is tapped; tapping the advert also opens a web page titled with the detail string. The back key
 * is consumed, so it cannot close the advert.
 */
package com.altania.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.altania.caruu.R;
import com.altania.utils.Utils;
import com.altania.view.CountDownProgressView;

/**
 * Class:广告页面
 */
public class AdvertActivity extends BaseActivity implements View.OnClickListener {

    private CountDownProgressView countDownProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        findViewById(R.id.layout_advert).setOnClickListener(this);

        countDownProgressView = (CountDownProgressView) findViewById(R.id.countdownProgressView);

        //开启倒计时
        countDownProgressView.start();
        //跳过，点击事件
        countDownProgressView.setOnClickListener(this);

        countDownProgressView.setProgressListener(new CountDownProgressView.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Only progress equal to exactly 5 closes the screen; every other value passes
                // through.
                if (progress == 5) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_advert:
                // finish runs before the web screen starts, so going back from that screen does
                // not return to the advert.
                finish();
                Utils.goServiceWebActivity(AdvertActivity.this, "https://www.baidu.com/", getResources().getString(R.string.str_detail));
                break;

            case R.id.countdownProgressView:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //防止点击返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

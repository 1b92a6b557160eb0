/*
 * Confirms that feedback was submitted. The title-bar back arrow and the btn_back button both just
 * finish the screen.
 */
package com.altania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;

/**
 * 意见反馈提交成功：告知已收到反馈，可返回
 */
public class FeedBackResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_result);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_feedBack_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
            // Both ids fall through to the same finish call, so the two controls behave
            // identically and nothing is returned to the caller.
            case R.id.btn_back:
                finish();
                break;
        }
    }
}

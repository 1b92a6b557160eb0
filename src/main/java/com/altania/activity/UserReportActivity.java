/*
 * Shows a report screen for the user id passed in the "info" extra. The report button shows a
 * fixed confirmation toast and closes the screen, and back closes it as well.
 */
package com.altania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.utils.ToastUtils;

/**
 *@描述: 车辆评论举报客户
 */

public class UserReportActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_report;
    private TextView tv_title;
    private String str_userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userreport);

        // getExtras() is dereferenced directly, so the launching intent must carry extras. A
        // missing "info" key just leaves str_userId null.
        str_userId = getIntent().getExtras().getString("info");
        findViewById(R.id.tv_back).setOnClickListener(this);
        btn_report = (Button) findViewById(R.id.btn_report);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_userReport));
        btn_report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_report: //点击举报
                ToastUtils.showToast(UserReportActivity.this,"举报成功");
                finish();
                break;
        }
    }
}

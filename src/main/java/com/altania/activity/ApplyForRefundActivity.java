/*
 * Lets the user pick a refund reason from a wheel picker and shows the choice on screen; this
 * class sends no request. Each tap on the reason row builds a new two-item list and a new picker.
 */
package com.altania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.altania.caruu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: 申请退款页面
 */
public class ApplyForRefundActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_title;
    private TextView tv_applicationReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyforrefund);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_applyForRefund));

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.layout_applicationReason).setOnClickListener(this);

        tv_applicationReason = (TextView) findViewById(R.id.tv_applicationReason);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.layout_applicationReason:
                // The list is rebuilt from two fixed strings on every tap, and the picker has only
                // one level, so only the first selected index is used.
                List<String> reasonData = new ArrayList<>();
                reasonData.add("原因1");
                reasonData.add("原因2");
                showReasonPickerView(reasonData);
                break;
        }
    }

    /**
     * 选择退款原因
     */
    private void showReasonPickerView(final List<String> options) {
        // options1 is the index into the list passed in, so the picked string is copied into
        // tv_applicationReason; option2 and options3 are not used by a one-level picker.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ApplyForRefundActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String reason = options.get(options1);
                tv_applicationReason.setText(reason);
            }
        }).isRestoreItem(false)//切换时是否还原
                .setSelectOptions(18, 1, 0)
                .setTitleText(getResources().getString(R.string.str_pleaseChoose))
                .setDividerColor(getResources().getColor(R.color.mainlightblck)) //设置分割线的颜色
                .setTextColorCenter(getResources().getColor(R.color.mainlightblck)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options);//添加数据源
        // Shows the picker only if it is not already on screen; because each call builds a new
        // picker, this checks only that new instance.
        if (!pvOptions.isShowing()) {
            pvOptions.show();
        }
    }
}

/*
 * Collects a payment password for the calling screen. The focused PasswordEditText is watched, and
 * as soon as its text reaches LENGTH_PAYMENTPASSWORD characters, the text goes into an intent
 * under EXTRA_PAYMENTPASSWORD with RESULT_RESULTCODE and the screen finishes. Until then the
 * result stays at RESULT_CANCEL, which is set first in onCreate.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.utils.ConstantUtils;
import com.altania.view.PasswordEditText;

/**
 * 输入支付密码：输满6位后把密码交回调用的支付界面（结果码1001，附加项"paymentpassword"），
 * 返回则是结果码1002
 */
public class InputPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private PasswordEditText passwordEditText;//密码输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_payment_password);
        // Leaving by tv_back or the back key hands back 1002, which the callers read as cancelled.
        setResult(ConstantUtils.RESULT_CANCEL);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.scr_inputPaymentPassword_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        passwordEditText = (PasswordEditText) findViewById(R.id.pwd_view);
        // Focus is taken at once so typing goes straight into the password box without a tap.
        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输满6位即返回
                if (passwordEditText.getText().length() == ConstantUtils.LENGTH_PAYMENTPASSWORD) {
                    Intent intent = new Intent();
                    // The password is read from the box again here, so the full text at the moment
                    // of reaching the length is what is returned.
                    intent.putExtra(ConstantUtils.EXTRA_PAYMENTPASSWORD, passwordEditText.getText().toString());
                    // Replaces the cancel result set in onCreate; the last setResult before finish
                    // is what the caller receives.
                    setResult(ConstantUtils.RESULT_RESULTCODE, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Finishing here keeps the RESULT_CANCEL set at startup, the same as pressing the
                // system back key.
                finish();
                break;
        }
    }
}

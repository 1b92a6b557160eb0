/*
 * Collects a new payment password, checks that its trimmed length is exactly the required length,
 * and forwards it with the operation type to the confirmation screen. Which extra is read from the
 * launching intent depends on that type: an old password for the modify flow or a verification
 * code for the forget flow. That extra is passed on unchanged. The screen registers with the event
 * bus on creation and unregisters on destroy, so later steps of the flow can close it by posting
 * an event.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.PasswordEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SetPaymentPasswordActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title;
    private PasswordEditText passwordEditText;//密码输入框
    private Button btn_nextStep;
    /**
     * Operation type taken from the "operation_type" extra; it decides which extra onCreate reads
     * and which one onClick forwards.
     */
    private int type = 0;
    /**
     * Stays empty unless the modify flow supplies it; forwarded under "oldPayPassword".
     */
    private String str_oldPayPassword = "";
    /**
     * Stays empty unless the forget flow supplies it; forwarded under "verificationCode".
     */
    private String str_verificationCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpaymentpassword);
        EventBus.getDefault().register(this);
        // A type other than modify or forget reads neither extra, so both strings keep their empty
        // defaults.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("operation_type");
        switch (type){
            case ConstantUtils.PAYMENTPASSWORD_MODIFY:
                str_oldPayPassword = bundle.getString("oldPayPassword");
                break;
            case ConstantUtils.PAYMENTPASSWORD_FORGET:
                str_verificationCode = bundle.getString("verificationCode");
                break;
        }
        initInfo();
    }

    private void initInfo() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_setPaymentPassword_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        passwordEditText = (PasswordEditText)findViewById(R.id.pwd_view);
        btn_nextStep = (Button)findViewById(R.id.btn_nextStep);
        btn_nextStep.setOnClickListener(this);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordEditText.getText().length();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.btn_nextStep:
                // Trimming means leading and trailing spaces do not count toward the length check.
                String passwordStr = passwordEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(passwordStr)){
                    // Input shorter or longer than ConstantUtils.LENGTH_PAYMENTPASSWORD only shows
                    // a hint, and the user stays on this screen.
                    if (passwordStr.length() != ConstantUtils.LENGTH_PAYMENTPASSWORD){
                        ToastUtils.showToast(SetPaymentPasswordActivity.this, getResources().getString(R.string.str_paymentPassword_lengthhint));
                    }else{
                        // The new bundle carries the type, the password and only the extra that
                        // matches the type, so the confirmation screen gets the same flow context
                        // this screen was given.
                        Bundle bundle = new Bundle();
                        bundle.putInt("operation_type",type);
                        bundle.putString("paymentpassword",passwordStr);
                        switch (type){
                            case ConstantUtils.PAYMENTPASSWORD_MODIFY:
                                bundle.putString("oldPayPassword",str_oldPayPassword);
                                break;
                            case ConstantUtils.PAYMENTPASSWORD_FORGET:
                                bundle.putString("verificationCode",str_verificationCode);
                                break;
                        }
                        // This screen is not finished here; it stays on the back stack until an
                        // event closes it or the user leaves.
                        Utils.gotoActivityWithBundle(SetPaymentPasswordActivity.this, ConfirmPaymentPasswordActivity.class,bundle);
                    }
                }else{
                    ToastUtils.showToast(SetPaymentPasswordActivity.this, getResources().getString(R.string.str_setPaymentPassword_hint));
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusInfo event){
        // Event types 20, 21 and 22 each close this screen; any other type is ignored.
        switch (event.getType()){
            case 20:
            case 21:
            case 22:
                this.finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on destroy stops the bus from delivering events to a finished activity.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * First step of changing the payment password. The next-step button checks locally that the
 * trimmed input is non-empty and exactly LENGTH_PAYMENTPASSWORD characters long, then posts it
 * with the token and the usual posttime, mark and sign fields. A success code opens
 * SetPaymentPasswordActivity in modify mode with the verified password in the bundle and closes
 * this screen. An error code shows the server's message, and an illegal token or invalid signature
 * also sends the user to login.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ResultCommonMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.PasswordEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改支付密码第一步：验证原支付密码，通过后进入设置新支付密码
 */
public class VerificationPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private PasswordEditText passwordEditText;//原支付密码
    private Button btn_nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_payment_password);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.scr_verificationPaymentPassword_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        passwordEditText = (PasswordEditText) findViewById(R.id.pwd_view);
        btn_nextStep = (Button) findViewById(R.id.btn_nextStep);
        btn_nextStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_nextStep:
                // Trimming first means surrounding spaces do not count toward the length, and the
                // trimmed text is what gets sent.
                String passwordStr = passwordEditText.getText().toString().trim();
                // The empty check comes before the length check. For example, "" shows the
                // set-password hint, "12345" shows the length hint, and "123456" goes to the
                // server.
                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_setPaymentPassword_hint));
                } else if (passwordStr.length() != ConstantUtils.LENGTH_PAYMENTPASSWORD) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_paymentPassword_lengthhint));
                } else {
                    checkPayPassword(passwordStr);
                }
                break;
        }
    }

    /**
     * 验证原支付密码
     */
    private void checkPayPassword(final String payPassword) {
        // The loading dialog stays up until either listener callback calls stopDialog.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        // The old password travels under PARAM_PAYPASSWORD; it is final so the success callback
        // can pass it on.
        params.put(ConstantUtils.PARAM_PAYPASSWORD, payPassword);
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_CHECKPAYPASSWORD], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Same order as the other screens: no connection, then an empty message, then one
                // starting with "Failed" (generic server failure), otherwise the message verbatim.
                if (!NetWorkUtil.isNetworkConnect(VerificationPaymentPasswordActivity.this)) {
                    ToastUtils.showToast(VerificationPaymentPasswordActivity.this,
                            getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(VerificationPaymentPasswordActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(VerificationPaymentPasswordActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(VerificationPaymentPasswordActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "___" + result);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    // A code outside these cases, or a parse exception, leaves the user on this
                    // screen with no message.
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // 原密码正确，进入设置新支付密码（修改）
                            Bundle bundle = new Bundle();
                            // PAYMENTPASSWORD_MODIFY marks the next screen's mode, and the
                            // password just verified goes along under EXTRA_OLDPAYPASSWORD.
                            bundle.putInt(ConstantUtils.EXTRA_PAYMENTPASSWORD_TYPE, ConstantUtils.PAYMENTPASSWORD_MODIFY);
                            bundle.putString(ConstantUtils.EXTRA_OLDPAYPASSWORD, payPassword);
                            Utils.gotoActivityWithBundle(VerificationPaymentPasswordActivity.this,
                                    SetPaymentPasswordActivity.class, bundle);
                            // Finishing after starting the next screen removes this step, so
                            // backing out of the new-password screen does not return here.
                            finish();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(VerificationPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            break;
                        // An illegal token and an invalid signature share one branch: show the
                        // server message, then leave for login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(VerificationPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(VerificationPaymentPasswordActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}

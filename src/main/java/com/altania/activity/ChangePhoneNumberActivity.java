/*
 * Lets the user enter a new phone number, request an SMS verification code for it, and submit the
 * number and code together with the "mcCode" extra. onClick validates input for both buttons. The
 * send-code tap opens a loading dialog and calls sendVerificationCode, while the change tap builds
 * and posts its request inline. Each request reports through a listener that closes the loading
 * dialog before anything else. A successful send starts a MyCountDownTimer on the send-code view,
 * and a successful change hands the new number back to the caller with RESULT_RESULTCODE, then
 * closes.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ResultCommonMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.MyCountDownTimer;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_sendVerificationCode;
    private EditText et_phoneNumber;
    private EditText et_verificationCode;
    private Button btn_change;
    /**
     * Reassigned from the input field by each tap on either button, and read again by the change
     * callback when it builds the result Intent.
     */
    private String str_phoneNumber;
    private String str_verificationCode;
    private String str_mcCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephonenumber);
        initInfo();
    }



    /**
     * 初始化变量和view
     */
    private void initInfo() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_mdifyMobilerNum));
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_sendVerificationCode = (TextView) findViewById(R.id.tv_sendVerificationCode);
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
        tv_sendVerificationCode.setOnClickListener(this);

        btn_change = (Button) findViewById(R.id.btn_change);
        btn_change.setOnClickListener(this);

        // Precondition: the starting Intent must have extras. Without them getExtras() returns
        // null and the screen fails to open. A missing "mcCode" key leaves the field null, and it
        // is sent as such.
        str_mcCode = getIntent().getExtras().getString("mcCode");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**返回**/
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sendVerificationCode:
                // The send-code checks are nested: empty input, then exact length
                // ConstantUtils.USERNAME_LENGTH, then Utils.isPhoneNumber. Only the first failure
                // is reported.
                str_phoneNumber = et_phoneNumber.getText().toString().trim();
                if (!TextUtils.isEmpty(str_phoneNumber)) {
                    if (str_phoneNumber.length() == ConstantUtils.USERNAME_LENGTH) {
                        if (Utils.isPhoneNumber(str_phoneNumber)) {
                            // The dialog is opened here rather than inside sendVerificationCode.
                            // That method's callbacks are what close it, so any other caller must
                            // open it first.
                            ShowLoadDialog.showDialog(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_sendVerificationCode_loading));
                            sendVerificationCode(str_phoneNumber);
                        } else {
                            ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhoneError_hint));
                        }

                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_useName_hint));
                }
                break;
            case R.id.btn_change:
                // The change branch repeats the phone checks with early returns, so the number is
                // validated again even if it was edited after a code was sent.
                str_phoneNumber = et_phoneNumber.getText().toString().trim();

                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_useName_hint));
                    return ;
                }

                // Length is tested before format. For example, a number one digit short gets the
                // length hint, not the format hint.
                if (str_phoneNumber.length() == ConstantUtils.USERNAME_LENGTH) {
                    if (!Utils.isPhoneNumber(str_phoneNumber)) {

                        ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhoneError_hint));
                        return ;
                    }

                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                    return;
                }


                // Only emptiness of the verification code is checked here; whether it matches is
                // left to the server.
                str_verificationCode = et_verificationCode.getText().toString().trim();
                if (TextUtils.isEmpty(str_verificationCode)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_verificationCode_hint));
                    return;
                }




                // The request is sent through postWithToken with the stored token. Besides the
                // common posttime, mark and sign fields it carries code, phone and mcCode.
                String token = sp.getString("token", "");
                ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_mdifyMobilerNum_hint));

                OKHttpUitls okHttpUitls = new OKHttpUitls();
                Map<String, String> map = new HashMap<>();
                map.put("posttime", Utils.dateToStamp());
                map.put("mark", Utils.getUniquePsuedoID());
                map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
                map.put("code", str_verificationCode);
                map.put("phone", str_phoneNumber);
                map.put("mcCode", str_mcCode);
                // The endpoint comes from NetMarket.NETAPI_URLS at the ACTION_SETAXNPHONE index.
                okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SETAXNPHONE], token);
                okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                    @Override
                    public void error(String msg) {
                        ShowLoadDialog.stopDialog();
                        // No network is reported first. Then an empty message or one starting with
                        // "Failed" gives the generic server-failure text, and anything else is
                        // shown as received.
                        if (!NetWorkUtil.isNetworkConnect(ChangePhoneNumberActivity.this)) {
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_networkNotConnected));
                            return;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                            return;
                        }
                        if (msg.startsWith("Failed")) {
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, msg);
                        }
                    }

                    @Override
                    public void success(String data) {
                        // Logs the raw reply under a fixed prefix before the dialog is closed.
                        LogShowUtils.I("ChangePhoneNumberActivity.this "+ data);
                        ShowLoadDialog.stopDialog();
                        try {
                            ResultCommonMessage messageResult = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                            switch (messageResult.getCode()) {
                                //成功 .
                                case ConstantUtils.RESULT_SUCCESS:
                                    // On success the result Intent carries str_phoneNumber under
                                    // "info" with ConstantUtils.RESULT_RESULTCODE. A caller
                                    // waiting for a result can read the new number there.
                                    ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                                    Intent intent = new Intent();
                                    intent.putExtra("info", str_phoneNumber);
                                    // setResult must run before finish for the caller to receive
                                    // the Intent.
                                    setResult(ConstantUtils.RESULT_RESULTCODE, intent);
                                    ChangePhoneNumberActivity.this.finish();
                                    break;
                                case ConstantUtils.RESULT_ERROR:
                                    ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                                    break;
                                // In this activity the token and sign cases only show the server
                                // message and leave the screen open.
                                case ConstantUtils.RESULT_TOKENILLEGAL:
                                    ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                                    break;
                                case ConstantUtils.RESULT_INVALIDSIGN:
                                    ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                                    break;
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                break;
        }
    }

    /**
     * 发送验证码
     *
     * @param phoneNumber 手机号
     */
    private void sendVerificationCode(String phoneNumber) {

        // Sends with plain post and no token, unlike the change request. Besides the common fields
        // it carries the phone and a fixed type value of "2". The caller is expected to have
        // opened the loading dialog.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("type", "2");
        map.put("phone", phoneNumber);
        // The URL is taken from NetMarket.NETAPI_URLS at the ACTION_SENDSMS index.
        okHttpUitls.post(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SENDSMS]);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String msg) {
                ShowLoadDialog.stopDialog();
                // Same error order as the change request: connection state first, then empty or
                // "Failed..." messages mapped to the server-failure text, else the raw message.
                if (!NetWorkUtil.isNetworkConnect(ChangePhoneNumberActivity.this)) {
                    ToastUtils.showToast(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    return;
                }
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    return;
                }
                if (msg.startsWith("Failed")) {
                    ToastUtils.showToast(ChangePhoneNumberActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(ChangePhoneNumberActivity.this, msg);
                }
            }

            @Override
            public void success(String data) {
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage messageResult = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    switch (messageResult.getCode()) {
                        //发送成功 .
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                            // Each successful send builds and starts a new MyCountDownTimer,
                            // passing it this activity, the send-code view, 60000L and 1000L.
                            new MyCountDownTimer(ChangePhoneNumberActivity.this, tv_sendVerificationCode, 60000L, 1000L).start();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                            break;
                        // As with the change request, token and sign codes only toast the server
                        // message.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                            break;
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ChangePhoneNumberActivity.this, messageResult.getMsg());
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}

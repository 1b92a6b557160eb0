/*
 * Drives a password-reset screen: the user enters a phone number, asks the server to text a
 * verification code, then submits that code with a new password typed twice. Both clicks pass
 * through onClick, which validates the fields in a fixed order and stops at the first failure with
 * a toast, so only fully valid input reaches the network. Each request opens a blocking load
 * dialog first and carries the same posttime, mark and sign parameters, and both listener
 * callbacks dismiss that dialog before reporting anything. A successful reset returns a result
 * code to the caller and closes the screen, while a successful send starts a countdown on the
 * send-code view.
 */
package com.altania.activity;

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
import com.altania.utils.DES3Utils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.MyCountDownTimer;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the back view, the send-code view and the confirm button, so
 * onClick dispatches on the clicked view's id.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    /**
     * Serves both as a click target and as the view handed to the countdown timer once the server
     * confirms a code was sent.
     */
    private TextView tv_sendVerificationCode;
    /**
     * Holds the phone number; the send-code path and the confirm path each read and validate it
     * afresh at click time.
     */
    private EditText et_userName;
    private EditText et_verificationCode;
    private EditText et_password;
    private EditText et_confirmPassword;
    private Button btn_confirm;

    /* EditText文本框获得的值 */
    private String str_phoneNumber;
    /**
     * Trimmed field values captured at click time; each click overwrites them, and the request
     * built in that same click reads them.
     */
    private String str_verificationCode;
    private String str_password;
    /**
     * Triple-DES output of str_password; only this form goes into the request as the password
     * parameter, and the plain text never enters the map.
     */
    private String str_password_des3;
    private String str_confirmPassword;

    /**
     * The layout must be set before initInfo, because every findViewById call there looks up views
     * inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        initInfo();
    }

    /**
     * 初始化组件
     */
    private void initInfo() {

        /* TextView初始化 */
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_retrievePassword));

        /* TextView点击事件监听 */
        findViewById(R.id.tv_back).setOnClickListener(this);

        /* TextView初始化 */
        tv_sendVerificationCode = (TextView) findViewById(R.id.tv_sendVerificationCode);

        /* EditText初始化 */
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirmPassword = (EditText) findViewById(R.id.et_confirmPassword);

        /* TextView控件添加点击事件监听 */
        tv_sendVerificationCode.setOnClickListener(this);

        /* Button初始化 */
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        /* Button控件添加点击事件监听 */
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall to default and are ignored.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sendVerificationCode:
                // Trimming means surrounding spaces never count toward the length check; for
                // example " 123 " is validated as "123".
                str_phoneNumber = et_userName.getText().toString().trim();
                // Checks run in order: empty, exact length USERNAME_LENGTH, then
                // Utils.isPhoneNumber. The first failure picks the toast, so input of the wrong
                // length never reaches the format check.
                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_useName_hint));
                } else if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                } else if (Utils.isPhoneNumber(str_phoneNumber)) {
                    // The dialog is opened here rather than inside sendVerificationCode, whose
                    // callbacks only dismiss it, so that method expects the dialog to be showing
                    // already.
                    ShowLoadDialog.showDialog(ForgetPasswordActivity.this, getResources().getString(R.string.str_sendVerificationCode_loading));
                    sendVerificationCode(str_phoneNumber);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhoneError_hint));
                }
                break;

            case R.id.btn_confirm:
                // Repeats the phone checks of the send path so that the number submitted with the
                // code is validated at submit time, not only when the code was requested.
                str_phoneNumber = et_userName.getText().toString().trim();
                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_useName_hint));
                } else if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                } else if (Utils.isPhoneNumber(str_phoneNumber) == false) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhoneError_hint));
                } else {
                    // Only presence of the code is checked here; anything beyond that is left to
                    // the server's answer.
                    str_verificationCode = et_verificationCode.getText().toString().trim();
                    if (TextUtils.isEmpty(str_verificationCode)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.str_verificationCode_hint));
                    } else {
                        str_password = et_password.getText().toString().trim();
                        // After trimming, the password length must lie within LENGTH_PASSWORD_MIN
                        // to LENGTH_PASSWORD_MAX inclusive. Out of range returns at once, so
                        // neither the confirm field nor the network is touched.
                        if (str_password.length() < ConstantUtils.LENGTH_PASSWORD_MIN || str_password.length() > ConstantUtils.LENGTH_PASSWORD_MAX) {
                            ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_passWord_length));
                            return;
                        }
                        if (TextUtils.isEmpty(str_password)) {
                            ToastUtils.showToast(this, getResources().getString(R.string.str_newPassword_hint));
                        } else {
                            str_confirmPassword = et_confirmPassword.getText().toString().trim();
                            if (TextUtils.isEmpty(str_confirmPassword)) {
                                ToastUtils.showToast(this, getResources().getString(R.string.str_confirmNewPassword_hint));
                            } else if (TextUtils.equals(str_password, str_confirmPassword)) {
                                try {
                                    // Encrypts the new password's bytes (String.getBytes uses the
                                    // platform default charset, UTF-8 on Android). If this throws,
                                    // the connection-failure toast shows and the method returns
                                    // before the load dialog is opened, so no dialog is left up.
                                    str_password_des3 = DES3Utils.encrypt3DES(str_password.getBytes());
                                } catch (Exception e) {
                                    ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                    return;
                                }
                                // The dialog goes up only after every local check and the
                                // encryption have passed.
                                ShowLoadDialog.showDialog(ForgetPasswordActivity.this, getResources().getString(R.string.str_changePassword_loading));
                                OKHttpUitls okHttpUitls = new OKHttpUitls();
                                Map<String, String> params = new HashMap<>();
                                //时间戳
                                params.put("posttime", Utils.dateToStamp());
                                //唯一标识符
                                params.put("mark", Utils.getUniquePsuedoID());
                                //SHA1证书验证
                                params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
                                //验证码
                                params.put("code", str_verificationCode);
                                //手机号码
                                params.put("phone", str_phoneNumber);
                                //入参
                                params.put("password", str_password_des3);
                                // Posts to the endpoint found at index ACTION_UPDATEUSERPASSWORD
                                // in NetMarket.NETAPI_URLS, using the map built above.
                                okHttpUitls.post(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEUSERPASSWORD]);
                                okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                                    @Override
                                    public void error(String error) {
                                        // Dismisses the dialog first so every error branch below
                                        // leaves the screen usable.
                                        ShowLoadDialog.stopDialog();
                                        // Connectivity is tested before the error text, so an
                                        // offline device always gets the no-network toast.
                                        // Otherwise an empty text, or one starting with "Failed",
                                        // gets the generic server message, and any other text is
                                        // shown verbatim.
                                        if (!NetWorkUtil.isNetworkConnect(ForgetPasswordActivity.this)) {
                                            ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_networkNotConnected));
                                        } else if (TextUtils.isEmpty(error)) {
                                            ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                        } else if (error.startsWith("Failed")) {
                                            ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                        } else {
                                            ToastUtils.showToast(ForgetPasswordActivity.this, error);
                                        }
                                    }

                                    @Override
                                    public void success(String result) {
                                        ShowLoadDialog.stopDialog();
                                        try {
                                            // If parsing throws, or yields null so that getCode
                                            // throws, the catch below shows the generic
                                            // request-failure toast.
                                            ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                                            switch (resultCommonMessage.getCode()) {
                                                // On success the server message is shown and
                                                // RESULT_RESULTCODE is set before finish, because a
                                                // result set after finishing would not reach a
                                                // caller that started this screen for a result.
                                                case ConstantUtils.RESULT_SUCCESS:
                                                    ToastUtils.showToast(ForgetPasswordActivity.this, resultCommonMessage.getMsg());
                                                    setResult(ConstantUtils.RESULT_RESULTCODE);
                                                    finish();
                                                    break;
                                                // These three codes only echo the server message and
                                                // keep the screen open for another try; any other
                                                // code falls to default and shows nothing.
                                                case ConstantUtils.RESULT_ERROR:
                                                case ConstantUtils.RESULT_TOKENILLEGAL:
                                                case ConstantUtils.RESULT_INVALIDSIGN:
                                                    ToastUtils.showToast(ForgetPasswordActivity.this, resultCommonMessage.getMsg());
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_request_failure));
                                        }
                                    }
                                });
                            } else {
                                ToastUtils.showToast(this, getResources().getString(R.string.str_passworDissimilarity_hint));
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(String phoneNumber) {
        // Requests an SMS code from the ACTION_SENDSMS endpoint with the same posttime, mark and
        // sign fields as the reset request, plus type "2" and the validated number.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        //时间戳
        params.put("posttime", Utils.dateToStamp());
        //唯一标识符
        params.put("mark", Utils.getUniquePsuedoID());
        //SHA1证书验证
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        //短信类型
        params.put("type", "2");
        //手机号码
        params.put("phone", phoneNumber);
        okHttpUitls.post(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_SENDSMS]);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                // Error text is mapped exactly as in the reset request: no network first, then
                // empty or "Failed"-prefixed text as a server failure, else the raw text.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(ForgetPasswordActivity.this)) {
                    ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(ForgetPasswordActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                try {
                    // A parse failure, or a null bean making getCode throw, ends in the generic
                    // request-failure toast.
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(ForgetPasswordActivity.this, resultCommonMessage.getMsg());
                            // The countdown starts only after the server confirms the send; it is
                            // built with the send-code view, 60000 and 1000. A failed send leaves
                            // the view untouched.
                            MyCountDownTimer timer = new MyCountDownTimer(ForgetPasswordActivity.this, tv_sendVerificationCode, 60000, 1000);
                            timer.start();
                            break;
                        // Error codes only echo the server message, and no countdown starts, so
                        // the user can request again at once.
                        case ConstantUtils.RESULT_ERROR:
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ForgetPasswordActivity.this, resultCommonMessage.getMsg());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }
}

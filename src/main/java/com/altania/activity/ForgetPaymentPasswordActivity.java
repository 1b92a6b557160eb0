/*
 * Runs the first step of recovering a payment password: the phone field is prefilled from stored
 * data, the user requests an SMS code, and the server checks that code before the flow moves on.
 * onClick validates the phone number the same way for both actions, then either asks for a code or
 * posts the entered code for validation, and every request opens a load dialog that its callbacks
 * dismiss. When validation succeeds it opens SetPaymentPasswordActivity with an operation type and
 * the accepted code, and stays open itself. It is registered with EventBus for its whole lifetime
 * and closes when certain event types arrive; token or signature errors send the user to login.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.MyCountDownTimer;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for the back view, the send-code view and the next-step button;
 * onClick dispatches on the view id.
 */
public class ForgetPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    /**
     * Serves both as a click target and as the view handed to the countdown timer after a
     * confirmed send.
     */
    private TextView tv_sendVerificationCode;
    private EditText et_phoneNumber;
    private EditText et_verificationCode;
    private Button btn_nextStep;

    /**
     * Set on each click; str_verificationCode is also read by the validation callback to pass the
     * code forward.
     */
    private String str_phoneNumber;
    private String str_verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpaymentpassword);
        // Paired with the unregister in onDestroy; without it the bus would keep a reference to a
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().register(this);

        initInfo();
    }

    /**
     * 初始化组件
     */
    private void initInfo() {
        /* TextView初始化 */
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_forgetPaymentPassword_title));

        /* TextView点击事件监听 */
        findViewById(R.id.tv_back).setOnClickListener(this);

        /* TextView初始化 */
        tv_sendVerificationCode = (TextView) findViewById(R.id.tv_sendVerificationCode);

        /* EditText初始化 */
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);

        /* TextView控件添加点击事件监听 */
        tv_sendVerificationCode.setOnClickListener(this);

        /* Button初始化 */
        btn_nextStep = (Button) findViewById(R.id.btn_nextStep);

        /* Button控件添加点击事件监听 */
        btn_nextStep.setOnClickListener(this);

        // Prefills the phone field with what sp.getString returns for "phone", using "" as the
        // default, so an empty field shows when nothing is stored.
        String phoneNumber = sp.getString("phone", "");
        et_phoneNumber.setText(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_sendVerificationCode:
                // Trimmed, then checked in order: empty, exact length USERNAME_LENGTH, then
                // Utils.isPhoneNumber; the first failure picks the toast.
                str_phoneNumber = et_phoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_useName_hint));
                } else if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                } else if (Utils.isPhoneNumber(str_phoneNumber)) {
                    // Opened before sendVerificationCode, whose callbacks only dismiss it, so that
                    // method expects the dialog to be showing already.
                    ShowLoadDialog.showDialog(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_sendVerificationCode_loading));
                    sendVerificationCode(str_phoneNumber);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhoneError_hint));
                }
                break;

            case R.id.btn_nextStep:
                // The number is re-read and re-validated here because the field can be edited
                // after a code was requested.
                str_phoneNumber = et_phoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_useName_hint));
                } else if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                } else if (Utils.isPhoneNumber(str_phoneNumber) == false) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhoneError_hint));
                } else {
                    // Only presence of the code is checked locally; the server decides whether it
                    // is correct.
                    str_verificationCode = et_verificationCode.getText().toString().trim();
                    if (TextUtils.isEmpty(str_verificationCode)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.str_verificationCode_hint));
                    } else {
                        // The dialog goes up only after both fields pass the local checks.
                        ShowLoadDialog.showDialog(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_loading));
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
                        // Posts only the code and phone to the ACTION_VALIDSMS endpoint; no
                        // password is involved at this step.
                        okHttpUitls.post(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_VALIDSMS]);
                        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                            @Override
                            public void error(String error) {
                                // Dismisses the dialog, then maps the error: no network first,
                                // empty or "Failed"-prefixed text to the generic server message,
                                // any other text shown as is.
                                ShowLoadDialog.stopDialog();
                                if (!NetWorkUtil.isNetworkConnect(ForgetPaymentPasswordActivity.this)) {
                                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_networkNotConnected));
                                } else if (TextUtils.isEmpty(error)) {
                                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                } else if (error.startsWith("Failed")) {
                                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                } else {
                                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, error);
                                }
                            }

                            @Override
                            public void success(String result) {
                                ShowLoadDialog.stopDialog();
                                try {
                                    // A parse failure, or a null bean making getCode throw, lands
                                    // in the catch and shows the request-failure toast.
                                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                                    switch (resultCommonMessage.getCode()) {
                                        case ConstantUtils.RESULT_SUCCESS:
                                            // The next screen receives operation_type
                                            // PAYMENTPASSWORD_FORGET and the code held in
                                            // str_verificationCode. This activity does not finish
                                            // here, so it stays beneath the next screen until back
                                            // is pressed or a handled event arrives.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("operation_type", ConstantUtils.PAYMENTPASSWORD_FORGET);
                                            bundle.putString("verificationCode",str_verificationCode);
                                            Utils.gotoActivityWithBundle(ForgetPaymentPasswordActivity.this, SetPaymentPasswordActivity.class, bundle);
                                            break;
                                        // A plain error only shows the server message and keeps
                                        // the user on this screen to retry.
                                        case ConstantUtils.RESULT_ERROR:
                                            ToastUtils.showToast(ForgetPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                                            break;
                                        // A token or signature rejection shows the message and
                                        // then calls Utils.toLoginActivity; codes not listed fall
                                        // to default and show nothing.
                                        case ConstantUtils.RESULT_TOKENILLEGAL:
                                        case ConstantUtils.RESULT_INVALIDSIGN:
                                            ToastUtils.showToast(ForgetPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                                            Utils.toLoginActivity(ForgetPaymentPasswordActivity.this);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_request_failure));
                                }
                            }
                        });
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
        // Requests an SMS code from the ACTION_SENDSMS endpoint with the common posttime, mark and
        // sign fields, type "2" and the validated number.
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
                // Uses the same error mapping as the validation request.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(ForgetPaymentPasswordActivity.this)) {
                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // Focus moves to the code field so the received code can be typed
                            // next; the countdown on the send-code view then starts with 60000 and
                            // 1000.
                            et_verificationCode.requestFocus();
                            ToastUtils.showToast(ForgetPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            MyCountDownTimer timer = new MyCountDownTimer(ForgetPaymentPasswordActivity.this, tv_sendVerificationCode, 60000, 1000);
                            timer.start();
                            break;
                        // An error leaves the send-code view untouched, so another request can be
                        // made immediately.
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(ForgetPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            break;
                        // As in the validation callback, token or signature rejection also routes
                        // to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ForgetPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(ForgetPaymentPasswordActivity.this);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(ForgetPaymentPasswordActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        // Event types 20, 21 and 22 close this screen; every other type is ignored.
        switch (info.getType()) {
            case 20:
            case 21:
            case 22:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here, after super.onDestroy, ends event delivery for this instance.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Collects a cardholder's real name, ID number, card number, bank and phone, gets an SMS code for
 * that phone, and binds the card through a POST that carries the saved token. The bank is not
 * typed: tapping the bank row opens SelectBankListActivity, and onActivityResult puts the returned
 * bank name in the label and its code in str_bankCode, which submission requires. Sending a code
 * and submitting each check their inputs first and stop at the first failure with a toast. A
 * successful bind sets ConstantUtils.RESULT_RESULTCODE as the result and closes the screen.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.BankInfo;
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
import com.altania.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Class:添加银行卡页面
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_title;

    /**
     * These fields are read on each tap and trimmed before being checked, so an entry of only
     * spaces counts as empty.
     */
    private ClearEditText ed_realName,ed_IDNumber,ed_bankCardNumber,ed_phoneNumber,et_verificationCode;
    /**
     * ed_bankName is a plain TextView whose text is set only from the bank chosen in the list;
     * tv_sendVerificationCode is both the send button and the view handed to the countdown timer.
     */
    private TextView ed_bankName,tv_sendVerificationCode;
    private Button btn_submission;
    //真实姓名
    private String str_realName;
    //证件号码
    private String str_idNumber;
    //银行卡号
    private String str_bankCardNumber;
    //手机号
    private String str_phoneNumber;
    //银行编码
    private String str_bankCode;
    //验证码
    private String str_verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        // onCreate only binds views and routes the back, bank row, send and submit taps to
        // onClick; no request is made until the user taps.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_addBankCard));
        findViewById(R.id.tv_back).setOnClickListener(this);

        ed_realName = (ClearEditText) findViewById(R.id.ed_realName);
        ed_IDNumber = (ClearEditText) findViewById(R.id.ed_IDNumber);
        ed_bankCardNumber = (ClearEditText) findViewById(R.id.ed_bankCardNumber);
        ed_bankName = (TextView) findViewById(R.id.ed_bankName);
        ed_phoneNumber = (ClearEditText) findViewById(R.id.ed_phoneNumber);
        et_verificationCode = (ClearEditText) findViewById(R.id.et_verificationCode);
        tv_sendVerificationCode = (TextView) findViewById(R.id.tv_sendVerificationCode);
        tv_sendVerificationCode.setOnClickListener(this);

        btn_submission = (Button) findViewById(R.id.btn_submission);
        btn_submission.setOnClickListener(this);

        findViewById(R.id.layout_bankName).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.layout_bankName:
                // Opens the bank list for a result; the chosen bank comes back through
                // onActivityResult, which accepts it only with request code
                // ConstantUtils.RESULT_REQUSECODE.
                Utils.gotoActivityForResult(AddBankCardActivity.this, SelectBankListActivity.class);
                break;

            case R.id.tv_sendVerificationCode:
                // The phone is checked in three steps: non-empty, length exactly
                // ConstantUtils.USERNAME_LENGTH, then Utils.isPhoneNumber; for example, a
                // five-character entry that differs from that length fails the second check and no
                // request is sent.
                str_phoneNumber = ed_phoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_useName_hint));
                    return;
                }
                if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_inputPhone_hint));
                    return;
                }
                //正则表达式检测
                if (Utils.isPhoneNumber(str_phoneNumber)) {
                    // The loading dialog opened here is closed by whichever callback of
                    // sendVerificationCode runs.
                    ShowLoadDialog.showDialog(AddBankCardActivity.this, getResources().getString(R.string.str_sendVerificationCode_loading));
                    //发送验证码
                    sendVerificationCode(str_phoneNumber);
                } else {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_inputPhoneError_hint));
                }
                break;

            case R.id.btn_submission:
                // Checks run in screen order and return at the first failure, so each tap shows at
                // most one toast: name, ID (non-empty, then Utils.isLegalId), card number, bank
                // chosen, then phone.
                str_realName = ed_realName.getText().toString().trim();
                if (TextUtils.isEmpty(str_realName)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_inputRealName_hint));
                    return;
                }

                str_idNumber = ed_IDNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str_idNumber)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_ID_Number_hint));
                    return;
                }

                //验证身份证号码
                if (!Utils.isLegalId(str_idNumber)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_IDNumber_hint));
                    return;
                }

                str_bankCardNumber = ed_bankCardNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str_bankCardNumber)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_bankCardNumber_hint));
                    return;
                }
                // str_bankCode is set only in onActivityResult, so this check fails until a bank
                // has been picked from the list.
                if (TextUtils.isEmpty(str_bankCode)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_bankName_hint));
                    return;
                }

                // The phone is read again rather than reusing the value from the send step, so the
                // number now in the field is what gets bound.
                str_phoneNumber = ed_phoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(str_phoneNumber)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_phoneNumber_hint));
                    return;
                }
                if (str_phoneNumber.length() != ConstantUtils.USERNAME_LENGTH) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_inputPhone_hint));
                    return;
                }
                //正则判断手机号码
                if (Utils.isPhoneNumber(str_phoneNumber)) {
                    // The verification code is read only after the phone passes, and it is sent to
                    // the server as typed, with no check here.
                    str_verificationCode = et_verificationCode.getText().toString().trim();
                    //绑定银行卡信息
                    bindBankCardInfo(str_realName, str_idNumber, str_bankCardNumber, str_phoneNumber, ed_bankName.getText().toString(), str_bankCode, str_verificationCode);
                } else {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_inputPhoneError_hint));
                }

                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(String phoneNumber) {
        // Posts the phone with the shared request fields (a posttime stamp, mark from
        // Utils.getUniquePsuedoID, sign from the app certificate fingerprint) plus the fixed type
        // value, without a token; the listener is attached to the same OKHttpUitls instance after
        // post is called.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(AddBankCardActivity.this));
        params.put("type", "1");
        params.put("phone", phoneNumber);
        String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_SENDSMS];
        okHttpUitls.post(params, url);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String response) {
                ShowLoadDialog.stopDialog();
                try {
                    // The reply is parsed into ResultCommonMessage; if parsing or handling throws,
                    // the empty catch ends handling with no message once the dialog is closed.
                    ResultCommonMessage bean = FastJsonUtils.getSingleBean(response, ResultCommonMessage.class);
                    switch (bean.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(AddBankCardActivity.this, bean.getMsg());
                            // The countdown starts only after the server reports success: 60 *
                            // 1000 = 60000 ms in 1000 ms steps, which is 60 ticks on the send
                            // view.
                            MyCountDownTimer timer = new MyCountDownTimer(AddBankCardActivity.this, tv_sendVerificationCode, 60 * 1000, 1000);
                            timer.start();
                            break;

                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(AddBankCardActivity.this, bean.getMsg());
                            break;

                        // Here token and sign errors only show the message; unlike
                        // bindBankCardInfo, they do not send the user to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(AddBankCardActivity.this, bean.getMsg());
                            break;
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void error(String errorMsg) {
                // The dialog is closed first. With no network the network message is shown; an
                // empty message or one starting with "Failed" shows the server-connection message;
                // any other text is shown as it came.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(AddBankCardActivity.this)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(AddBankCardActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * 绑定银行卡
     */
    private void bindBankCardInfo(String name, String certNo, String cardNo, String phone, String bankName, String bankCode, String verificationCode) {
        // Opens its own loading dialog, then posts the shared fields plus the card details and
        // code through postWithToken, using the token saved under "token" in sp, or an empty
        // string if none is saved.
        ShowLoadDialog.showDialog(AddBankCardActivity.this, getResources().getString(R.string.str_addBankCard_loading));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(AddBankCardActivity.this));

        params.put("name", name);
        params.put("certNo", certNo);
        params.put("cardNo", cardNo);
        params.put("phone", phone);
        params.put("bankName", bankName);
        params.put("bankCode", bankCode);
        params.put("code", verificationCode);

        String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_BINDBANKCARD];
        okHttpUitls.postWithToken(params, url, token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String response) {
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage bean = FastJsonUtils.getSingleBean(response, ResultCommonMessage.class);
                    switch (bean.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS: //成功
                            ToastUtils.showToast(AddBankCardActivity.this, bean.getMsg());
                            // The result code is set before finish so the calling screen can tell
                            // that a card was added.
                            setResult(ConstantUtils.RESULT_RESULTCODE);
                            finish();
                            break;

                        case ConstantUtils.RESULT_ERROR: //失败
                            ToastUtils.showToast(AddBankCardActivity.this, bean.getMsg());
                            break;

                        // Token and sign failures show the message and then hand off to
                        // Utils.toLoginActivity.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(AddBankCardActivity.this, bean.getMsg());
                            Utils.toLoginActivity(AddBankCardActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void error(String errorMsg) {
                // Maps errors to toasts exactly as the error callback in sendVerificationCode
                // does.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(AddBankCardActivity.this)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(AddBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(AddBankCardActivity.this, errorMsg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // setIntent(data) replaces the activity's intent with the returned one for every result,
        // before the codes are checked.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code RESULT_REQUSECODE together with result code RESULT_RESULTCODE updates
        // the bank; the BankInfo is read from the "info" extra, its name is shown and its code is
        // kept for submission.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) { //选择的银行卡
            if (data != null) {
                Bundle bundle = data.getExtras();
                BankInfo info = (BankInfo) bundle.getSerializable("info");
                ed_bankName.setText(info.getBankName());
                str_bankCode = info.getBankCode();
            }
        }
    }
}

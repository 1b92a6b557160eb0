/*
 * Second step of setting, changing or recovering the payment password: the user types the password
 * again, and it is sent to the server only when it equals the entry passed in from the previous
 * screen. initInfo reads the operation type and that first entry from the intent extras, plus the
 * old password for a change or the verification code for a recovery. onClick checks the
 * confirmation and routes set and change to updatePayPassword and recovery to findPayPassword.
 * Both requests post the token-authenticated form, keep a loading dialog up until the listener
 * answers, and on success post an EventBus event and close the screen.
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

import org.greenrobot.eventbus.EventBus;

/*
     确认支付密码
 */
public class ConfirmPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_hint;
    private PasswordEditText passwordEditText;
    private Button btn_nextStep;
    /**
     * Password typed on the previous screen; the confirmation must match it exactly before any
     * request is made.
     */
    private String str_paymentpassword;
    /**
     * Operation code read from the "operation_type" extra; it selects which extras are read and
     * which request onClick sends.
     */
    private int type = 0;

    /**
     * Filled only for a change and only used by it; for a set it stays empty, which tells
     * updatePayPassword to leave the old-password field out.
     */
    private String str_oldPayPassword = "";
    /**
     * Filled only for a recovery and sent as the "code" field by findPayPassword.
     */
    private String str_verificationCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpaymentpassword);
        initInfo();
    }

    /**初始化数据*/

    private void initInfo(){
        Bundle bundle = getIntent().getExtras();
        // The caller must supply "operation_type" and "paymentpassword"; getInt gives 0 when the
        // key is missing.
        type = bundle.getInt("operation_type");
        str_paymentpassword = bundle.getString("paymentpassword");

        // 21: 修改交易密码, 22: 找回交易密码
        switch (type){
            case ConstantUtils.PAYMENTPASSWORD_MODIFY:
                str_oldPayPassword = bundle.getString("oldPayPassword");
                break;
            case ConstantUtils.PAYMENTPASSWORD_FORGET:
                str_verificationCode = bundle.getString("verificationCode");
                break;
        }

        // The layout is the one used for entering the password, so the title, hint and button text
        // are replaced here to make it the confirmation step.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_setPaymentPassword_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_hint.setText(getResources().getString(R.string.str_setPaymentPassword_confirm));
        passwordEditText = (PasswordEditText) findViewById(R.id.pwd_view);
        btn_nextStep = (Button)findViewById(R.id.btn_nextStep);
        btn_nextStep.setText(getResources().getString(R.string.finish));
        btn_nextStep.setOnClickListener(this);
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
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
                finish();
                break;
            case R.id.btn_nextStep:
                // The entry is trimmed, so leading or trailing spaces do not count toward the
                // required length.
                String str = passwordEditText.getText().toString().trim();
                // Checks run in order: empty input, then wrong length, then mismatch with the
                // first entry; each failure shows its own toast and sends nothing.
                if(!TextUtils.isEmpty(str)){
                    if(str.length() != ConstantUtils.LENGTH_PAYMENTPASSWORD){
                        ToastUtils.showToast(ConfirmPaymentPasswordActivity.this,getResources().getString(R.string.str_paymentPassword_lengthhint));
                    }else{

                        // Because str is non-empty by this point, a missing first entry (null) can
                        // never match.
                        if(TextUtils.equals(str_paymentpassword,str)){
                            // 20: 设置, 21: 修改, 22: 找回
                            switch (type){
                                case ConstantUtils.PAYMENTPASSWORD_SET:
                                    // Passing an empty old password makes updatePayPassword omit
                                    // the "oldPayPassword" field, which is what separates a set
                                    // from a change.
                                    updatePayPassword(str,"");
                                    break;
                                case ConstantUtils.PAYMENTPASSWORD_MODIFY:
                                    updatePayPassword(str,str_oldPayPassword);
                                    break;
                                case ConstantUtils.PAYMENTPASSWORD_FORGET:
                                    findPayPassword(str,str_verificationCode);
                                    break;
                            }
                        }else{
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this,getResources().getString(R.string.str_confirmPaymentPassword_atypism));
                        }
                    }
                }else{
                    ToastUtils.showToast(ConfirmPaymentPasswordActivity.this,getResources().getString(R.string.str_confirmPaymentPassword_hint));
                }
                break;
        }
    }

    /**设置交易密码*/
    private void updatePayPassword(String str_payPassword,String str_oldPayPassword){
        // Shown before the request; both the error and the success callback stop it first, so it
        // never outlives the response.
        ShowLoadDialog.showDialog(ConfirmPaymentPasswordActivity.this,getResources().getString(R.string.str_requestData_hint));
        // The stored session token is sent with the request; it is empty if the user has no saved
        // token.
        String str_token = sp.getString("token","");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<String, String>();
        // posttime, mark and sign go with every request in these screens, next to the operation's
        // own fields.
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(ConfirmPaymentPasswordActivity.this));
        map.put("payPassword",str_payPassword);
        // Only a change supplies a non-empty old password, so only a change sends this field.
        if(!TextUtils.isEmpty(str_oldPayPassword)){
            map.put("oldPayPassword",str_oldPayPassword);
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEPAYPASSWORD],str_token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Connectivity is checked first, so an offline device always gets the no-network
                // message whatever the error text says.
                if (!NetWorkUtil.isNetworkConnect(ConfirmPaymentPasswordActivity.this)) {
                    ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    return;
                }
                // An empty error and one starting with "Failed" both become the generic
                // server-failure message; any other text is shown to the user as it is.
                if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                }else {
                    if(error.startsWith("Failed")){
                        ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else{
                        ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, error);
                    }
                }
            }

            @Override
            public void success(String success) {
                LogShowUtils.I(getLocalClassName() + "___" + success);
                ShowLoadDialog.stopDialog();
                try {
                    // A response that cannot be parsed, or parses to null, throws here and ends in
                    // the request-failure toast of the catch below.
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(success, ResultCommonMessage.class);
                    // Codes other than the four handled below produce no message, and the screen
                    // stays open.
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            // The same event value 20 is posted for both set and change, before
                            // finish(), so screens subscribed to EventBus can react to the result.
                            EventBusInfo eventBusInfo = new EventBusInfo(20);
                            EventBus.getDefault().post(eventBusInfo);
                            finish();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            break;
                        // An illegal token and an invalid sign are handled alike: the server
                        // message is shown and the user is sent to log in again.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this,resultCommonMessage.getMsg());
                            Utils.toLoginActivity(ConfirmPaymentPasswordActivity.this);
                            break;
                    }
                }catch (Exception e){
                    ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }

    /**找回交易密码*/
    private void findPayPassword(String str_payPassword,String str_verificationCode){
        // Same request pattern as updatePayPassword, sent to the find-password endpoint instead.
        ShowLoadDialog.showDialog(ConfirmPaymentPasswordActivity.this,getResources().getString(R.string.str_requestData_hint));
        String str_token = sp.getString("token","");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<String, String>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(ConfirmPaymentPasswordActivity.this));
        // Recovery also sends the verification code and the phone number saved in preferences,
        // which is empty if none is stored.
        map.put("payPassword",str_payPassword);
        map.put("code",str_verificationCode);
        map.put("phone",sp.getString("phone",""));
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_FINDPAYPASSWORD],str_token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(ConfirmPaymentPasswordActivity.this)) {
                    ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    return;
                }
                if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                }else {
                    if(error.startsWith("Failed")){
                        ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else{
                        ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, error);
                    }
                }
            }

            @Override
            public void success(String success) {
                LogShowUtils.I(getLocalClassName() + "___" + success);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(success, ResultCommonMessage.class);
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            // Recovery posts event value 22 instead of 20, so subscribers can tell
                            // it apart from a set or change.
                            EventBusInfo eventBusInfo = new EventBusInfo(22);
                            EventBus.getDefault().post(eventBusInfo);
                            finish();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this, resultCommonMessage.getMsg());
                            break;
                        // As in updatePayPassword, an invalid token or sign shows the server
                        // message and returns the user to the login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ConfirmPaymentPasswordActivity.this,resultCommonMessage.getMsg());
                            Utils.toLoginActivity(ConfirmPaymentPasswordActivity.this);
                            break;
                    }
                }catch (Exception e){
                }
            }
        });
    }
}

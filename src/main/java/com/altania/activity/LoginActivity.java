/*
 * Lets a user sign in with a phone number and password, and links to password recovery and
 * registration screens. A login click checks input in order: non-empty phone, exact phone length,
 * non-empty password, minimum password length; each failure shows a toast and stops. The password
 * is then 3DES-encrypted and posted together with a timestamp, a device code and the app's
 * signing-certificate fingerprint. A loading dialog stays up until the listener's error or success
 * callback closes it. On a success code with data, the phone and the returned token are saved to
 * the inherited sp store and the main screen opens.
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
import com.altania.entity.LoginResult;
import com.altania.entity.UserMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.DES3Utils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_forgetPassword,tv_register;
    private EditText et_userName,et_pwd;
    private Button btn_login;
    /**
     * Trimmed input from the latest click; the success callback reads str_userName when it runs,
     * so a later click before the reply arrives would change which name gets saved.
     */
    private String str_userName,str_pwd;
    /**
     * Ciphertext of the password, assigned only when encryption succeeds and then sent as the
     * password field.
     */
    private String str_passWord_des3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views are bound only after setContentView, since findViewById finds nothing before a
        // layout is set.
        initInfo();
    }
    /** 初始化信息 */
    private void initInfo() {
        tv_forgetPassword = (TextView) findViewById(R.id.tv_forgetPassword);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forgetPassword.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        //回显已保存的用户名
        str_userName = sp.getString("username", "");
        str_pwd = sp.getString("password", "");
        // An empty saved name leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(str_userName)){
            et_userName.setText(str_userName);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetPassword:
                Intent intent = new Intent(this,ForgetPasswordActivity.class);
                // Started for a result; onActivityResult below passes any reply straight to the
                // base class.
                startActivityForResult(intent,ConstantUtils.RESULT_REQUSECODE);
                break;
            case R.id.tv_register:
                Utils.gotoActivity(this,RegisterActivity.class);
                break;
            case R.id.btn_login:
                // Trimming means leading or trailing spaces do not count toward the exact length
                // check below.
                str_userName = et_userName.getText().toString().trim();
                if (!TextUtils.isEmpty(str_userName)){
                    // The phone must equal ConstantUtils.USERNAME_LENGTH exactly, so shorter and
                    // longer input both get the same hint.
                    if (str_userName.length() != ConstantUtils.USERNAME_LENGTH){
                        ToastUtils.showToast(this,getResources().getString(R.string.str_inputPhone_hint));
                    }else {
                        str_pwd = et_pwd.getText().toString().trim();
                        if (!TextUtils.isEmpty(str_pwd)){
                            if (str_pwd.length() < ConstantUtils.LENGTH_PASSWORD_MIN){
                                ToastUtils.showToast(this,getResources().getString(R.string.str_passWord_minlength));
                            }else {
                                //3DES对用户输入的密码进行加密,先转换成二进制
                                try {
                                    // getBytes uses the platform default charset. If any exception
                                    // is thrown, a connection-failure toast is shown and break
                                    // leaves the switch before any dialog or request is started.
                                    str_passWord_des3 = DES3Utils.encrypt3DES(str_pwd.getBytes());
                                }catch (Exception e){
                                    ToastUtils.showToast(this,getResources().getString(R.string.str_failureToConnectServer));
                                    break;
                                }
                                // Shown before the request and closed first thing in both
                                // callbacks, so every outcome of the request dismisses it.
                                ShowLoadDialog.showDialog(this,getResources().getString(R.string.str_login_loading));
                                OKHttpUitls httpUitls = new OKHttpUitls();
                                Map<String,String> map = new HashMap<>();
                                // Besides the credentials, the body carries a timestamp, a device
                                // code and the signing-certificate SHA-1 fingerprint, posted to
                                // the URL at index ACTION_USERLOGIN of NETAPI_URLS.
                                map.put("posttime", Utils.dateToStamp());//时间戳
                                map.put("mark",Utils.getUniquePsuedoID());//设备生成唯一码
                                map.put("sign",Utils.getCertificateSHA1Fingerprint(this));//签名
                                map.put("phone",str_userName);
                                map.put("password",str_passWord_des3);
                                httpUitls.post(map,NetMarket.NETAPI_URLS[NetMarket.ACTION_USERLOGIN]);
                                // The listener is attached to the same OKHttpUitls instance that
                                // sent the post; only error and success are handled.
                                httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                                    @Override
                                    public void error(String errorInfo) {
                                        ShowLoadDialog.stopDialog();
                                        // Connectivity is checked first, so an offline device
                                        // always gets the network message whatever errorInfo says.
                                        if (!NetWorkUtil.isNetworkConnect(LoginActivity.this)){
                                            ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.str_networkNotConnected));
                                        }else {
                                            if (TextUtils.isEmpty(errorInfo)){
                                                ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                                            }else {
                                                // Text beginning with "Failed", such as "Failed to
                                                // connect to host", is replaced by the generic
                                                // server-failure string; any other non-empty text is
                                                // shown to the user unchanged.
                                                if (errorInfo.startsWith("Failed")){
                                                    ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                                                }else {
                                                    ToastUtils.showToast(LoginActivity.this,errorInfo);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void success(String result) {
                                        ShowLoadDialog.stopDialog();
                                        try {
                                            // Any exception thrown while parsing the result or
                                            // reading its fields lands in the catch and shows
                                            // str_request_failure.
                                            LoginResult loginResult = FastJsonUtils.getSingleBean(result, LoginResult.class);
                                            int code = loginResult.getCode();
                                            switch (code){
                                                case ConstantUtils.RESULT_SUCCESS:
                                                    UserMessage data = loginResult.getData();
                                                    // When the success code arrives without data,
                                                    // nothing is saved, no toast is shown and the screen
                                                    // stays as it is.
                                                    if (data != null){
                                                        String token = data.getToken();
                                                        // The phone and token are committed before
                                                        // toMainActivity is called, so both values are
                                                        // already stored when the main screen opens.
                                                        sp.edit().putString("username",str_userName).putString("token",token).commit();
                                                        Utils.toMainActivity(LoginActivity.this);
                                                    }
                                                    break;
                                                // The error, illegal-token and invalid-sign codes
                                                // each show the server's msg; any other code matches
                                                // no case, so nothing further happens after the
                                                // dialog closes.
                                                case ConstantUtils.RESULT_ERROR:
                                                    ToastUtils.showToast(LoginActivity.this,loginResult.getMsg());
                                                    break;
                                                case ConstantUtils.RESULT_TOKENILLEGAL:
                                                    ToastUtils.showToast(LoginActivity.this,loginResult.getMsg());
                                                    break;
                                                case ConstantUtils.RESULT_INVALIDSIGN:
                                                    ToastUtils.showToast(LoginActivity.this,loginResult.getMsg());
                                                    break;
                                            }
                                        }catch (Exception e){
                                            ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.str_request_failure));
                                        }
                                    }
                                });
                            }
                        }else {
                            ToastUtils.showToast(this,getResources().getString(R.string.str_password_hint));
                        }
                    }
                }else {
                    // Reached when the trimmed phone is empty, for example when the field contains
                    // only spaces.
                    ToastUtils.showToast(this,getResources().getString(R.string.str_inputPhoneNumber_hint));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; the result of the forgot-password screen gets no extra
        // handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

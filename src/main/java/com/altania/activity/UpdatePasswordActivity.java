/*
 * Changes the signed-in user's password. The confirm button runs a chain of checks over the three
 * trimmed fields and stops at the first failure with that failure's own toast. Then it
 * 3DES-encrypts the old and new passwords and posts them with the stored token. A successful reply
 * clears the saved token and opens LoginActivity through Utils.goActivityAndCloseOther. Back
 * simply finishes.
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
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;

    //Btn
    private Button btn_confirm;

    //Edit
    private EditText et_oldPassword,et_password,et_confirmPassword;

    /**
     * These hold the trimmed inputs between checks. Before the request, str_oldPassword is
     * overwritten in place by its encrypted form, while the encrypted new password goes to
     * str_password_des3.
     */
    private String str_oldPassword,str_password,str_confirmPassword,str_password_des3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        initInfo();
    }

    /**
     * Only back and confirm get click listeners. The fields are read on each confirm tap, so
     * nothing is validated while typing.
     */
    private void initInfo() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_updatePassword_info));
        //Text
        findViewById(R.id.tv_back).setOnClickListener(this);

        //Edit
        et_oldPassword = (EditText) findViewById(R.id.et_oldPassword);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirmPassword = (EditText) findViewById(R.id.et_confirmPassword);

        //Btn
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_confirm: //提交修改密码申请
                // Checks run in the order old, new, confirm. Each field is trimmed first, so
                // surrounding spaces neither count toward the length limits nor reach the server.
                str_oldPassword = et_oldPassword.getText().toString().trim();
                if(!TextUtils.isEmpty(str_oldPassword)){
                    // Length is bounded on both sides, and a length equal to LENGTH_PASSWORD_MIN
                    // or LENGTH_PASSWORD_MAX passes. Only shorter or longer input is rejected.
                    if(str_oldPassword.length() < ConstantUtils.LENGTH_PASSWORD_MIN || str_oldPassword.length() > ConstantUtils.LENGTH_PASSWORD_MAX){
                        ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_oldPassWord_length));
                        return;
                    }
                    str_password = et_password.getText().toString().trim();
                    if(!TextUtils.isEmpty(str_password)){
                        if(str_password.length() < ConstantUtils.LENGTH_PASSWORD_MIN || str_password.length() > ConstantUtils.LENGTH_PASSWORD_MAX){
                            ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_newPassWord_length));
                            return;
                        }
                        // The confirmation has no length check of its own. It must equal the new
                        // password exactly, so it inherits the new password's length check.
                        str_confirmPassword = et_confirmPassword.getText().toString().trim();
                        if(!TextUtils.isEmpty(str_confirmPassword)){ //将明文密码加密,发送数据到服务端
                            if(TextUtils.equals(str_password,str_confirmPassword)){
                                try {
                                    // getBytes() uses the platform default charset, so for
                                    // non-ASCII input the encrypted value depends on that charset.
                                    str_password_des3 = DES3Utils.encrypt3DES(str_password.getBytes());
                                } catch (Exception e) {
                                    str_password_des3 = str_password;
                                }
                                // The dialog appears only after every check has passed, so a
                                // validation failure never leaves a dialog open.
                                ShowLoadDialog.showDialog(UpdatePasswordActivity.this,getResources().getString(R.string.str_changePassword_loading));
                                //对旧密码加密
                                try {
                                    str_oldPassword = DES3Utils.encrypt3DES(str_oldPassword.getBytes());
                                } catch (Exception e) {
                                }
                                //更新用户密码
                                String token = sp.getString("token","");
                                final OKHttpUitls okHttpUitls = new OKHttpUitls();
                                Map<String, String> map = new HashMap<>();
                                map.put("posttime", Utils.dateToStamp());
                                map.put("mark", Utils.getUniquePsuedoID());
                                map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
                                // Both password fields carry the encrypted values built above. The
                                // other three fields are the same ones every request in this
                                // document sends.
                                map.put("oldPassword",str_oldPassword);
                                map.put("password",str_password_des3);
                                okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_CHANGEUSERPASSWORD],token);
                                okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                                    @Override
                                    public void error(String error) {
                                        ShowLoadDialog.stopDialog();
                                        // Network state is checked first. Otherwise, an empty
                                        // error or one starting with "Failed" shows the generic
                                        // server-failure message, and any other text is shown as
                                        // it is.
                                        if (!NetWorkUtil.isNetworkConnect(UpdatePasswordActivity.this)) {
                                            ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_networkNotConnected));
                                        } else {
                                            if (TextUtils.isEmpty(error)) {
                                                ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                                            } else {
                                                if (error.startsWith("Failed")) {
                                                    ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                                                } else {
                                                    ToastUtils.showToast(UpdatePasswordActivity.this,error);
                                                }
                                            }
                                        }
                                    }
                                    @Override
                                    public void success(String result) {
                                        ShowLoadDialog.stopDialog();
                                        try {
                                            ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result,ResultCommonMessage.class);
                                            switch(resultCommonMessage.getCode()){
                                                case ConstantUtils.RESULT_SUCCESS:
                                                    ToastUtils.showToast(UpdatePasswordActivity.this, resultCommonMessage.getMsg());
                                                    //更新成功后置token为空
                                                    sp.edit().putString("token","").commit();
                                                    Utils.goActivityAndCloseOther(UpdatePasswordActivity.this,LoginActivity.class);
                                                    break;
                                                case ConstantUtils.RESULT_ERROR:
                                                    ToastUtils.showToast(UpdatePasswordActivity.this, resultCommonMessage.getMsg());
                                                    break;
                                                // An illegal token or an invalid sign shows the
                                                // server message and sends the user to login. Other
                                                // codes only close the dialog.
                                                case ConstantUtils.RESULT_TOKENILLEGAL:
                                                case ConstantUtils.RESULT_INVALIDSIGN:
                                                    ToastUtils.showToast(UpdatePasswordActivity.this, resultCommonMessage.getMsg());
                                                    Utils.toLoginActivity(UpdatePasswordActivity.this);
                                                    break;
                                            }
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }else{
                                ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_passworDissimilarity_hint));
                            }
                        }else{
                            ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_confirmNewPassword_hint));
                        }
                    }else{
                        ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_newPassword_hint));
                    }
                }else{
                    ToastUtils.showToast(UpdatePasswordActivity.this,getResources().getString(R.string.str_oldPassword_input));
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
}

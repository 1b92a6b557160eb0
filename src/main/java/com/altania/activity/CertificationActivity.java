/*
 * Collects a real name and an ID number, checks them locally, and submits them to the real-name
 * authentication endpoint. onClick runs the checks in a fixed order and calls
 * realNameAuthentication only once all of them pass. That method posts the signed request with the
 * token and handles the reply on its listener. On success, updateUserInfo posts an EventBusInfo on
 * the default EventBus and closes the screen. Token or sign failures send the user to login, while
 * network and parse failures end in toasts.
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
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**************************************
 * 功能描述：实名认证
 **************************************/


public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private EditText et_realName;
    private EditText et_IDNumber;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        initInfo();
    }

    /**
     * 初始化变量和view
     */
    private void initInfo() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_realNameAuthentication));
        findViewById(R.id.tv_back).setOnClickListener(this);

        et_realName = (EditText) findViewById(R.id.et_realName);
        et_IDNumber = (EditText) findViewById(R.id.et_IDNumber);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**返回键**/
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Both inputs are trimmed, so whitespace-only entries count as empty and leading
                // or trailing spaces never reach the server.
                String str_realName = et_realName.getText().toString().trim();
                String str_IDNumber = et_IDNumber.getText().toString().trim();

                // Checks run name first, then ID presence, then ID length, and only the first
                // failure is reported. For example, an empty name with a 17-character ID shows the
                // name hint, not the length error.
                if (!TextUtils.isEmpty(str_realName)) {
                    if (!TextUtils.isEmpty(str_IDNumber)) {
                        // Only the length is checked locally, against
                        // ConstantUtils.LENGTH_IDNUMBER_15 or LENGTH_IDNUMBER_18. The characters
                        // themselves are left for the server to judge.
                        if (str_IDNumber.length() == ConstantUtils.LENGTH_IDNUMBER_15 || str_IDNumber.length() == ConstantUtils.LENGTH_IDNUMBER_18) {
                            realNameAuthentication(str_realName, str_IDNumber);
                        } else {
                            ToastUtils.showToast(this, getResources().getString(R.string.str_ID_Number_check));
                        }
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.str_ID_Number_inputHint));
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputRealName_hint));
                }
                break;
        }
    }

    /**
     * 实名认证的方法
     *
     * @param realName 实名
     * @param IDNumber 身份证
     */
    private void realNameAuthentication(final String realName, final String IDNumber) {
        // The token goes out through postWithToken. name and certNo travel with the same posttime,
        // mark and sign fields the other requests here send.
        String token = sp.getString("token", "");
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_realNameAuthentication_loading));

        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("name", realName);
        map.put("certNo", IDNumber);
        // The URL is taken from NetMarket.NETAPI_URLS at the ACTION_REALNAMEAUTHENTICATION index.
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_REALNAMEAUTHENTICATION], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String msg) {
                ShowLoadDialog.stopDialog();
                // Same order as the other screens: no network is reported first. Then an empty
                // message or one starting with "Failed" maps to the generic server text, and any
                // other message is shown unchanged.
                if (!NetWorkUtil.isNetworkConnect(CertificationActivity.this)) {
                    ToastUtils.showToast(CertificationActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    return;
                }
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(CertificationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    return;
                }
                if (msg.startsWith("Failed")) {
                    ToastUtils.showToast(CertificationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(CertificationActivity.this, msg);
                }
            }

            @Override
            public void success(String data) {
                // Logged before the dialog is closed and before parsing, so unparseable replies
                // are still recorded.
                LogShowUtils.I(getLocalClassName() + "___" + data);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage messageResult = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    switch (messageResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // The server message is toasted before updateUserInfo runs, because
                            // that method also finishes the activity.
                            ToastUtils.showToast(CertificationActivity.this, messageResult.getMsg());
                            updateUserInfo();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(CertificationActivity.this, messageResult.getMsg());
                            break;
                        // Token and sign failures share one branch: the message is shown and the
                        // user is sent to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN://token失效
                            ToastUtils.showToast(CertificationActivity.this, messageResult.getMsg());
                            Utils.toLoginActivity(CertificationActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed into ResultCommonMessage, or any exception in
                    // the switch, ends in the generic request-failure toast.
                    ToastUtils.showToast(CertificationActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Reached only from the success branch. An EventBusInfo built with 16 is posted on the
        // default bus first, and then the activity finishes.
        EventBusInfo info = new EventBusInfo(16);
        EventBus.getDefault().post(info);
        finish();
    }

}

/*
 * Shows the move-car screen for a code passed in by the launching Intent. When the call button is
 * tapped, it asks the server for the phone number behind that code. initInfo reads the code from
 * the "info" extra once, onClick routes the three tappable views, and getMoveCarCode posts the
 * signed request with the token and handles the reply on a listener. The loading dialog opened
 * before the request is closed first thing in both callbacks, so it is dismissed on every outcome.
 * A non-empty phone number in a successful reply opens a popup anchored on the title view.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.MoveCodePhoneResult;
import com.altania.entity.ScanMCCode;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PopWinowCallMoveCodeUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**************************************
 * 功能描述：拨打挪车电话
 **************************************/


public class CallMovingCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_save;
    /**
     * Filled once in initInfo and sent as the mcCode field by every tap on the call button.
     */
    private String mcCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movingcar_call);
        initInfo();
    }

    /**
     * 初始化变量和view
     */
    private void initInfo() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_UUMoveCar));

        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        // The right-hand header text is relabelled and made clickable; onClick sends it to
        // UUMoveCodeNumberActivity.
        tv_save.setText(getResources().getString(R.string.str_mine));
        tv_save.setOnClickListener(this);
        findViewById(R.id.iv_call).setOnClickListener(this);
        // Precondition: the starting Intent must carry extras with a ScanMCCode under "info". With
        // no extras getExtras() returns null, and a value of another type fails the cast, so the
        // screen cannot open.
        mcCode = ((ScanMCCode) getIntent().getExtras().getSerializable("info")).getMcCode();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                Utils.gotoActivity(this, UUMoveCodeNumberActivity.class);
                break;
            case R.id.iv_call://拨打挪车电话

                // Uses the code stored by initInfo rather than anything read from the tapped view.
                getMoveCarCode(mcCode);

                break;
        }
    }

    /**
     * 获取挪车码的电话
     */
    private void getMoveCarCode(String modeCode) {
        // The token read here goes out through postWithToken. posttime, mark and sign come from
        // Utils helpers and are sent alongside mcCode.
        String token = sp.getString("token", "");
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));

        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("mcCode", modeCode);

        // The endpoint is picked from NetMarket.NETAPI_URLS by the ACTION_GETMOVECARCODE index,
        // and the listener registered next receives the outcome.
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_GETMOVECARCODE], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String msg) {
                ShowLoadDialog.stopDialog();
                // Errors are reported in a fixed order: a missing connection wins over any
                // message. Next, an empty message or one starting with "Failed" gets the generic
                // server-failure text, and any other message is shown as received. For example,
                // "Failed to connect" becomes the server-failure toast, while "timeout" is shown
                // verbatim.
                if (!NetWorkUtil.isNetworkConnect(CallMovingCodeActivity.this)) {
                    ToastUtils.showToast(CallMovingCodeActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    return;
                }
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(CallMovingCodeActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    return;
                }
                if (msg.startsWith("Failed")) {
                    ToastUtils.showToast(CallMovingCodeActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(CallMovingCodeActivity.this, msg);
                }
            }

            @Override
            public void success(String data) {
                // Logged before parsing, so replies that later fail to parse still appear in the
                // log.
                LogShowUtils.I(getLocalClassName() + "___" + data);
                ShowLoadDialog.stopDialog();
                try {
                    MoveCodePhoneResult moveCodePhoneResult = FastJsonUtils.getSingleBean(data, MoveCodePhoneResult.class);
                    // Reply codes outside the four handled cases do nothing beyond the dialog
                    // already being closed.
                    switch (moveCodePhoneResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            String phone = moveCodePhoneResult.getData().getPhone();
                            // A successful reply with an empty or missing phone shows nothing; the
                            // popup opens only when there is a number.
                            if (!TextUtils.isEmpty(phone)) {
                                new PopWinowCallMoveCodeUtils(CallMovingCodeActivity.this, tv_title, phone).show();
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(CallMovingCodeActivity.this, moveCodePhoneResult.getMsg());
                            break;
                        // An illegal token and an invalid sign share this branch: the server
                        // message is shown and Utils.toLoginActivity sends the user to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN://token失效

                            ToastUtils.showToast(CallMovingCodeActivity.this, moveCodePhoneResult.getMsg());
                            Utils.toLoginActivity(CallMovingCodeActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading the reply, such as a null data object
                    // on success, ends in the generic request-failure toast.
                    ToastUtils.showToast(CallMovingCodeActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }
}

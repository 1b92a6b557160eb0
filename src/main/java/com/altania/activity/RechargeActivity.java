/*
 * Lets the user enter a recharge amount, choose WeChat or Alipay, and post a recharge request
 * whose response launches the matching payment helper. An InputFilter keeps the amount to two
 * decimal places, and the radio group sets str_paymentMethod ("1" or "2"). That field both gates
 * the button and selects the response parser. The outcome returns as a PayInfoResult event; on
 * success the activity sets result RESULT_RESULTCODE and closes. It is registered with EventBus
 * from onCreate until onDestroy.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.PayMessage;
import com.altania.entity.PayMessageDetail;
import com.altania.entity.WeChatPayInfo;
import com.altania.entity.WeChatPaymentMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.pay.entity.PayInfoResult;
import com.altania.pay.utils.PaymentUtil;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private EditText et_amount;
    private RadioGroup rg_paymentMethod;
    private RadioButton rb_purseBalance;
    private Button btn_recharge;
    //充值金额
    private String str_sum = "";
    //支付方式
    private String str_paymentMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recharge);
        EventBus.getDefault().register(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_recharge));
        findViewById(R.id.tv_back).setOnClickListener(this);
        et_amount = findViewById(R.id.et_amount);
        // A numeric keypad that allows a decimal point.
        et_amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] filters = {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // Typing "." into an empty field is rewritten to "0.", so the value never
                        // starts with a bare point.
                        if (source.equals(".") && dest.toString().length() == 0) {
                            return "0.";
                        }
                        // Once the text has a point, the part from the point on is measured. For
                        // "12.34" that part is ".34", length 3, so the insertion is replaced by ""
                        // and rejected, wherever the cursor is. Deleting still works because it
                        // already inserts "", and returning null accepts other input unchanged.
                        if (dest.toString().contains(".")) {
                            int index = dest.toString().indexOf(".");
                            int mlength = dest.toString().substring(index).length();
                            if (mlength == 3) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        };
        et_amount.setFilters(filters);
        rg_paymentMethod = findViewById(R.id.rg_paymentMethod);
        rb_purseBalance = findViewById(R.id.rb_purseBalance);
        // With the balance option hidden, only WeChat and Alipay can be chosen.
        rb_purseBalance.setVisibility(View.GONE);
        rg_paymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // No button is checked at start, so str_paymentMethod stays "" until the user
                // picks one, and the recharge button then asks for a method.
                switch (checkedId) {
                    case R.id.rb_weChat: {
                        str_paymentMethod = "1";
                    }
                    break;
                    case R.id.rb_alipay: {
                        str_paymentMethod = "2";
                    }
                    break;
                }
            }
        });
        btn_recharge = findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: {
                finish();
            }
            break;
            case R.id.btn_recharge: {
                // Only emptiness is checked here: the amount first, then the method, each with its
                // own hint. The trimmed text is sent as typed.
                str_sum = et_amount.getText().toString().trim();
                if (!TextUtils.isEmpty(str_sum)) {
                    if (!TextUtils.isEmpty(str_paymentMethod)) {
                        rechargeAmount(str_paymentMethod, str_sum);
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.str_paymentMethod_hint));
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_amountOfRecharge));
                }
            }
            break;
        }
    }

    /**
     * Posts the recharge with a timestamp, a device id, a certificate fingerprint as "sign", the
     * channel and the amount, using the stored token. The response is read according to
     * str_paymentMethod, which equals the paymentMethod argument here.
     */
    private void rechargeAmount(String paymentMethod, String sum) {
        ShowLoadDialog.showDialog(RechargeActivity.this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("payChannel", paymentMethod);
        params.put("amount", sum);
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_RECHARGEAMOUNT], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // The error message is chosen in this order: no network, then empty error text,
                // then text starting with "Failed", and any other error text is shown as it is.
                if (!NetWorkUtil.isNetworkConnect(RechargeActivity.this)) {
                    ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_request_failure));
                    } else {
                        if (TextUtils.isEmpty(error)) {
                            ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            if (error.startsWith("Failed")) {
                                ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                            } else {
                                ToastUtils.showToast(RechargeActivity.this, error);
                            }
                        }

                    }
                }
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                switch (str_paymentMethod) {
                    case "1": {
                        try {
                            // For WeChat, the success data feeds PaymentUtil.weChatPay. The appid
                            // is committed under key "appid" before the call, and the outcome
                            // arrives later through onEventMainThread.
                            WeChatPaymentMessage weChatPaymentMessage = FastJsonUtils.getSingleBean(result, WeChatPaymentMessage.class);
                            if (weChatPaymentMessage != null) {
                                int code = weChatPaymentMessage.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS: {
                                        WeChatPayInfo info = weChatPaymentMessage.getData();
                                        if (info != null) {
                                            String appId = info.getAppid();
                                            sp.edit().putString("appid", appId).commit();
                                            PaymentUtil.weChatPay(RechargeActivity.this, info.getPartnerid(), info.getPrepayid(), info.getNoncestr(), info.getTimestamp(), info.getSign(), appId);
                                        } else {
                                            ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                    }
                                    break;
                                    // A plain error code only shows the server's message and
                                    // leaves the user on this screen.
                                    case ConstantUtils.RESULT_ERROR: {
                                        ToastUtils.showToast(RechargeActivity.this, weChatPaymentMessage.getMsg());
                                    }
                                    break;
                                    // Illegal-token and invalid-sign codes show the message and
                                    // also send the user to the login screen.
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN: {
                                        ToastUtils.showToast(RechargeActivity.this, weChatPaymentMessage.getMsg());
                                        Utils.toLoginActivity(RechargeActivity.this);
                                    }
                                    break;
                                    default: {
                                        ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                                    }
                                    break;
                                }
                            } else {
                                ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                            }

                        } catch (Exception ex) {
                            ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                    }
                    break;
                    case "2": {
                        try {
                            // For Alipay, the server's orderStr is passed as is to
                            // PaymentUtil.alipay. Its error codes are handled the same way as in
                            // the WeChat branch.
                            PayMessage payMessage = FastJsonUtils.getSingleBean(result, PayMessage.class);
                            if (payMessage != null) {
                                int code = payMessage.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS: {
                                        PayMessageDetail payMessageDetail = payMessage.getData();
                                        if (payMessageDetail != null) {
                                            String str_orderStr = payMessageDetail.getOrderStr();
                                            PaymentUtil.alipay(RechargeActivity.this, str_orderStr);
                                        } else {
                                            ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }

                                    }
                                    break;
                                    case ConstantUtils.RESULT_ERROR: {
                                        ToastUtils.showToast(RechargeActivity.this, payMessage.getMsg());
                                    }
                                    break;
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN: {
                                        ToastUtils.showToast(RechargeActivity.this, payMessage.getMsg());
                                        Utils.toLoginActivity(RechargeActivity.this);
                                    }
                                    break;
                                    default: {
                                        ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                                    }
                                    break;
                                }
                            } else {
                                ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                            }

                        } catch (Exception ex) {
                            ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                    }
                    break;
                }
            }
        });

    }

    /**
     * Payment success shows a toast, sets RESULT_RESULTCODE for the caller and closes. Failure and
     * cancel only show a toast and keep the screen open so the user can retry, and other result
     * values are ignored.
     */
    @Subscribe
    public void onEventMainThread(PayInfoResult payInfoResult) {
        int result = payInfoResult.getResult();
        switch (result) {
            case ConstantUtils.PAYRESULT_FAIL: {
                ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_failureToPay));
            }
            break;
            case ConstantUtils.PAYRESULT_SUCCESS: {
                ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_paymentSuccess));
                setResult(ConstantUtils.RESULT_RESULTCODE);
                finish();
            }
            break;
            case ConstantUtils.PAYRESULT_CANCEL: {
                ToastUtils.showToast(RechargeActivity.this, getResources().getString(R.string.str_payment_cancle));
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops PayInfoResult delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

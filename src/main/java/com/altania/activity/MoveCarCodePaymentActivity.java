/*
 * Lets the user pick a payment channel for a product order and submits that order to the
 * buy-product endpoint. The radio group listener stores the choice in str_paymentMethod as "1",
 * "2" or "3", and the confirm button acts on it. Channels 1 and 2 post the order at once. Channel
 * 3 (balance) first requires a stored payment password and opens InputPaymentPasswordActivity,
 * whose result re-enters continuePayOrder with the password. Channels 1 and 2 hand the reply's
 * data to PaymentUtil and wait for a PayInfoResult event, while channel 3 finishes as soon as the
 * reply arrives; both success paths end in returnPayResult.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.BalancePaymentResult;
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
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 支付界面
 */
public class MoveCarCodePaymentActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private RadioGroup rg_paymentMethod;
    private Button btn_confirm;

    /**
     * Order details read from the launching intent's extras in onCreate. Each defaults to an empty
     * string when its key is absent, and all are passed unchanged into every order request.
     */
    private String str_productStr;
    private String str_productNumStr;
    private String str_receiveName;
    private String str_receivePhone;
    private String str_receiveAddress;

    /**
     * Chosen channel code: empty until a radio button is checked, then "1", "2" or "3". It is read
     * both when confirming and when the server reply arrives, so the reply is parsed according to
     * the channel selected at that moment.
     */
    private String str_paymentMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpayment);
        // Pairs with the unregister in onDestroy. While registered, payment outcomes posted as
        // PayInfoResult events reach onEventMainThread.
        EventBus.getDefault().register(this);
        // The bundle reads below require the launching intent to carry extras, because getExtras
        // returns null when it has none.
        Bundle bundle = getIntent().getExtras();
        str_productStr = bundle.getString("productStr", "");
        str_productNumStr = bundle.getString("productNumStr", "");
        str_receiveName = bundle.getString("receiveName", "");
        str_receivePhone = bundle.getString("receivePhone", "");
        str_receiveAddress = bundle.getString("receiveAddress", "");
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_paymentMethod_hint));
        findViewById(R.id.tv_back).setOnClickListener(this);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        rg_paymentMethod = (RadioGroup) findViewById(R.id.rg_paymentMethod);
        rg_paymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to the code sent as payChannel. Any other checked id
                // leaves the previous choice in place.
                switch (checkedId) {
                    // 微信
                    case R.id.rb_weChat:
                        str_paymentMethod = "1";
                        break;

                    // 支付宝
                    case R.id.rb_alipay:
                        str_paymentMethod = "2";
                        break;

                    // 余额
                    case R.id.rb_purseBalance:
                        str_paymentMethod = "3";
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.btn_confirm:
                // With nothing chosen, the toast reuses the title's hint text asking for a payment
                // method, and no request is sent.
                if (TextUtils.isEmpty(str_paymentMethod)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_paymentMethod_hint));
                } else {
                    if (TextUtils.equals(str_paymentMethod, "3")) {  //  余额支付
                        // 验证用户是否设置了支付密码
                        int isInitPayPassword = sp.getInt("isInitPayPassword", 0);
                        // The flag comes from the base class's shared preferences and defaults to
                        // 0 when never stored. A value of 0 means no payment password is set, so
                        // the user is sent to set one and this tap places no order.
                        if (isInitPayPassword == 0) {
                            ToastUtils.showToast(this, getResources().getString(R.string.str_notSetPaymentPassword_hint));
                            Utils.gotoSetPaymentPasswordActivity(this);
                        } else {
                            // The password is entered on a separate screen. The order is placed
                            // only when that screen returns the expected request and result codes
                            // to onActivityResult.
                            Utils.gotoActivityForResult(this, InputPaymentPasswordActivity.class);
                        }
                    } else {
                        // Non-balance channels need no password, so an empty string is passed and
                        // continuePayOrder leaves payPassword out of the request.
                        continuePayOrder(str_paymentMethod,
                                "",
                                str_productStr,
                                str_productNumStr,
                                str_receiveName,
                                str_receiveAddress,
                                str_receivePhone);
                    }
                }
                break;
        }
    }

    /**
     * 创建支付订单
     */
    private void continuePayOrder(String payChannel,
                                  String payPassword,
                                  String productStr,
                                  String productNumStr,
                                  String receiveName,
                                  String receiveAddress,
                                  String receivePhone) {
        // Builds and posts the buy-product request, then routes the asynchronous reply by channel.
        // The loading dialog opened here is closed in both the error callback and the success
        // callback.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        // Session token from preferences; it is empty if none was stored.
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        // The same three fields are sent by the bank card list query, each computed by a Utils
        // helper.
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("payChannel", payChannel);
        // Added only for balance payments, where onActivityResult supplies the entered password.
        // An empty value leaves the key out entirely.
        if (!TextUtils.isEmpty(payPassword)) {
            map.put("payPassword", payPassword);
        }
        map.put("productStr", productStr);
        map.put("productNumStr", productNumStr);
        map.put("receiveName", receiveName);
        map.put("receiveAddress", receiveAddress);
        map.put("receivePhone", receivePhone);
        httpUtils.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_BUYPRODUCT], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Failures are reported in priority order. No network comes first, then an empty
                // error text, then an error starting with "Failed", which shows the generic
                // server-failure text. Any other error text is shown as it arrived.
                if (!NetWorkUtil.isNetworkConnect(MoveCarCodePaymentActivity.this)) {
                    ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_request_failure));
                    } else if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, error);
                        }
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "__" + result);
                ShowLoadDialog.stopDialog();
                // Each channel's reply has its own format, so each branch parses it into its own
                // entity type. In every branch, a null parse result, an unlisted code or any
                // exception shows the generic payment-failure toast.
                switch (str_paymentMethod) {
                    case "1":
                        try {
                            WeChatPaymentMessage payMessage = FastJsonUtils.getSingleBean(result, WeChatPaymentMessage.class);
                            if (payMessage != null) {
                                switch (payMessage.getCode()) {
                                    // On success, the returned fields launch the in-app payment
                                    // through PaymentUtil. The outcome comes back later as a
                                    // PayInfoResult event, not through this callback.
                                    case ConstantUtils.RESULT_SUCCESS:
                                        WeChatPayInfo weChatPayInfo = payMessage.getData();
                                        if (weChatPayInfo != null) {
                                            String appid = weChatPayInfo.getAppid();
                                            // The appid is stored under "appid" before the payment
                                            // is launched; commit writes it synchronously.
                                            sp.edit().putString("appid", appid).commit();
                                            PaymentUtil.weChatPay(
                                                    MoveCarCodePaymentActivity.this,
                                                    weChatPayInfo.getPartnerid(),
                                                    weChatPayInfo.getPrepayid(),
                                                    weChatPayInfo.getNoncestr(),
                                                    weChatPayInfo.getTimestamp(),
                                                    weChatPayInfo.getSign(),
                                                    appid);
                                        } else {
                                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;

                                    // An illegal token and an invalid sign are handled alike: the
                                    // server message is shown and the user is sent to log in
                                    // again.
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payMessage.getMsg());
                                        Utils.toLoginActivity(MoveCarCodePaymentActivity.this);
                                        break;

                                    // Server errors carry their own message, which is shown as is.
                                    // The screen stays open, so confirm can be tapped again.
                                    case ConstantUtils.RESULT_ERROR:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payMessage.getMsg());
                                        break;

                                    default:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;

                    case "2":
                        try {
                            // For channel 2, the reply's data holds an order string that is handed
                            // to PaymentUtil.alipay. Result codes are handled the same way as for
                            // channel 1.
                            PayMessage payMessage = FastJsonUtils.getSingleBean(result, PayMessage.class);
                            if (payMessage != null) {
                                switch (payMessage.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        PayMessageDetail payInfo = payMessage.getData();
                                        if (payInfo != null) {
                                            String orderStr = payInfo.getOrderStr();
                                            PaymentUtil.alipay(MoveCarCodePaymentActivity.this, orderStr);
                                        } else {
                                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;

                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payMessage.getMsg());
                                        Utils.toLoginActivity(MoveCarCodePaymentActivity.this);
                                        break;

                                    case ConstantUtils.RESULT_ERROR:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payMessage.getMsg());
                                        break;

                                    default:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;

                    case "3":
                        try {
                            // A balance reply settles the payment on the server. Success therefore
                            // shows the server message and finishes at once, without waiting for
                            // an event.
                            BalancePaymentResult payResultMessage = FastJsonUtils.getSingleBean(result, BalancePaymentResult.class);
                            if (payResultMessage != null) {
                                switch (payResultMessage.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payResultMessage.getMsg());
                                        returnPayResult();
                                        break;

                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payResultMessage.getMsg());
                                        Utils.toLoginActivity(MoveCarCodePaymentActivity.this);
                                        break;

                                    case ConstantUtils.RESULT_ERROR:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, payResultMessage.getMsg());
                                        break;

                                    default:
                                        ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces this activity's intent with the returned data before the result is checked.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password screen's request and result codes trigger the balance order. Since
        // only the balance path launches that screen, str_paymentMethod is "3" here. The password
        // comes from the "paymentpassword" extra and is sent with the stored order details.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            String paymentPassword = data.getStringExtra("paymentpassword");
            continuePayOrder(str_paymentMethod,
                    paymentPassword,
                    str_productStr,
                    str_productNumStr,
                    str_receiveName,
                    str_receiveAddress,
                    str_receivePhone);
        }
    }

    @Subscribe
    public void onEventMainThread(PayInfoResult pay) {
        // Failure and cancel only show a toast and keep this screen open for another attempt.
        // Success finishes the screen with a result.
        switch (pay.getResult()) {
            case ConstantUtils.PAYRESULT_FAIL:
                ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_failureToPay));
                break;

            case ConstantUtils.PAYRESULT_SUCCESS:
                ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_paymentSuccess));
                returnPayResult();
                break;

            //用户主动取消支付
            case ConstantUtils.PAYRESULT_CANCEL:
                ToastUtils.showToast(MoveCarCodePaymentActivity.this, getResources().getString(R.string.str_payment_cancle));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from being delivered to an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shared exit for every successful payment. It returns ConstantUtils.RESULT_RESULTCODE to the
     * launching screen and closes, and screens here test that same code in onActivityResult.
     */
    private void returnPayResult() {
        setResult(ConstantUtils.RESULT_RESULTCODE);
        finish();
    }
}

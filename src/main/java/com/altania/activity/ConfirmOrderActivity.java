/*
 * Shows the order summary for the chosen merchant and services, collects the plate number, contact
 * name and phone, then sends a purchase request for the selected payment channel. onCreate fills
 * the views from the intent extras and builds the comma-joined service id string and total.
 * onClick validates the form and then either calls buyService directly (WeChat, Alipay) or first
 * gets a payment password through onActivityResult (balance). buyService's success callback either
 * finishes a balance payment at once or hands off to the WeChat or Alipay SDK, whose outcome comes
 * back as a PayInfoResult through the EventBus subscription registered in onCreate and removed in
 * onDestroy.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altania.adapter.ServiceOrderAdapter;
import com.altania.caruu.R;
import com.altania.entity.BalancePaymentResult;
import com.altania.entity.MerchantList;
import com.altania.entity.OrderIdInfo;
import com.altania.entity.PayMessage;
import com.altania.entity.PayMessageDetail;
import com.altania.entity.ServiceInfo;
import com.altania.entity.WeChatPayInfo;
import com.altania.entity.WeChatPaymentMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.pay.entity.PayInfoResult;
import com.altania.pay.utils.PaymentUtil;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.KeyboardUtil;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.SubListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;

    private ImageView iv_merchantLogo;
    private TextView tv_merchantName;
    private TextView tv_merchantAddress;

    /**
     * Holds the ordered services through ServiceOrderAdapter; filled only when the "list" extra is
     * non-empty.
     */
    private SubListView listView;

    private TextView tv_sum;
    private TextView tv_total;

    private RadioGroup rg_paymentMethod;

    private TextView tv_gotoPayment;

    private EditText et_contacts;
    private EditText ed_plateNumber;
    private EditText et_phoneNumber;

    /**
     * Read from the "list" extra; it supplies both the prices for the total and the ids sent to
     * the server.
     */
    private ArrayList<ServiceInfo> serviceInfoList;
    /**
     * Comma-separated service ids built in onCreate and passed as serviceIdArr on every purchase
     * request; it stays null if the list extra is missing or empty.
     */
    private StringBuffer sb_serviceId;
    /**
     * Running total that starts at "0.00" and has each service price added to it in onCreate.
     */
    private String str_sum = "0.00";

    /**
     * The payment bar and the custom plate keyboard take turns: whenever one is set VISIBLE the
     * other is set GONE.
     */
    private RelativeLayout layout_payment_bottom;
    private RelativeLayout layout_close;
    private LinearLayout layout_keyboard;
    /**
     * Created lazily the first time the plate field gains focus or is touched, then reused.
     */
    private KeyboardUtil keyboardUtil;
    private TextView tv_totalSum;

    /**
     * Channel code set by the radio group: "3" balance, "1" WeChat, "2" Alipay; it stays empty
     * until a button is checked, and an empty value blocks payment.
     */
    private String str_paymentMethod = "";
    /**
     * Order id taken from a WeChat or Alipay purchase response and used later when the payment
     * result event arrives.
     */
    private String str_orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // Registered here and unregistered in onDestroy, so payment results are only received
        // while this activity exists.
        EventBus.getDefault().register(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_confirmOrder_title));

        findViewById(R.id.tv_back).setOnClickListener(this);

        iv_merchantLogo = (ImageView) findViewById(R.id.iv_merchantLogo);
        // Makes the logo square, with each side a quarter of the first value from
        // Utils.getScreenSize; for 1080 that gives 270 by 270.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = Utils.getScreenSize(this)[0] / 4;
        params.height = Utils.getScreenSize(this)[0] / 4;
        iv_merchantLogo.setLayoutParams(params);
        tv_merchantName = (TextView) findViewById(R.id.tv_merchantName);
        tv_merchantAddress = (TextView) findViewById(R.id.tv_merchantAddress);
        tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);

        listView = (SubListView) findViewById(R.id.listView);

        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_total = (TextView) findViewById(R.id.tv_total);

        rg_paymentMethod = (RadioGroup) findViewById(R.id.rg_paymentMethod);
        rg_paymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps each radio id to the payChannel code sent to buyService; checking any other
                // id leaves the previous value in place.
                switch (i) {
                    case R.id.rb_purseBalance:
                        str_paymentMethod = "3";
                        break;
                    case R.id.rb_weChat:
                        str_paymentMethod = "1";
                        break;
                    case R.id.rb_alipay:
                        str_paymentMethod = "2";
                        break;
                }
            }
        });

        tv_gotoPayment = (TextView) findViewById(R.id.tv_gotoPayment);
        tv_gotoPayment.setOnClickListener(this);

        // Expects a Serializable MerchantList under "info" and an ArrayList of ServiceInfo under
        // "list".
        Bundle bundle = getIntent().getExtras();
        MerchantList merchantInfo = (MerchantList) bundle.getSerializable("info");
        serviceInfoList = (ArrayList<ServiceInfo>) bundle.getSerializable("list");

        if (merchantInfo != null) {
            tv_merchantName.setText(merchantInfo.getMerchantName());
            tv_merchantAddress.setText(merchantInfo.getMerchantAddress());
            // The logo URL is the base URL, then ConstantUtils.PATH_ADD, then the merchant's logo
            // path.
            Utils.showImageLoader(loader, iv_merchantLogo, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + merchantInfo.getMerchantLogo());
        }

        if (serviceInfoList != null && serviceInfoList.size() > 0) {
            ServiceOrderAdapter orderAdapter = new ServiceOrderAdapter(this, serviceInfoList);
            listView.setAdapter(orderAdapter);

            sb_serviceId = new StringBuffer();
            // Index of the last service, used so no comma follows the last id; ids 7, 9 and 12
            // give size 2 and the string "7,9,12".
            int size = serviceInfoList.size() - 1;
            for (int i = 0; i < serviceInfoList.size(); i++) {
                ServiceInfo serviceInfo = serviceInfoList.get(i);
                // Prices are added as strings with Utils.moneyAdd, starting from the "0.00"
                // initial value.
                str_sum = Utils.moneyAdd(str_sum, serviceInfo.getPrice());
                sb_serviceId.append(serviceInfo.getServiceId());
                if (i != size) {
                    sb_serviceId.append(",");
                }
            }
            // The amount shown comes from Utils.setCalculation using the stored "level" (1 if
            // absent) and the raw sum; it is only displayed, and the request carries service ids
            // rather than an amount.
            String resultMoney = Utils.setCalculation(sp.getInt("level", 1), str_sum);
            tv_total.setText(getResources().getString(R.string.str_actualPayment));
            tv_gotoPayment.setText(getResources().getString(R.string.str_immediatePayment));
            tv_sum.setText(String.format(getResources().getString(R.string.str_totalMoney), resultMoney));
            tv_totalSum.setText(String.format(getResources().getString(R.string.str_totalMoney), resultMoney));
        }

        layout_payment_bottom = (RelativeLayout) findViewById(R.id.layout_payment_bottom);

        layout_close = (RelativeLayout) findViewById(R.id.layout_close);
        layout_close.setOnClickListener(this);

        layout_keyboard = (LinearLayout) findViewById(R.id.layout_keyboard);
        ed_plateNumber = (EditText) findViewById(R.id.ed_plateNumber);
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        et_contacts = (EditText) findViewById(R.id.et_contacts);


        // When the plate field gains focus, this hides the system keyboard for the other two
        // fields, hides the payment bar and shows the custom keyboard; when it loses focus, the
        // payment bar comes back.
        ed_plateNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.turnOffKeyboard(ConfirmOrderActivity.this, et_phoneNumber);
                    Utils.turnOffKeyboard(ConfirmOrderActivity.this, et_contacts);
                    layout_payment_bottom.setVisibility(View.GONE);
                    layout_keyboard.setVisibility(View.VISIBLE);

                    // Both branches hide the system input and show the custom keyboard; the only
                    // difference is building the KeyboardUtil on first use.
                    if (keyboardUtil == null) {
                        keyboardUtil = new KeyboardUtil(ConfirmOrderActivity.this, ed_plateNumber);
                        keyboardUtil.hideSoftInputMethod();
                        keyboardUtil.showKeyboard();
                    } else {
                        keyboardUtil.hideSoftInputMethod();
                        keyboardUtil.showKeyboard();
                    }
                } else {
                    layout_payment_bottom.setVisibility(View.VISIBLE);
                    layout_keyboard.setVisibility(View.GONE);
                }
            }
        });

        // Repeats the focus handler's work on every touch, because touching a field that already
        // has focus does not fire another focus change.
        ed_plateNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Utils.turnOffKeyboard(ConfirmOrderActivity.this, et_phoneNumber);
                Utils.turnOffKeyboard(ConfirmOrderActivity.this, et_contacts);
                layout_payment_bottom.setVisibility(View.GONE);
                layout_keyboard.setVisibility(View.VISIBLE);

                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(ConfirmOrderActivity.this, ed_plateNumber);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                }
                // Returning false lets the EditText still handle the touch itself, so it can take
                // focus and move the cursor.
                return false;
            }
        });
    }

    /**
     * Handles back, the pay button and the close button that puts the payment bar back in place of
     * the custom keyboard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_gotoPayment:
                String plateNumber = ed_plateNumber.getText().toString().trim();
                String contacts = et_contacts.getText().toString().trim();
                String phoneNumber = et_phoneNumber.getText().toString().trim();
                // Checks run in order and stop at the first failure: plate empty, plate shorter
                // than 6 characters (so "AB123" is rejected), contact empty, phone empty, then
                // phone format checked by Utils.isPhoneNumber.
                if (TextUtils.isEmpty(plateNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_plateNumber_hint));
                } else if (plateNumber.length() < 6) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_plateNumber_errorHint));
                } else if (TextUtils.isEmpty(contacts)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_contacts_hint));
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_phoneNumber_hintInfo));
                } else if (!Utils.isPhoneNumber(phoneNumber)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_inputPhone_hint));
                } else {
                    // The payment method is checked only after the form is valid, so a missing
                    // selection is reported last.
                    if (!TextUtils.isEmpty(str_paymentMethod)) {
                        // A balance payment sends no request here: with no payment password set
                        // (isInitPayPassword is 0) it opens the set-password screen, otherwise it
                        // opens the password screen for a result, and the request is sent from
                        // onActivityResult.
                        if (TextUtils.equals(str_paymentMethod, "3")) {
                            //支付方式是余额
                            //判断是否设置密码，没有则跳转设置密码，设置了则跳到密码输入界面
                            if (sp.getInt("isInitPayPassword", 0) == 0) {
                                ToastUtils.showToast(this, getResources().getString(R.string.str_notSetPaymentPassword_hint));
                                Utils.gotoSetPaymentPasswordActivity(this);
                            } else {
                                Utils.gotoActivityForResult(ConfirmOrderActivity.this, InputPaymentPasswordActivity.class);
                            }
                        } else {
                            //支付宝、微信不需要支付密码
                            buyService(sb_serviceId.toString(), str_paymentMethod, "", contacts, phoneNumber, plateNumber);
                        }
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.str_paymentMethod_hint));
                    }
                }
                break;
            case R.id.layout_close:
                layout_payment_bottom.setVisibility(View.VISIBLE);
                layout_keyboard.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 购买服务
     *
     * @param serviceIdArr  服务Id列表,String字符串以","分隔
     * @param payChannel    1-微信支付；2-支付宝支付；3-余额支付
     * @param payPassword   支付密码（余额支付的时候需传参）
     * @param receiveName   接收人
     * @param receivePhone  接收人手机
     * @param receiveCarNo  接收车牌
     */
    private void buyService(String serviceIdArr, String payChannel, String payPassword, String receiveName, String receivePhone, String receiveCarNo) {
        // Every request carries posttime, mark, sign, serviceIdArr and payChannel, with the login
        // token passed separately; the loading dialog shown here is closed in both callbacks.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls requesetData = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        // posttime, mark and sign are filled from Utils.dateToStamp, Utils.getUniquePsuedoID and
        // Utils.getCertificateSHA1Fingerprint.
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("serviceIdArr", serviceIdArr);
        params.put("payChannel", payChannel);
        // Optional fields are left out of the map when empty, so the WeChat and Alipay calls,
        // which pass "" as the password, send no payPassword key.
        if (!TextUtils.isEmpty(payPassword)) {
            params.put("payPassword", payPassword);
        }
        if (!TextUtils.isEmpty(receiveName)) {
            params.put("receiveName", receiveName);
        }
        if (!TextUtils.isEmpty(receivePhone)) {
            params.put("receivePhone", receivePhone);
        }
        if (!TextUtils.isEmpty(receiveCarNo)) {
            params.put("receiveCarNo", receiveCarNo);
        }
        requesetData.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_BUYSERVICE], token);
        // The listener is attached right after postWithToken, which is enough as long as the
        // callback is delivered later rather than during that call.
        requesetData.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                ShowLoadDialog.stopDialog();
                // With no network the connection message is shown whatever errorMsg holds;
                // otherwise an empty message gets a generic failure text.
                if (!NetWorkUtil.isNetworkConnect(ConfirmOrderActivity.this)) {
                    ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_request_failure));
                    } else {
                        // Error text starting with "Failed" is shown as a failure to reach the
                        // server instead of the raw text.
                        if (errorMsg.startsWith("Failed")) {
                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(ConfirmOrderActivity.this, errorMsg);
                        }
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + result);
                ShowLoadDialog.stopDialog();
                // The response is parsed into a different type depending on str_paymentMethod;
                // each branch handles codes the same way: RESULT_ERROR shows the server message,
                // RESULT_INVALIDSIGN and RESULT_TOKENILLEGAL show it and go to login, and any
                // other code, a null bean or a parse exception shows a generic failure.
                switch (str_paymentMethod) {
                    case "3":
                        //余额支付
                        try {
                            BalancePaymentResult balancePaymentResult = FastJsonUtils.getSingleBean(result, BalancePaymentResult.class);
                            if (balancePaymentResult != null) {
                                switch (balancePaymentResult.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        //成功
                                        ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_paymentSuccess));
                                        // A balance payment is finished when the server answers,
                                        // so it goes straight to the order detail and closes this
                                        // screen without waiting for a PayInfoResult event.
                                        OrderIdInfo orderIdInfo = balancePaymentResult.getData();
                                        if (orderIdInfo != null) {
                                            //跳转到支付成功详情界面
                                            Utils.goOrderPayDetailActivity(ConfirmOrderActivity.this, orderIdInfo.getOrderId());
                                            finish();
                                        } else {
                                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        //失败
                                        ToastUtils.showToast(ConfirmOrderActivity.this, balancePaymentResult.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                        //需重新登录
                                        ToastUtils.showToast(ConfirmOrderActivity.this, balancePaymentResult.getMsg());
                                        Utils.toLoginActivity(ConfirmOrderActivity.this);
                                        break;
                                    default:
                                        ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception ex) {
                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    case "1":
                        //微信支付
                        try {
                            WeChatPaymentMessage weChatPaymentMessage = FastJsonUtils.getSingleBean(result, WeChatPaymentMessage.class);
                            if (weChatPaymentMessage != null) {
                                switch (weChatPaymentMessage.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        //成功
                                        WeChatPayInfo weChatPayInfo = weChatPaymentMessage.getData();
                                        if (weChatPayInfo != null) {
                                            String weChatAppid = weChatPayInfo.getAppid();
                                            // The appid is saved to preferences with commit, which
                                            // writes synchronously, before the WeChat SDK call is
                                            // made.
                                            sp.edit().putString("appid", weChatAppid).commit();
                                            // Stored so the result event handler can open this
                                            // order's detail page.
                                            str_orderId = weChatPayInfo.getOrderId();

                                            PaymentUtil.weChatPay(ConfirmOrderActivity.this, weChatPayInfo.getPartnerid(), weChatPayInfo.getPrepayid(), weChatPayInfo.getNoncestr(),
                                                    weChatPayInfo.getTimestamp(), weChatPayInfo.getSign(), weChatAppid);
                                        } else {
                                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        //失败
                                        ToastUtils.showToast(ConfirmOrderActivity.this, weChatPaymentMessage.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                        //需重新登录
                                        ToastUtils.showToast(ConfirmOrderActivity.this, weChatPaymentMessage.getMsg());
                                        Utils.toLoginActivity(ConfirmOrderActivity.this);
                                        break;
                                    default:
                                        ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception ex) {
                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    case "2":
                        //支付宝支付
                        try {
                            PayMessage payMessage = FastJsonUtils.getSingleBean(result, PayMessage.class);
                            if (payMessage != null) {
                                switch (payMessage.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        //成功
                                        PayMessageDetail payMessageDetail = payMessage.getData();
                                        if (payMessageDetail != null) {
                                            // orderStr is handed unchanged to PaymentUtil.alipay,
                                            // and the order id is kept for the result event.
                                            String signStr = payMessageDetail.getOrderStr();
                                            str_orderId = payMessageDetail.getOrderId();

                                            PaymentUtil.alipay(ConfirmOrderActivity.this, signStr);

                                        } else {
                                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        //失败
                                        ToastUtils.showToast(ConfirmOrderActivity.this, payMessage.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                        //需重新登录
                                        ToastUtils.showToast(ConfirmOrderActivity.this, payMessage.getMsg());
                                        Utils.toLoginActivity(ConfirmOrderActivity.this);
                                        break;
                                    default:
                                        ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            } else {
                                ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                            }
                        } catch (Exception ex) {
                            ToastUtils.showToast(ConfirmOrderActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                }
            }
        });
    }

    //订单支付结果
    @Subscribe
    public void onEventMainThread(PayInfoResult payInfoResult) {
        // Fail, success and cancel all open the detail page for str_orderId and then close this
        // screen, differing only in the toast shown; any other result value is ignored.
        switch (payInfoResult.getResult()) {
            case ConstantUtils.PAYRESULT_FAIL:
                //支付失败
                ToastUtils.showToast(this, getResources().getString(R.string.str_failureToPay));
                Utils.goOrderPayDetailActivity(ConfirmOrderActivity.this, str_orderId);
                finish();
                break;
            case ConstantUtils.PAYRESULT_SUCCESS:
                //支付成功
                ToastUtils.showToast(this, getResources().getString(R.string.str_paymentSuccess));
                Utils.goOrderPayDetailActivity(ConfirmOrderActivity.this, str_orderId);
                finish();
                break;
            case ConstantUtils.PAYRESULT_CANCEL:
                //支付取消
                ToastUtils.showToast(this, getResources().getString(R.string.str_payment_cancle));
                Utils.goOrderPayDetailActivity(ConfirmOrderActivity.this, str_orderId);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown so no event is delivered to an activity
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //支付密码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces this activity's intent with the returned data.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_REQUSECODE is handled; RESULT_RESULTCODE carries the password under
        // "paymentpassword", and RESULT_CANCEL only shows the cancel toast.
        switch (requestCode) {
            case ConstantUtils.RESULT_REQUSECODE:
                switch (resultCode) {
                    case ConstantUtils.RESULT_RESULTCODE:
                        //已输入支付密码
                        String str_paymentPassword = data.getStringExtra("paymentpassword");
                        // Resends the purchase with the entered password and the current form
                        // values, each passed through Utils.checkInfosIsEmpty.
                        buyService(sb_serviceId.toString(), str_paymentMethod, str_paymentPassword,
                                Utils.checkInfosIsEmpty(et_contacts.getText().toString().trim()),
                                Utils.checkInfosIsEmpty(et_phoneNumber.getText().toString().trim()),
                                Utils.checkInfosIsEmpty(ed_plateNumber.getText().toString().trim()));
                        break;
                    case ConstantUtils.RESULT_CANCEL:
                        //支付取消
                        ToastUtils.showToast(this, getResources().getString(R.string.str_payment_cancle));
                        break;
                }
                break;
        }
    }
}

/*
 * Hosts a bundled web cart page in a bridged web view and turns the page's order submission into a
 * server purchase request. The page calls JsApi methods to read product parameters, submit an
 * order and later open order details. sumitOrder stores the page's completion handler and the
 * order fields in activity fields. For balance payment it first routes through a password screen,
 * whose result in onActivityResult replays those fields into buyProductToPay; other channels call
 * buyProductToPay directly. Balance results complete the handler straight away, while the other
 * two channels hand off to PaymentUtil and report back through a PayInfoResult event that
 * completes it.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altania.caruu.R;
import com.altania.entity.BalancePaymentResult;
import com.altania.entity.OrderIdInfo;
import com.altania.entity.PayMessage;
import com.altania.entity.PayMessageDetail;
import com.altania.entity.PaymentInfoWeb;
import com.altania.entity.ProductParams;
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

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener{
    private DWebView dwebView;
    private String str_productId = "";
    /**
     * Channel code taken from the page. "3" pays from the local balance; "1" and "2" go through
     * PaymentUtil. The success handler in buyProductToPay switches on this field, not on its own
     * payChannel parameter.
     */
    private String str_paymentMethod = "";//支付方式
    /**
     * Completion handler from the latest sumitOrder call; the page receives "0" for success and
     * "-1" for failure through it.
     */
    private CompletionHandler myHandler;
    /**
     * Built once in initView from an empty product id, the stored token and a discount chosen by
     * member level; handed to the page as JSON.
     */
    private ProductParams productParams;
    /**
     * Order id from the most recent successful purchase response; it stays empty until a purchase
     * response sets it.
     */
    private String str_orderId = "";
    /**
     * This field and the three after it keep the submitted order, so the balance flow can resend
     * it after the password screen returns.
     */
    private String str_productStr;
    private String str_uuid;
    private String str_receiveMark;
    private String str_productNumStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_webview);
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // This loading dialog is closed when page progress reaches 100.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        dwebView = (DWebView)findViewById(R.id.dwebview);
        String token = sp.getString("token", "");
        int levelN = sp.getInt("level", 1);
        String levelMoney = ConstantUtils.DISCOUNT_ORDINARY;
        // Level defaults to 1; levels 1, 2 and 3 map to the ordinary, gold and diamond discount
        // constants, and any other value keeps the ordinary discount.
        switch (levelN){
            case 1:
                levelMoney = ConstantUtils.DISCOUNT_ORDINARY;
                break;
            case 2:
                levelMoney = ConstantUtils.DISCOUNT_GOLDMEMBER;
                break;
            case 3:
                levelMoney = ConstantUtils.DISCOUNT_DIAMONDMEMBER;
                break;
        }
        productParams = new ProductParams(str_productId,token,levelMoney);
        // Registers JsApi in the default namespace, so the page calls its methods by name.
        dwebView.addJavascriptObject(new JsApi(), "");
        dwebView.loadUrl("file:///android_asset/dist/index.html#/Cart");
        // A back press first steps back through the page history; with no history, returning false
        // leaves the key to the activity.
        dwebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dwebView.canGoBack()) {
                            dwebView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        //只在本地商城页面内跳转，其它链接交给系统打开，不在带JS桥的页面里加载
        dwebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.openShopLink(ShoppingCartActivity.this, view, url);
                // Returning true means the web view never loads a navigated URL itself;
                // Utils.openShopLink handles every navigation.
                return true;
            }
        });
        dwebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    ShowLoadDialog.stopDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    class JsApi {
        @JavascriptInterface
        public Object getProductParams(Object msg) {
            return FastJsonUtils.toJSONInfo(productParams);
        }
        @JavascriptInterface
        public void goBack(Object msg) {
            finish();
        }

        @JavascriptInterface
        public void callCustomerService(Object msg) {//客服
            ToastUtils.showToast(ShoppingCartActivity.this,"客服");
        }

        @JavascriptInterface //提交订单
        public void sumitOrder(Object msg, CompletionHandler<String> handler) {
            // Stored before parsing, so the catch below and later network and payment callbacks
            // all report to this handler; a second submission replaces it.
            myHandler = handler;
            try {
                PaymentInfoWeb paymentInfoWeb = FastJsonUtils.getSingleBean(msg.toString(), PaymentInfoWeb.class);
                if (paymentInfoWeb != null) {
                    str_paymentMethod = paymentInfoWeb.getPayChannel();
                    str_productStr = paymentInfoWeb.getProductStr();
                    str_uuid = paymentInfoWeb.getUuid();
                    str_receiveMark = paymentInfoWeb.getReceiveMark();
                    str_productNumStr = paymentInfoWeb.getProductNumStr();
                    // An empty channel does nothing: no request is sent.
                    if (!TextUtils.isEmpty(str_paymentMethod)) {
                        if (TextUtils.equals(str_paymentMethod, "3")) {
                            // Balance payment needs a payment password. If the stored flag is 0,
                            // the user is sent to set one first; otherwise the password entry
                            // screen opens for a result handled in onActivityResult.
                            if (sp.getInt("isInitPayPassword", 0) == 0) {
                                Utils.gotoSetPaymentPasswordActivity(ShoppingCartActivity.this);
                            } else {
                                Utils.gotoActivityForResult(ShoppingCartActivity.this, InputPaymentPasswordActivity.class);
                            }
                        } else {
                            // Other channels go straight to the server with an empty password,
                            // which buyProductToPay leaves out of the request.
                            buyProductToPay(str_paymentMethod, "", str_productStr, str_uuid, str_receiveMark, str_productNumStr);
                        }
                    }
                }
            }catch (Exception e){
                ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                handler.complete("-1");
            }
        }

        @JavascriptInterface //订单详情
        public void goOrderDetail(Object msg) {
            // Opens whatever id the last successful purchase response saved.
            Utils.goProductOrderDetailActivity(ShoppingCartActivity.this,str_orderId);
        }
    }

    //购买商品接口
    private void buyProductToPay(final String payChannel,
                                 final String payPassword,
                                 final String productStr,
                                 final String uuid,
                                 final String receiveMark,
                                 final String productNumStr){
        ShowLoadDialog.showDialog(ShoppingCartActivity.this,getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String,String> map = new HashMap<>();
        // Every request carries a timestamp, a device mark and the app certificate fingerprint as
        // "sign", and postWithToken adds the stored token.
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(ShoppingCartActivity.this));
        map.put("payChannel",payChannel);//1:微信支付，2：支付宝支付，3：本地余额支付
        // The password is sent only when it is non-empty, which happens only on the balance path
        // after the password screen returns.
        if (!TextUtils.isEmpty(payPassword)){
            map.put("payPassword",payPassword);
        }
        map.put("productStr",productStr);
        map.put("uuid",uuid);
        map.put("receiveMark",receiveMark);
        map.put("productNumStr",productNumStr);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_BUYPRODUCT], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // The error path is chosen in this order. With no network, a connection hint is
                // shown. Text starting with "Failed" shows a server-connection message. Any other
                // text is shown as it is, and empty text shows a generic failure.
                if (!NetWorkUtil.isNetworkConnect(ShoppingCartActivity.this)) {
                    ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (!TextUtils.isEmpty(error)) {
                    if (error.startsWith("Failed")) {
                        ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else{
                        ToastUtils.showToast(ShoppingCartActivity.this, error);
                    }
                } else {
                    ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }

            @Override
            public void success(String response) {
                LogShowUtils.I(getLocalClassName() + "__" + response);
                ShowLoadDialog.stopDialog();
                // Branches on the channel stored by sumitOrder; a value outside "1", "2" and "3"
                // parses nothing.
                switch (str_paymentMethod){
                    case "3"://余额
                        try {
                            BalancePaymentResult balancePaymentResult = FastJsonUtils.getSingleBean(response, BalancePaymentResult.class);
                            if (balancePaymentResult != null) {
                                // Success completes the page with "0" and an unknown code
                                // completes it with "-1"; the three listed error codes only show
                                // the server message.
                                switch (balancePaymentResult.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        OrderIdInfo orderIdInfo = balancePaymentResult.getData();
                                        // Saving the order id lets goOrderDetail open this order
                                        // once the page has received "0".
                                        str_orderId = orderIdInfo.getOrderId();
                                        ToastUtils.showToast(ShoppingCartActivity.this, balancePaymentResult.getMsg());
                                        myHandler.complete("0");
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                        ToastUtils.showToast(ShoppingCartActivity.this, balancePaymentResult.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                        ToastUtils.showToast(ShoppingCartActivity.this, balancePaymentResult.getMsg());
                                        break;
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(ShoppingCartActivity.this, balancePaymentResult.getMsg());
                                        break;
                                    default:
                                        ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                                        myHandler.complete("-1");
                                        break;
                                }
                            }
                        }catch (Exception e){}


                        break;
                    // On success the response data feeds PaymentUtil. A null data block or an
                    // unknown code shows a failure toast, and the known error codes show the
                    // server message.
                    case "1": //微信
                        WeChatPaymentMessage weChatPaymentMessage = null;
                        try {
                            weChatPaymentMessage = FastJsonUtils.getSingleBean(response, WeChatPaymentMessage.class);
                            if (weChatPaymentMessage != null) {
                                switch (weChatPaymentMessage.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        WeChatPayInfo weChatPayInfo = weChatPaymentMessage.getData();
                                        if (weChatPayInfo != null) {
                                            str_orderId = weChatPayInfo.getOrderId();
                                            String appid = weChatPayInfo.getAppid();
                                            // The app id from the response is also stored in
                                            // shared preferences under "appid" before the payment
                                            // call.
                                            sp.edit().putString("appid", appid).commit();
                                            PaymentUtil.weChatPay(ShoppingCartActivity.this,
                                                    weChatPayInfo.getPartnerid(),
                                                    weChatPayInfo.getPrepayid(),
                                                    weChatPayInfo.getNoncestr(),
                                                    weChatPayInfo.getTimestamp(),
                                                    weChatPayInfo.getSign(),
                                                    appid);
                                        } else {
                                            ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(ShoppingCartActivity.this, weChatPaymentMessage.getMsg());
                                        break;
                                    default:
                                        ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                                // Returning here means the failure toast below shows only when
                                // parsing yields null.
                                return;
                            }
                            ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                        }catch (Exception e){
                            ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    case "2"://支付宝
                        PayMessage payMessage = null;
                        try {
                            payMessage = FastJsonUtils.getSingleBean(response, PayMessage.class);
                            if (payMessage != null) {
                                switch (payMessage.getCode()) {
                                    case ConstantUtils.RESULT_SUCCESS:
                                        PayMessageDetail payMessageDetail = payMessage.getData();
                                        if (payMessageDetail != null) {
                                            String orderInfo = payMessageDetail.getOrderStr();
                                            str_orderId = payMessageDetail.getOrderId();
                                            // The order string goes unchanged to PaymentUtil; the
                                            // outcome arrives later as a PayInfoResult event
                                            // handled below.
                                            PaymentUtil.alipay(ShoppingCartActivity.this, orderInfo);
                                        } else {
                                            ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(ShoppingCartActivity.this, payMessage.getMsg());
                                        break;
                                    default:
                                        ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                                return;
                            }
                            ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                        }catch (Exception e){
                            ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with both matching codes resends the stored order with the entered
        // password; any other result sends nothing.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            String str_paymentPassword = data.getStringExtra("paymentpassword");
            buyProductToPay(str_paymentMethod,
                    str_paymentPassword,
                    str_productStr,
                    str_uuid,
                    str_receiveMark,
                    str_productNumStr);
        }
    }

    @Subscribe
    public void onEventMainThread(PayInfoResult info){
        // Maps the payment outcome to the page: success completes with "0", failure and cancel
        // complete with "-1", and other values are ignored.
        switch (info.getResult()){
            case ConstantUtils.PAYRESULT_FAIL:
                ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_failureToPay));
                myHandler.complete("-1");
                break;
            case ConstantUtils.PAYRESULT_SUCCESS:
                ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_paymentSuccess));
                myHandler.complete("0");
                break;
            case ConstantUtils.PAYRESULT_CANCEL:
                ToastUtils.showToast(ShoppingCartActivity.this, getResources().getString(R.string.str_payment_cancle));
                myHandler.complete("-1");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before base teardown, so no payment event reaches this screen after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

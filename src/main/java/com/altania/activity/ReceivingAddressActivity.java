/*
 * Shows the app's bundled web page at its AddressList route inside a DWebView and answers that
 * page's JavaScript calls, turning a submitted order into a purchase request and then into a
 * balance, WeChat or Alipay payment. The page calls sumitOrder through JsApi. That call caches the
 * order fields and the page's CompletionHandler in fields, then starts buyProductToPay at once, or
 * for the balance channel first opens a payment-password screen whose result returns through
 * onActivityResult. buyProductToPay posts to the server and either answers the page itself or
 * hands off to a PaymentUtil helper. The helper's outcome comes back as a PayInfoResult event and
 * is passed to the page as "0" or "-1".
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

public class ReceivingAddressActivity extends BaseActivity implements View.OnClickListener {

    private DWebView dwebView;
    /**
     * Completion callback from the latest sumitOrder call, and the only place it is set. The
     * balance branch of buyProductToPay and onEventMainThread answer it with "0" for success or
     * "-1" for failure.
     */
    private CompletionHandler myHandler;
    /**
     * Built once in initView from the stored token and the member discount, and handed to the page
     * as JSON by getProductParams.
     */
    private ProductParams productParams;
    /**
     * Order fields cached by sumitOrder so they survive the password-activity round trip.
     * str_paymentMethod also picks the response parser in success: "1" WeChat, "2" Alipay, "3"
     * balance. str_orderId is filled from a successful response and read by goOrderDetail.
     */
    private String str_productId = "", str_paymentMethod = "", str_productStr, str_uuid, str_receiveMark, str_productNumStr, str_orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_goods_webview);
        // Paired with unregister in onDestroy; while registered, payment outcomes posted as
        // PayInfoResult reach onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // The loading dialog stays up until the WebChromeClient below sees progress 100.
        ShowLoadDialog.showDialog(ReceivingAddressActivity.this, getResources().getString(R.string.str_requestData_hint));
        dwebView = findViewById(R.id.dwebview);
        String token = sp.getString("token", "");
        // A missing key defaults to level 1. The switch maps 2 to the gold discount, 3 to diamond,
        // and 1 or any other value to ordinary; a stored level of 5, for example, gets the
        // ordinary discount.
        int level = sp.getInt("level", 1);
        String str_discount = "";
        switch (level) {
            case 1:
                str_discount = ConstantUtils.DISCOUNT_ORDINARY;
                break;
            case 2:
                str_discount = ConstantUtils.DISCOUNT_GOLDMEMBER;
                break;
            case 3:
                str_discount = ConstantUtils.DISCOUNT_DIAMONDMEMBER;
                break;
            default:
                str_discount = ConstantUtils.DISCOUNT_ORDINARY;
                break;
        }
        productParams = new ProductParams(str_productId, token, str_discount);
        // The bridge object is added before loadUrl so its methods exist when the page's script
        // first runs. The empty namespace lets the page call them by bare name, such as
        // sumitOrder.
        dwebView.addJavascriptObject(new JsApi(), "");
        dwebView.loadUrl("file:///android_asset/dist/index.html#/AddressList");
        dwebView.setOnKeyListener(new View.OnKeyListener() {
                                      @Override
                                      public boolean onKey(View v, int keyCode, KeyEvent event) {
                                          // Back first walks the WebView history. Only when there
                                          // is none left does returning false let the activity
                                          // handle the key and close.
                                          if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == event.KEYCODE_BACK) {
                                              if (dwebView.canGoBack()) {
                                                  dwebView.goBack();
                                                  return true;
                                              }
                                          }
                                          return false;
                                      }
                                  }

        );
        //只在本地商城页面内跳转，其它链接交给系统打开，不在带JS桥的页面里加载
        dwebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          // Returning true cancels the WebView's own load for
                                          // every URL, so a link opens in this view only if
                                          // openShopLink loads it on the passed view.
                                          Utils.openShopLink(ReceivingAddressActivity.this, view, url);
                                          return true;
                                      }
                                  }

        );
        dwebView.setWebChromeClient(new WebChromeClient() {
                                        @Override
                                        public void onProgressChanged(WebView view, final int newProgress) {
                                            // Waiting for 100 keeps the dialog over the whole
                                            // load; earlier progress values leave it showing.
                                            if (newProgress == 100) {
                                                ShowLoadDialog.stopDialog();
                                            }
                                        }
                                    }

        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    //购买商品
    private void buyProductToPay(String paytype, String payPassword, String productStr, String uuid, String receiveMark, String productNumStr) {
        // Sends the purchase with a timestamp, a device id and a certificate fingerprint as
        // "sign", plus the cached order fields, using the stored token. The response is parsed
        // according to the str_paymentMethod field rather than the paytype argument, but both
        // callers pass that field, so the two match.
        ShowLoadDialog.showDialog(ReceivingAddressActivity.this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("payChannel", paytype);
        // WeChat and Alipay calls pass "", so only the balance channel sends a payPassword.
        if (!TextUtils.isEmpty(payPassword)) {
            params.put("payPassword", payPassword);
        }
        params.put("productStr", productStr);
        params.put("uuid", uuid);
        params.put("receiveMark", receiveMark);
        params.put("productNumStr", productNumStr);
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_BUYPRODUCT], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Error messages are chosen in order: no network, then an empty error text, then a
                // message starting with "Failed" as a server-connection failure. Any other error
                // text is shown as received.
                if (!NetWorkUtil.isNetworkConnect(ReceivingAddressActivity.this)) {
                    ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_request_failure));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(ReceivingAddressActivity.this, error);
                        }
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "__" + result);
                ShowLoadDialog.stopDialog();
                switch (str_paymentMethod) {
                    case "3": {
                        try {
                            // Balance payment finishes on the server. Success stores the order id,
                            // shows the server's message and tells the page "0". The error,
                            // illegal-token and invalid-sign codes only show the server message,
                            // and any other code shows the failure text and sends "-1".
                            BalancePaymentResult balancePaymentResult = FastJsonUtils.getSingleBean(result, BalancePaymentResult.class);
                            if (balancePaymentResult != null) {
                                int code = balancePaymentResult.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS: {
                                        OrderIdInfo orderIdInfo = balancePaymentResult.getData();
                                        str_orderId = orderIdInfo.getOrderId();
                                        ToastUtils.showToast(ReceivingAddressActivity.this, balancePaymentResult.getMsg());
                                        // myHandler was stored by the sumitOrder call that led
                                        // here.
                                        myHandler.complete("0");
                                    }
                                    break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN: {
                                        ToastUtils.showToast(ReceivingAddressActivity.this, balancePaymentResult.getMsg());
                                    }
                                    break;
                                    default: {
                                        ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                                        myHandler.complete("-1");
                                    }
                                    break;
                                }
                            }

                        } catch (Exception ex) {

                        }
                    }
                    break;
                    case "1": {
                        try {
                            // For WeChat, a success response carries the parameters that
                            // PaymentUtil.weChatPay needs. The order id is stored first so
                            // goOrderDetail works once payment ends, and the final outcome arrives
                            // later as a PayInfoResult event.
                            WeChatPaymentMessage weChatPaymentMessage = FastJsonUtils.getSingleBean(result, WeChatPaymentMessage.class);
                            if (weChatPaymentMessage != null) {
                                int code = weChatPaymentMessage.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS: {
                                        WeChatPayInfo info = weChatPaymentMessage.getData();
                                        if (info != null) {
                                            str_orderId = info.getOrderId();
                                            String appId = info.getAppid();
                                            // commit writes the appid synchronously, so it is
                                            // saved under key "appid" before the WeChat call
                                            // starts.
                                            sp.edit().putString("appid", appId).commit();
                                            PaymentUtil.weChatPay(ReceivingAddressActivity.this, info.getPartnerid(), info.getPrepayid(), info.getNoncestr(), info.getTimestamp(), info.getSign(), appId);
                                        } else {
                                            ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }

                                    }
                                    break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN: {
                                        ToastUtils.showToast(ReceivingAddressActivity.this, weChatPaymentMessage.getMsg());
                                    }
                                    break;
                                    default: {
                                        ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                                    }
                                    break;
                                }
                            } else {
                                ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                            }

                        } catch (Exception ex) {
                            ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                    }
                    break;
                    case "2": {
                        try {
                            // For Alipay, the server returns a ready orderStr that is passed
                            // straight to PaymentUtil.alipay, and the order id is kept for
                            // goOrderDetail. The outcome again comes back through
                            // onEventMainThread.
                            PayMessage payMessage = FastJsonUtils.getSingleBean(result, PayMessage.class);
                            if (payMessage != null) {
                                int code = payMessage.getCode();
                                switch (code) {
                                    case ConstantUtils.RESULT_SUCCESS: {
                                        PayMessageDetail payMessageDetail = payMessage.getData();
                                        if (payMessageDetail != null) {
                                            String str_orderStr = payMessageDetail.getOrderStr();
                                            str_orderId = payMessageDetail.getOrderId();
                                            PaymentUtil.alipay(ReceivingAddressActivity.this, str_orderStr);
                                        } else {
                                            ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                                        }

                                    }
                                    break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN: {
                                        ToastUtils.showToast(ReceivingAddressActivity.this, payMessage.getMsg());
                                    }
                                    break;
                                    default: {
                                        ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                                    }
                                    break;
                                }
                            } else {
                                ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                            }

                        } catch (Exception ex) {
                            ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                        }
                    }
                    break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the activity's intent with the returned result intent.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes together mark a password entered in
        // InputPaymentPasswordActivity. The purchase then resumes with the fields cached by
        // sumitOrder.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            String payPassword = data.getStringExtra("paymentpassword");
            buyProductToPay(str_paymentMethod, payPassword, str_productStr, str_uuid, str_receiveMark, str_productNumStr);
        }
    }

    /**
     * Relays the payment SDK outcome to the page: success sends "0", while failure and cancel send
     * "-1". Any other result value is ignored.
     */
    @Subscribe
    public void onEventMainThread(PayInfoResult payInfoResult) {
        int result = payInfoResult.getResult();
        switch (result) {
            case ConstantUtils.PAYRESULT_FAIL: {
                ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_failureToPay));
                myHandler.complete("-1");
            }
            break;
            case ConstantUtils.PAYRESULT_SUCCESS: {
                ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_paymentSuccess));
                myHandler.complete("0");
            }
            break;
            case ConstantUtils.PAYRESULT_CANCEL: {
                ToastUtils.showToast(ReceivingAddressActivity.this, getResources().getString(R.string.str_payment_cancle));
                myHandler.complete("-1");
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class JsApi {
        @JavascriptInterface
        public Object getProductParams(Object msg) {
            // Returns productParams as JSON, so the page receives the token and the discount
            // chosen from the member level.
            return FastJsonUtils.toJSONInfo(productParams);
        }

        @JavascriptInterface
        public void goBack(Object msg) {
            ReceivingAddressActivity.this.finish();
        }

        @JavascriptInterface
        public void callCustomerService(Object msg) {
            ToastUtils.showToast(ReceivingAddressActivity.this, "客服");
        }

        @JavascriptInterface
        public void sumitOrder(Object msg, final CompletionHandler handler) {
            // The handler is kept so the reply can come later, from the payment response or event.
            // The msg text is parsed as PaymentInfoWeb; an empty pay channel or a parse failure
            // does nothing, and the handler is not answered.
            myHandler = handler;
            try {
                PaymentInfoWeb paymentInfoWeb = FastJsonUtils.getSingleBean(msg.toString(), PaymentInfoWeb.class);
                if (paymentInfoWeb != null) {
                    str_paymentMethod = paymentInfoWeb.getPayChannel();
                    str_productStr = paymentInfoWeb.getProductStr();
                    str_uuid = paymentInfoWeb.getUuid();
                    str_receiveMark = paymentInfoWeb.getReceiveMark();
                    str_productNumStr = paymentInfoWeb.getProductNumStr();
                    if (!TextUtils.isEmpty(str_paymentMethod)) {
                        if (TextUtils.equals(str_paymentMethod, "3")) {
                            // A missing key reads as 0, which sends the user to set a password.
                            // That path does not start the purchase; only the input-password
                            // screen returns through onActivityResult.
                            int isInitPayPassword = sp.getInt("isInitPayPassword", 0);
                            if (isInitPayPassword == 0) {
                                Utils.gotoSetPaymentPasswordActivity(ReceivingAddressActivity.this);
                            } else {
                                Utils.gotoActivityForResult(ReceivingAddressActivity.this, InputPaymentPasswordActivity.class);
                            }

                        } else {
                            // WeChat and Alipay skip the password step and post at once.
                            buyProductToPay(str_paymentMethod, "", str_productStr, str_uuid, str_receiveMark, str_productNumStr);
                        }
                    }
                }
            } catch (Exception ex) {

            }

        }

        @JavascriptInterface
        public void goOrderDetail(Object msg) {
            // str_orderId is "" until a successful purchase response sets it.
            Utils.goProductOrderDetailActivity(ReceivingAddressActivity.this, str_orderId);
        }
    }
}

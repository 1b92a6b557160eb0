/*
 * Shows a bundled HTML shop page in a DWebView and carries out the purchases that page asks for
 * through a JavaScript bridge. The page reads product id, token and discount level from
 * getProductParams, then calls submitOrder for an external payment or submitByOverage for a
 * balance payment, which first routes through a password screen and resumes in onActivityResult.
 * buyProductToPay posts the order and branches on the shared str_paymentMethod field. Channels "1"
 * and "2" launch an external payment whose outcome arrives later as a PayInfoResult event and
 * completes the stored CompletionHandler, while channel "3" reports straight to the page through
 * payResult. The isFinish flag, shared by all these paths, makes the back key close the screen
 * once an attempt has ended.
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
import com.altania.entity.GoodsDetail;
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
import wendu.dsbridge.OnReturnValue;

public class GoodsWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bridge-enabled WebView; JsApi is registered on it and payResult calls back into its page.
     */
    private DWebView dwebView;
    private String str_productId = "";
    private ProductParams productParams;
    /**
     * Payment channel from the last submit: "1" and "2" are external payments and "3" is balance.
     * The success branch in buyProductToPay reads this field rather than its own parameter.
     */
    private String str_paymentMethod = "";
    private String str_productStr;
    /**
     * These order fields are kept between submitByOverage and onActivityResult so the order can be
     * resent once the password comes back.
     */
    private String str_uuid;
    private String str_receiveMark;
    private String str_productNumStr;
    /**
     * Callback from the latest submitOrder; completed with "0" on success or "-1" on failure,
     * cancel or server rejection.
     */
    private CompletionHandler myHandler;
    /**
     * True once a payment attempt has reached an end state; submitOrder resets it so the back key
     * walks page history again.
     */
    private boolean isFinish =false;
    /**
     * Order id from the latest server response, read by goOrderDetail; it stays empty until a
     * response carries one.
     */
    private String str_orderId= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_webview);
        // Registered before any payment can start so no PayInfoResult is missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // The loading dialog stays up until onProgressChanged reports 100.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        dwebView = (DWebView) findViewById(R.id.dwebview);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry a GoodsDetail under "info"; only its product id is used.
        GoodsDetail goodsDetail = (GoodsDetail)bundle.get("info");
        str_productId = goodsDetail.getProductId();

        String token = sp.getString("token","");
        // A missing level counts as 1; for example level 2 maps to DISCOUNT_GOLDMEMBER, and any
        // value other than 2 or 3 keeps the ordinary discount.
        int levelInt = sp.getInt("level",1);
        String levelStr = ConstantUtils.DISCOUNT_ORDINARY;
        switch (levelInt){
            case 1:
                levelStr = ConstantUtils.DISCOUNT_ORDINARY;
                break;
            case 2:
                levelStr = ConstantUtils.DISCOUNT_GOLDMEMBER;
                break;
            case 3:
                levelStr = ConstantUtils.DISCOUNT_DIAMONDMEMBER;
                break;
        }

        productParams = new ProductParams(str_productId,token,levelStr);
        // The empty namespace lets the page call JsApi methods by their bare names.
        dwebView.addJavascriptObject(new JsApi(), "");
        dwebView.loadUrl("file:///android_asset/dist/index.html");

        //返回键：网页可后退时，支付已结束则关闭页面，否则网页后退
        dwebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on the down event makes one press of back step or close once, not
                // twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // When the page has no history this returns false, so the activity's normal
                    // back handling runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK && dwebView.canGoBack()){
                        if (isFinish){
                            finish();
                        }else {
                            dwebView.goBack();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        //只在本地商城页面内跳转，其它链接交给系统打开，不在带JS桥的页面里加载
        dwebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.openShopLink(GoodsWebViewActivity.this, view, url);
                // Returning true stops the WebView from loading the URL itself; Utils.openShopLink
                // alone decides where it goes.
                return true;
            }
        });
        dwebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page has finished loading, so the dialog started in
                // initView is closed here.
                if (newProgress==100){
                    ShowLoadDialog.stopDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }


    private void buyProductToPay(String str_payChannel,String str_password,String str_productStr, String str_uuid,
                                 String str_receiveMark,String str_productNumStr){
        // Closed in both the error and success callbacks.
        ShowLoadDialog.showDialog(this,getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String,String> map = new HashMap<>();
        // Every order request carries a timestamp, a device mark and the app's signing certificate
        // fingerprint.
        map.put("posttime",Utils.dateToStamp());
        map.put("mark",Utils.getUniquePsuedoID());
        map.put("sign",Utils.getCertificateSHA1Fingerprint(this));
        map.put("payChannel",str_payChannel);
        // Only the balance path passes a password; submitOrder passes "", so external channels
        // send no payPassword field.
        if (!TextUtils.isEmpty(str_password)){
            map.put("payPassword",str_password);
        }
        map.put("productStr",str_productStr);
        map.put("uuid",str_uuid);
        map.put("receiveMark",str_receiveMark);
        map.put("productNumStr",str_productNumStr);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_BUYPRODUCT],token);

        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorStr) {
                ShowLoadDialog.stopDialog();
                // Checked in order: connectivity first, then an empty message, then messages
                // starting with "Failed" shown as a server connection failure, and otherwise the
                // raw message.
                if (!NetWorkUtil.isNetworkConnect(GoodsWebViewActivity.this)){
                    //网络未连接
                    ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_networkNotConnected));
                }else if (TextUtils.isEmpty(errorStr)){
                    //请求失败
                    ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_request_failure));
                }else if (errorStr.startsWith("Failed")){
                    //服务器连接失败
                    ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                }else {
                    ToastUtils.showToast(GoodsWebViewActivity.this,errorStr);
                }
            }

            @Override
            public void success(String successStr) {
                LogShowUtils.I(getLocalClassName()+"__"+successStr);
                ShowLoadDialog.stopDialog();
                // Any channel other than "1", "2" or "3" only closes the dialog.
                switch (str_paymentMethod){
                    case "1":

                        try {
                            WeChatPaymentMessage weChatPaymentMessage = FastJsonUtils.getSingleBean(successStr,WeChatPaymentMessage.class);
                            if (weChatPaymentMessage!=null){
                                int code = weChatPaymentMessage.getCode();
                                switch (code){
                                    case ConstantUtils.RESULT_SUCCESS:
                                        WeChatPayInfo weChatPayInfo = weChatPaymentMessage.getData();
                                        if (weChatPayInfo!=null){

                                            // Kept so goOrderDetail can open this order after
                                            // payment.
                                            str_orderId = weChatPayInfo.getOrderId();
                                            String appid = weChatPayInfo.getAppid();
                                            // The app id is written to shared preferences under
                                            // "appid" before the payment is launched.
                                            sp.edit().putString("appid",appid).commit();

                                            // Only starts the external payment; its outcome comes
                                            // back through onEventMainThread.
                                            PaymentUtil.weChatPay(GoodsWebViewActivity.this,weChatPayInfo.getPartnerid(),weChatPayInfo.getPrepayid(),weChatPayInfo.getNoncestr(),weChatPayInfo.getTimestamp(),weChatPayInfo.getSign(),appid);
                                        }else {
                                            ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    // A server rejection ends the attempt: the page gets "-1" and
                                    // back now closes the screen.
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(GoodsWebViewActivity.this,weChatPaymentMessage.getMsg());
                                        isFinish = true;
                                        myHandler.complete("-1");
                                        break;
                                    // Other codes only show a toast; isFinish stays false and the
                                    // page's handler is not completed.
                                    default:
                                        ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                                        break;
                                }
                            }else {
                                ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                            }
                        }catch (Exception e){
                            ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    case "2":
                        try {
                            PayMessage payMessage =  FastJsonUtils.getSingleBean(successStr, PayMessage.class);
                            if (payMessage!= null){
                                int code =  payMessage.getCode();
                                String message = payMessage.getMsg();
                                switch (code){
                                    case ConstantUtils.RESULT_SUCCESS:
                                        PayMessageDetail payMessageDetail = payMessage.getData();
                                        if (payMessageDetail!=null){
                                            String orderStr = payMessageDetail.getOrderStr();
                                            // Stored before the external payment starts, as in
                                            // channel "1".
                                            str_orderId = payMessageDetail.getOrderId();
                                            //支付宝支付
                                            PaymentUtil.alipay(GoodsWebViewActivity.this,orderStr);
                                        }else {
                                            ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                                        }
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(GoodsWebViewActivity.this,message);
                                        isFinish = true;
                                        myHandler.complete("-1");
                                        break;
                                    default:
                                        ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                                        break;
                                }

                            }else {
                                ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                            }
                        }catch (Exception e){
                            ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                        }
                        break;
                    // Balance payment has no external step, so the outcome goes to the page
                    // through the "payResult" JS handler, since submitByOverage receives no
                    // CompletionHandler.
                    case "3":
                        try {
                            BalancePaymentResult balancePaymentResult = FastJsonUtils.getSingleBean(successStr,BalancePaymentResult.class);
                            if (balancePaymentResult!=null){
                                int code = balancePaymentResult.getCode();
                                switch (code){
                                    case ConstantUtils.RESULT_SUCCESS:
                                        //支付成功
                                        OrderIdInfo orderIdInfo = balancePaymentResult.getData();
                                        str_orderId = orderIdInfo.getOrderId();
                                        // isFinish is set before the page is told, so a back press
                                        // after this closes the screen.
                                        isFinish = true;
                                        payResult("0");
                                        break;
                                    case ConstantUtils.RESULT_ERROR:
                                    case ConstantUtils.RESULT_TOKENILLEGAL:
                                    case ConstantUtils.RESULT_INVALIDSIGN:
                                        ToastUtils.showToast(GoodsWebViewActivity.this,balancePaymentResult.getMsg());
                                        isFinish = true;
                                        payResult("-1");
                                        break;
                                    // Unlike channels "1" and "2", an unknown code here also ends
                                    // the attempt and reports "-1".
                                    default:
                                        ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                                        isFinish = true;
                                        payResult("-1");
                                        break;
                                }
                            }
                        }catch (Exception e){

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
        //输入支付密码后提交
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE){
            String str_password = data.getStringExtra("paymentpassword");
            buyProductToPay(str_paymentMethod,str_password, str_productStr, str_uuid,str_receiveMark, str_productNumStr);
        }
    }

    /**
     * 支付结果
     */
    @Subscribe
    public void onEventMainThread(PayInfoResult info){
        // With no threadMode on @Subscribe, EventBus delivers this on the thread that posted the
        // event. Each listed result ends the attempt and completes the page's handler, with "0"
        // for success and "-1" for failure or cancel; any other result is ignored.
        switch (info.getResult()){
            case ConstantUtils.PAYRESULT_FAIL:
                //支付失败
                ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_failureToPay));
                isFinish = true;
                myHandler.complete("-1");
                break;
            case ConstantUtils.PAYRESULT_SUCCESS:
                //支付成功
                ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_paymentSuccess));
                isFinish = true;
                myHandler.complete("0");
                break;
            case ConstantUtils.PAYRESULT_CANCEL:
                //支付取消
                ToastUtils.showToast(GoodsWebViewActivity.this,getResources().getString(R.string.str_payment_cancle));
                isFinish = true;
                myHandler.complete("-1");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void payResult(String result){
        // Calls the page's "payResult" handler with one argument; its return value is ignored.
        dwebView.callHandler("payResult", new Object[]{result}, new OnReturnValue<String>() {
            @Override
            public void onValue(String retValue) {

            }
        });
    }

    class JsApi {
        @JavascriptInterface
        public Object getProductParams(Object msg) {
            // Returns productParams serialized to JSON, built once in initView.
            return FastJsonUtils.toJSONInfo(productParams);
        }

        @JavascriptInterface
        public void goBack(Object msg) {//退出
            finish();
        }

        @JavascriptInterface
        public void callCustomerService(Object msg) {//联系客服

            Utils.showCustomerServiceDialog(GoodsWebViewActivity.this,msg.toString());
        }

        @JavascriptInterface
        public void submitOrder(Object msg, CompletionHandler handler) {//提交订单
            // The handler is kept and completed later, from buyProductToPay or a payment event,
            // once the outcome is known.
            myHandler = handler;
            try {
                PaymentInfoWeb paymentInfoWeb =  FastJsonUtils.getSingleBean(msg.toString(), PaymentInfoWeb.class);
                if (paymentInfoWeb!=null){
                    //三种支付方式
                    str_paymentMethod = paymentInfoWeb.getPayChannel();
                    str_productStr = paymentInfoWeb.getProductStr();
                    str_uuid = paymentInfoWeb.getUuid();
                    str_receiveMark = paymentInfoWeb.getReceiveMark();
                    str_productNumStr = paymentInfoWeb.getProductNumStr();
                    // Resets the end flag so the back key goes back through page history during
                    // the new attempt.
                    isFinish = false;
                    // An empty password means no payPassword field is sent.
                    buyProductToPay(str_paymentMethod,"", str_productStr, str_uuid,str_receiveMark, str_productNumStr);
                }

            }catch (Exception e){

            }

        }

        @JavascriptInterface
        public void submitByOverage(Object msg) {//余额提交
            try {
                PaymentInfoWeb paymentInfoWeb =  FastJsonUtils.getSingleBean(msg.toString(), PaymentInfoWeb.class);
                if (paymentInfoWeb!=null){
                    str_paymentMethod = paymentInfoWeb.getPayChannel();
                    str_productStr = paymentInfoWeb.getProductStr();
                    str_uuid = paymentInfoWeb.getUuid();
                    str_receiveMark = paymentInfoWeb.getReceiveMark();
                    str_productNumStr = paymentInfoWeb.getProductNumStr();
                    // A missing flag reads as 0, which sends the user to set a payment password
                    // first; otherwise the password screen opens for a result handled in
                    // onActivityResult.
                    if (sp.getInt("isInitPayPassword",0)==0){
                        Utils.gotoSetPaymentPasswordActivity(GoodsWebViewActivity.this);
                    }else {
                        Utils.gotoActivityForResult(GoodsWebViewActivity.this,InputPaymentPasswordActivity.class);
                    }
                }
            }catch (Exception e){

            }

        }

        @JavascriptInterface
        public void goOrderDetail(Object msg) {//跳转到订单详情
            // Uses the last stored order id, which is empty if no order response has arrived yet.
            Utils.goProductOrderDetailActivity(GoodsWebViewActivity.this,str_orderId);
        }

    }
}

/*
 * Pays through Alipay or WeChat and turns the outcome into a PayInfoResult posted on the default
 * EventBus by postResult. Alipay's blocking payV2 runs on a new thread, and its status is mapped
 * to success, cancel or fail on the main thread before posting. WeChat only receives a signed
 * PayReq here, except when the app is missing, which posts a failure at once.
 */
package com.altania.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.altania.caruu.R;
import com.altania.pay.entity.PayInfoResult;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Starts Alipay and WeChat payments. The outcome reaches the paying screen as a PayInfoResult
 * event whose result is ConstantUtils.PAYRESULT_SUCCESS, PAYRESULT_FAIL or PAYRESULT_CANCEL; for
 * WeChat it is posted by WXPayEntryActivity.
 */
public class PaymentUtil {

    /**
     * 支付宝支付：在后台线程调起支付，结果回到主线程后发出
     *
     * @param activity  当前界面
     * @param orderInfo 服务端签好名的订单信息
     */
    public static void alipay(final Activity activity, final String orderInfo) {
        // Bound to the main looper, so the result Runnable runs on the UI thread whichever thread
        // started the payment.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // payV2 blocks until the Alipay screen closes, which is why it runs on its own
                // thread and not on the caller's.
                Map<String, String> result = payTask.payV2(orderInfo, true);
                final String resultStatus = result.get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than the two known codes counts as a failure, including
                        // null when the map has no resultStatus key.
                        if (ConstantUtils.PAYRESULT_ALIPAY_SUCCESS.equals(resultStatus)) {
                            postResult(ConstantUtils.PAYRESULT_SUCCESS);
                        } else if (ConstantUtils.PAYRESULT_ALIPAY_CANCLE.equals(resultStatus)) {
                            postResult(ConstantUtils.PAYRESULT_CANCEL);
                        } else {
                            postResult(ConstantUtils.PAYRESULT_FAIL);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 微信支付：把预支付信息交给微信，未安装微信时直接按支付失败处理
     */
    public static void weChatPay(Activity activity, String partnerId, String prepayId, String nonceStr,
                                 String timeStamp, String sign, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.utils2_wechat_notInstalled));
            // Without this event the waiting screen would get no outcome at all, since WeChat
            // never ran and will send nothing back.
            postResult(ConstantUtils.PAYRESULT_FAIL);
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // The fixed package value that the WeChat app-pay request takes; every other field is
        // passed through from the server's prepay answer unchanged.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * 发出支付结果
     */
    public static void postResult(int result) {
        PayInfoResult payInfoResult = new PayInfoResult();
        payInfoResult.setResult(result);
        // Subscribers in EventBus's default mode run on the posting thread, which for Alipay is
        // the main thread.
        EventBus.getDefault().post(payInfoResult);
    }
}

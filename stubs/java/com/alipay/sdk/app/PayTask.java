/*
 * Stand-in for the Alipay SDK's payment task (not served by any registry). Billing stand-in: no
 * payment is ever made and the answer is always "unpaid" - resultStatus "6001" (the user
 * cancelled, ConstantUtils.PAYRESULT_ALIPAY_CANCLE), never "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付任务
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * 调起支付；这里总是按用户取消返回
     *
     * @return resultStatus / memo / result
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}

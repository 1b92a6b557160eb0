package com.altania.pay.entity;

/**
 * 第三方支付结束后发出的 EventBus 事件：87 失败，88 成功，89 取消
 */
public class PayInfoResult {

    private int result;//支付结果

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}

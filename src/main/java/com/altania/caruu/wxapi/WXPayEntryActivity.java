package com.altania.caruu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.altania.pay.utils.PaymentUtil;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's pay result (WeChat opens this class by its name in the wxapi package), posts it
 * to the paying screen as a PayInfoResult event and closes. The app id is the "appid" the paying
 * screen saved before it started the payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = Utils.getSharedPreferences(this).getString(ConstantUtils.USERINFO_APPID, "");
        api = WXAPIFactory.createWXAPI(this, appId);
        // An intent that does not come from WeChat carries no result: nothing to wait for.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付结果：0成功，-1错误，-2用户取消
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == ConstantUtils.WECHAT_SUCCESS) {
                PaymentUtil.postResult(ConstantUtils.PAYRESULT_SUCCESS);
            } else if (resp.errCode == ConstantUtils.WECHAT_CANCEL) {
                PaymentUtil.postResult(ConstantUtils.PAYRESULT_CANCEL);
            } else {
                PaymentUtil.postResult(ConstantUtils.PAYRESULT_FAIL);
            }
        }
        finish();
    }
}

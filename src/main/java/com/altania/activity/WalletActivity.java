/*
 * Shows the wallet screen: it wires the back button and the four entry rows, then loads the
 * balance through getWalletInfo. Each call to getWalletInfo shows a loading dialog and posts a
 * signed request with the saved token. The result comes back through OKHttpGetListener, which
 * closes the dialog and then either writes the balance into tv_balance or shows a toast. The same
 * request runs once on creation and again whenever onActivityResult sees the recharge/withdraw
 * success pair, so tv_balance is the only state shared between the calls.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.WalletData;
import com.altania.entity.WalletInfo;
import com.altania.entity.WalletResult;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包：显示余额，进入充值、提现、账单和我的银行卡
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    /** 余额 */
    private TextView tv_balance;

    /**
     * Every view and listener is set up before getWalletInfo runs, because the callbacks write
     * into tv_balance and would find it null otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.scr_wallet_title));
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        findViewById(R.id.layout_recharge).setOnClickListener(this);//充值
        findViewById(R.id.layout_putForward).setOnClickListener(this);//提现
        findViewById(R.id.layout_bill).setOnClickListener(this);//账单
        findViewById(R.id.layout_bankCard).setOnClickListener(this);//我的银行卡
        getWalletInfo();
    }

    /**
     * Recharge and withdraw use gotoActivityForResult, which pairs them with the refresh in
     * onActivityResult; bill and bank card use gotoActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_recharge:
                Utils.gotoActivityForResult(this, RechargeActivity.class);
                break;
            case R.id.layout_putForward:
                Utils.gotoActivityForResult(this, PutForwardActivity.class);
                break;
            case R.id.layout_bill:
                Utils.gotoActivity(this, BillActivity.class);
                break;
            case R.id.layout_bankCard:
                Utils.gotoActivity(this, MyBankCardActivity.class);
                break;
        }
    }

    /**
     * Any other request/result pair, such as backing out of recharge, leaves the displayed balance
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 充值或提现成功后返回1001，重新获取余额
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            getWalletInfo();
        }
    }

    /**
     * 获取钱包信息
     */
    private void getWalletInfo() {
        // Both the error and the success callback call stopDialog as their first step, so the
        // dialog closes on every reply from the listener.
        ShowLoadDialog.showDialog(this,
                getResources().getString(R.string.str_gettingWalletInfo));
        // With no saved token the request is still sent, with an empty token.
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        // The body carries posttime, mark and sign from Utils helpers; the token is passed
        // separately to postWithToken.
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        // The URL is the NETAPI_URLS entry at index ACTION_MINEWALLET.
        httpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEWALLET], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Connectivity is checked first, so an offline device gets the network message
                // whatever the error text says.
                if (!NetWorkUtil.isNetworkConnect(WalletActivity.this)) {
                    ToastUtils.showToast(WalletActivity.this,
                            getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(WalletActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(WalletActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    // Any other non-empty error text is shown to the user exactly as received.
                    ToastUtils.showToast(WalletActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I(getLocalClassName() + "____" + result);
                try {
                    WalletResult walletResult = FastJsonUtils.getSingleBean(result, WalletResult.class);
                    // A code not listed here does nothing more, since the dialog is already
                    // closed.
                    switch (walletResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            WalletData walletData = walletResult.getData();
                            if (walletData != null) {
                                WalletInfo walletInfo = walletData.getWallet();
                                // A missing data object, wallet or balance, or an empty balance
                                // string, leaves whatever text tv_balance already had.
                                if (walletInfo != null && !TextUtils.isEmpty(walletInfo.getBalance())) {
                                    tv_balance.setText(walletInfo.getBalance());
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(WalletActivity.this, walletResult.getMsg());
                            break;
                        // An illegal token and an invalid sign are handled the same way: the
                        // server's message is shown, then the login screen is opened.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(WalletActivity.this, walletResult.getMsg());
                            Utils.toLoginActivity(WalletActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}

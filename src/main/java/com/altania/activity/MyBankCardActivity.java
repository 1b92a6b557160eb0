/*
 * Shows the user's bank cards in a list fetched from the server, switching between three views:
 * the list, a no-data layout, and an error layout with a reload control. queryMineBankCardList
 * runs on creation, when reload is tapped, and after AddBankCardActivity returns
 * RESULT_RESULTCODE, so a newly added card appears without reopening the screen. Each reply
 * decides which of the three views is visible.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altania.adapter.BankCardAdapter;
import com.altania.caruu.R;
import com.altania.entity.BankCardInfo;
import com.altania.entity.BankCardList;
import com.altania.entity.MineBankCardeResult;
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
import java.util.List;
import java.util.Map;

/**
 * 我的银行卡页面
 */
public class MyBankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_save;
    private ListView listView;
    private RelativeLayout layout_noData;
    private RelativeLayout layout_dataError;
    private TextView tv_reload_handle;

    /**
     * Created once and reused; each successful query replaces its list and refreshes the view.
     */
    private BankCardAdapter bankCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_myBankCard));

        tv_save = (TextView) findViewById(R.id.tv_save);
        // The title bar's right-hand text is made visible here and serves as the add-card button.
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.str_add));
        tv_save.setOnClickListener(this);

        findViewById(R.id.tv_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        bankCardAdapter = new BankCardAdapter(this);
        listView.setAdapter(bankCardAdapter);

        layout_noData = (RelativeLayout) findViewById(R.id.layout_noData);
        layout_dataError = (RelativeLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        // The first load starts as soon as all views are bound, so the request callbacks can
        // always reach them.
        queryMineBankCardList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Started for a result so that onActivityResult can reload the list once a card is
                // added.
                Utils.gotoActivityForResult(this, AddBankCardActivity.class);
                break;

            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_reload_handle:
                queryMineBankCardList();
                break;
        }
    }

    /**
     * 查询银行卡列表
     */
    private void queryMineBankCardList() {
        // Posts the list query with the stored token and the common posttime, mark and sign
        // fields. The loading dialog is closed in either callback.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        httpUtils.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEBANKCARDLIST], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // After the toast explains the failure, the error layout replaces both the list
                // and the no-data layout, leaving the reload control reachable.
                if (!NetWorkUtil.isNetworkConnect(MyBankCardActivity.this)) {
                    ToastUtils.showToast(MyBankCardActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(MyBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(MyBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(MyBankCardActivity.this, error);
                        }
                    }
                }
                layout_dataError.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + result);
                ShowLoadDialog.stopDialog();
                // Any reply that arrives hides the error layout first. Only an exception below
                // shows it again.
                layout_dataError.setVisibility(View.GONE);
                try {
                    MineBankCardeResult bankCardResult = FastJsonUtils.getSingleBean(result, MineBankCardeResult.class);
                    // If parsing returns null, this call throws inside the try, so control lands
                    // in the catch and the error layout is shown.
                    switch (bankCardResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            BankCardList data = bankCardResult.getData();
                            if (data != null) {
                                List<BankCardInfo> bankList = data.getBankList();
                                // A null data object and an empty list both count as no cards. For
                                // example, a reply with bankList [] shows the no-data layout
                                // rather than an empty list.
                                if (bankList != null && bankList.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    bankCardAdapter.setList(bankList);
                                    bankCardAdapter.notifyDataSetChanged();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                listView.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            }
                            break;

                        // Session problems send the user to log in and leave the visible layouts
                        // as they were.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(MyBankCardActivity.this, bankCardResult.getMsg());
                            Utils.toLoginActivity(MyBankCardActivity.this);
                            break;

                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(MyBankCardActivity.this, bankCardResult.getMsg());
                            listView.setVisibility(View.GONE);
                            layout_noData.setVisibility(View.VISIBLE);
                            break;
                    }
                } catch (Exception e) {
                    layout_dataError.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add screen reports success with RESULT_RESULTCODE. Backing out of
        // that screen leaves the list unchanged.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            queryMineBankCardList();
        }
    }
}

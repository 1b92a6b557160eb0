/*
 * Second step of picking a vehicle model. onCreate reads the "name" and "uniacid" extras and
 * titles the screen with name. It builds an empty SpecificAdapter holding that name, then posts
 * the token-bearing request for the series' models. On success, the grouped list parsed from the
 * data field is handed to the adapter and the list is redrawn. Transport errors and result codes
 * are handled the same way as on the brand screen. The screen stays registered with EventBus from
 * onCreate to onDestroy and finishes when a message of type 34 arrives.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altania.adapter.SpecificAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.SpecificList;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择车型第二步：某车系的车款列表（附加项"name"为"品牌 车系"，"uniacid"为车系id）。
 * 点车款时 SpecificAdapter 发出 EventBus 消息 34，收到后本界面关闭。
 */
public class CarBrandSpecificActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ListView listView;
    private SpecificAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand_specific);
        // Registering early means the type-34 message the adapter posts when a model is tapped
        // reaches this screen and closes it.
        EventBus.getDefault().register(this);
        // getExtras() is used without a null check, so the screen has to be started with an extras
        // bundle carrying "name" and "uniacid".
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        String uniacid = bundle.getString("uniacid");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name);
        findViewById(R.id.tv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with no data; setSpecifics fills it only when the response arrives.
        // The name is handed over at construction.
        adapter = new SpecificAdapter(this, name);
        listView.setAdapter(adapter);
        getSpecificList(uniacid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 获取车系下的车款
     */
    private void getSpecificList(String uniacid) {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        // The series id from the "uniacid" extra goes under the same key name the brand screen
        // uses for a brand's id.
        params.put("uniacid", uniacid);
        httpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYSPECIFICLIST], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Same order of checks as the brand screen: no connection, then an empty message,
                // then one starting with "Failed" (generic server failure), otherwise the message
                // itself.
                if (!NetWorkUtil.isNetworkConnect(CarBrandSpecificActivity.this)) {
                    ToastUtils.showToast(CarBrandSpecificActivity.this,
                            getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(CarBrandSpecificActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(CarBrandSpecificActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(CarBrandSpecificActivity.this, error);
                }
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I(getLocalClassName() + "____" + result);
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    // A code outside these four cases, or any exception while parsing, leaves the
                    // list empty with no toast.
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // data: {"specificList":[{"initials":"2018款","child":[车款...]}...]}
                            SpecificList specificList = FastJsonUtils.getSingleBean(
                                    JSON.parseObject(result).getString("data"), SpecificList.class);
                            // A null parse result skips the update, so the list stays empty.
                            if (specificList != null) {
                                // The adapter keeps the list it is given, so notifyDataSetChanged
                                // has to follow for the new rows to show.
                                adapter.setSpecifics(specificList.getSpecificList());
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(CarBrandSpecificActivity.this, resultCommonMessage.getMsg());
                            break;
                        // An illegal token and an invalid signature share one branch: show the
                        // server message, then go to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(CarBrandSpecificActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(CarBrandSpecificActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 车款已选（消息34），关闭本界面
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        // Only type 34 closes the screen; other bus messages pass through unhandled.
        switch (info.getType()) {
            case 34:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so this instance stops receiving bus messages
        // once destroyed.
        EventBus.getDefault().unregister(this);
    }
}

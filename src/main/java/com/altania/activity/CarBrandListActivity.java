/*
 * First step of picking a vehicle model. onCreate registers with EventBus and posts a
 * token-bearing request, with posttime, mark and sign fields, for the brand list. The response's
 * letter groups are flattened into brands, sorted, and shown in lv_brand. Tapping a brand posts a
 * second request with that brand's uniacid and gives lv_junior a new JuniorAdapter for the
 * returned series, along with the brand name. Both requests share showError for transport failures
 * and handle result codes the same way. An EventBus message of type 34 finishes the screen, and
 * onDestroy unregisters.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altania.adapter.CarBrandAdapter;
import com.altania.adapter.JuniorAdapter;
import com.altania.caruu.R;
import com.altania.entity.BrandClassifyInfo;
import com.altania.entity.EventBusInfo;
import com.altania.entity.JuniorList;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.UserEntity;
import com.altania.entity.VehicleBrandInfo;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择车型第一步：品牌列表，点品牌在右侧列出它的车系，点车系进入 CarBrandSpecificActivity 选车款。
 * 选中的车款由 SpecificAdapter 以 EventBus 消息 34 发出，收到后本界面关闭。
 */
public class CarBrandListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ListView lv_brand;//品牌
    private ListView lv_junior;//车系
    private List<UserEntity> brands = new ArrayList<>();
    private CarBrandAdapter brandAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand_list);
        // Registration lasts until onDestroy, so a type-34 message still reaches this screen while
        // a later step is on top of it, and then closes it.
        EventBus.getDefault().register(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_vehicleType_hint));
        findViewById(R.id.tv_back).setOnClickListener(this);
        lv_brand = (ListView) findViewById(R.id.lv_brand);
        lv_junior = (ListView) findViewById(R.id.lv_junior);
        brandAdapter = new CarBrandAdapter(this, brands);
        lv_brand.setAdapter(brandAdapter);
        lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes brands directly. This holds because brandAdapter was built on
                // this same list object and is refreshed after every change to it.
                UserEntity brand = brands.get(position);
                getJuniorList(brand.getUniacid(), brand.getBrandName());
            }
        });
        getBrandList();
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
     * 请求失败的提示
     */
    private void showError(String error) {
        // Checks run in this order: no connection first, then an empty message, then a message
        // starting with "Failed". The last two both show the generic server-failure text, and any
        // other message is shown verbatim. For example, "Failed to connect" shows
        // str_failureToConnectServer, while "Timeout" is shown as is.
        if (!NetWorkUtil.isNetworkConnect(this)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_networkNotConnected));
        } else if (TextUtils.isEmpty(error)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_failureToConnectServer));
        } else if (error.startsWith("Failed")) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_failureToConnectServer));
        } else {
            ToastUtils.showToast(this, error);
        }
    }

    /**
     * 获取品牌列表
     */
    private void getBrandList() {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        // If no token is stored, an empty string is sent. A RESULT_TOKENILLEGAL reply then leads
        // to the login branch below.
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        // posttime, mark and sign are the three fields every request on these screens carries,
        // each taken from Utils.
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        httpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYBRANDLIST], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                showError(error);
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I(getLocalClassName() + "____" + result);
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    // A code that matches none of the four cases is ignored, and so is any
                    // exception while parsing: the lists stay as they were.
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // data: {"brandList":[{"initials":"A","child":[品牌...]}...]}
                            VehicleBrandInfo brandInfo = FastJsonUtils.getSingleBean(
                                    JSON.parseObject(result).getString("data"), VehicleBrandInfo.class);
                            // Clearing before refilling keeps a repeated load from duplicating
                            // brands. If data or brandList is missing, the list ends up empty and
                            // the redraw shows nothing.
                            brands.clear();
                            if (brandInfo != null && brandInfo.getBrandList() != null) {
                                for (BrandClassifyInfo classifyInfo : brandInfo.getBrandList()) {
                                    // Groups whose child list is null are skipped rather than
                                    // added.
                                    if (classifyInfo.getChild() != null) {
                                        brands.addAll(classifyInfo.getChild());
                                    }
                                }
                            }
                            // 按首字母排序，同一字母的品牌相连
                            Collections.sort(brands);
                            // The redraw runs after the sort so the adapter never shows the
                            // unsorted order.
                            brandAdapter.notifyDataSetChanged();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(CarBrandListActivity.this, resultCommonMessage.getMsg());
                            break;
                        // An illegal token and an invalid signature are handled the same way: the
                        // server's message is shown and then Utils.toLoginActivity is called.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(CarBrandListActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(CarBrandListActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 获取某品牌的车系
     */
    private void getJuniorList(String uniacid, final String brandName) {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("uniacid", uniacid);
        httpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYJUNIORLIST], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                showError(error);
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I(getLocalClassName() + "____" + result);
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // data: {"juniorList":[{"initials":"...","child":[车系...]}...]}
                            JuniorList juniorList = FastJsonUtils.getSingleBean(
                                    JSON.parseObject(result).getString("data"), JuniorList.class);
                            // Each brand tap builds a fresh adapter, which replaces the previous
                            // brand's series. When the data fails to parse into JuniorList, null
                            // is passed as the list.
                            lv_junior.setAdapter(new JuniorAdapter(CarBrandListActivity.this,
                                    juniorList == null ? null : juniorList.getJuniorList(), brandName));
                            // lv_junior becomes visible only after a successful series response. A
                            // failed first request leaves it in its layout visibility.
                            lv_junior.setVisibility(View.VISIBLE);
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(CarBrandListActivity.this, resultCommonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(CarBrandListActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(CarBrandListActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 车款已选（消息34），关闭本界面回到填写车辆信息
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        // Only type 34 is acted on; every other EventBusInfo type posted on the bus is ignored
        // here.
        switch (info.getType()) {
            case 34:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy to match the register in onCreate, so the bus no longer
        // delivers to a finished screen.
        EventBus.getDefault().unregister(this);
    }
}

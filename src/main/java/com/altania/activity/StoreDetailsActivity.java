/*
 * Shows one merchant handed over in the launching intent, fetches its service categories from the
 * server, and lets the user tick services to build an order. onCreate binds the views, fills the
 * header from the "info" extra and calls loadMerchantDetailsInfo. On success that call stores
 * serviceList, adds one RadioButton per category with an id equal to its index, and passes the
 * selected category's items to getServiceInfo. getServiceInfo installs an adapter whose check
 * callback flips the item's flag and adjusts the running total. The payment click gathers checked
 * items from every category in serviceList and opens ConfirmOrderActivity with them and the
 * merchant.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.adapter.ServiceInfoAdapter;
import com.altania.caruu.R;
import com.altania.entity.MerchantList;
import com.altania.entity.MerchantService;
import com.altania.entity.ServiceDetailResult;
import com.altania.entity.ServiceInfo;
import com.altania.entity.ServiceList;
import com.altania.inteface.SelectPosition;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺详情
 */
public class StoreDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_chat;
    private TextView tv_title;
    private ImageView iv_merchantLogo;
    private TextView tv_merchantName;
    private TextView tv_storeAddress;
    private RadioGroup radioGroup;
    private ListView listView;
    private TextView tv_sum;
    private TextView tv_gotoPayment;
    /**
     * Raw running total of checked prices as a money string; the shown amount is this value passed
     * through Utils.setCalculation with the saved user level, except for the initial "0.00", which
     * is shown directly.
     */
    private String str_sum = "0.00";
    private String str_merchantPhone = "";

    private MerchantList info;
    /**
     * Assigned only by a successful details response; while null or empty the payment click does
     * nothing at all.
     */
    private List<ServiceList> serviceList;
    private LinearLayout layout_address;
    /**
     * Store coordinates, empty until read from info; an empty value makes the map click show a
     * toast instead of the map list.
     */
    private String lng = "";
    private String lat = "";
    private String str_storeAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_shopDetails));
        findViewById(R.id.tv_back).setOnClickListener(this);
        iv_chat = (ImageView) findViewById(R.id.iv_right);
        iv_chat.setVisibility(View.VISIBLE);
        iv_chat.setBackgroundResource(R.mipmap.ic_service_repair);
        iv_chat.setOnClickListener(this);

        layout_address= (LinearLayout) findViewById(R.id.layout_address);
        layout_address.setOnClickListener(this);

        iv_merchantLogo = (ImageView) findViewById(R.id.iv_merchantLogo);
        tv_merchantName = (TextView) findViewById(R.id.tv_merchantName);
        tv_merchantName.setOnClickListener(this);


        tv_storeAddress = (TextView) findViewById(R.id.tv_storeAddress);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        listView = (ListView) findViewById(R.id.listView);

        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_sum.setText(String.format(getResources().getString(R.string.str_totalMoney), str_sum));
        tv_gotoPayment = (TextView) findViewById(R.id.tv_gotoPayment);
        tv_gotoPayment.setOnClickListener(this);


        //获取传过来的商家信息
        info = (MerchantList) getIntent().getExtras().getSerializable("info");
        // When info is null the header stays blank, no details request is sent, and lat/lng stay
        // empty, so the address click can only toast.
        if (info != null) {

            str_merchantPhone = info.getMerchantPhone();
            tv_merchantName.setText(info.getMerchantName());
            String merchantBG = info.getMerchantBG();
            // Logo URL is the plain concatenation of the base URL, ConstantUtils.PATH_ADD and the
            // merchant's merchantBG value.
            loader.displayImage(OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + merchantBG, iv_merchantLogo, Utils.setRoundBitmapInfo(20));
            str_storeAddress = Utils.checkInfosIsEmpty(info.getMerchantAddress());
            tv_storeAddress.setText(str_storeAddress);

            loadMerchantDetailsInfo(info.getMerchantId());

            // These may be null as well as empty; TextUtils.isEmpty treats null as empty, so the
            // check in onClick covers both.
            lng = info.getLng();//经度
            lat = info.getLat();//纬度

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_right:
                Utils.showCustomerServiceDialog(this, str_merchantPhone);
                break;

            case R.id.layout_address:
            case R.id.tv_merchantName:
                // Either coordinate missing blocks the map; both must be non-empty to call
                // showMapList.
                if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lng)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_storeLocation_null));
                }else{
                    Utils.showMapList(this,tv_title,str_storeAddress,lat,lng);
                }
                break;

            case R.id.tv_gotoPayment://去支付
                // Checked flags are set in getServiceInfo on items taken from serviceList, so this
                // loop sees ticks from every category, including ones not currently displayed, as
                // long as getList hands back the same ServiceInfo objects each time.
                if (serviceList != null && serviceList.size() > 0) {
                    List<ServiceInfo> list = new ArrayList<>();
                    for (ServiceList sl : serviceList) {
                        List<ServiceInfo> lists = sl.getList();
                        // A category whose item list is null is skipped rather than failing the
                        // whole collection.
                        if (lists == null) continue;
                        for (ServiceInfo s : lists) {
                            if(s.isChecked()){
                                list.add(s);
                            }
                        }
                    }

                    // With nothing ticked the user gets a hint toast and stays on this screen.
                    if(list.size()>0){
                        //跳转到订单核对界面
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info",info);
                        // The cast holds because list is an ArrayList, which implements
                        // Serializable.
                        bundle.putSerializable("list", (Serializable) list);
                        Utils.gotoActivityWithBundle(this,ConfirmOrderActivity.class,bundle);
                    }else{
                        ToastUtils.showToast(this, getResources().getString(R.string.str_gotoPayment_hint));
                    }

                }
                break;



            default:
                break;
        }
    }

    /**
     * 获取商家详情
     *
     * @param merchantId 商家id
     */
    private void loadMerchantDetailsInfo(String merchantId) {
        // The loading dialog is stopped in both success and error callbacks.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        // Alongside merchantId the request carries a timestamp, a device identifier and the app
        // certificate fingerprint, plus the saved token passed to postWithToken.
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("merchantId", merchantId);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SELECTMERCHANTBYID], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "____" + result);
                ShowLoadDialog.stopDialog();

                try {
                    // A parse failure, or a null bean making getCode throw, lands in the catch
                    // below and shows the generic request-failure toast.
                    ServiceDetailResult bean = FastJsonUtils.getSingleBean(result, ServiceDetailResult.class);
                    int code = bean.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS:
                            MerchantService data = bean.getData();
                            if (data != null) {
                                //商家服务分类列表
                                serviceList = data.getServeList();
                                // A null or empty category list adds no tabs and leaves the list
                                // view without items.
                                if (serviceList != null && serviceList.size() > 0) {
                                    // One LayoutParams instance is shared by every generated
                                    // button.
                                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    for (int i = 0; i < serviceList.size(); i++) {
                                        ServiceList s = serviceList.get(i);
                                        RadioButton radioButton = new RadioButton(StoreDetailsActivity.this);
                                        radioButton.setBackgroundResource(R.drawable.classify_radiobutton_selector);
                                        radioButton.setButtonDrawable(null);
                                        radioButton.setLayoutParams(params);
                                        radioButton.setText(s.getTypeName());
                                        radioButton.setPadding(0, 55, 0, 55);
                                        radioButton.setTextSize(15f);
                                        // Using the index as the view id lets the change listener
                                        // use checkedId directly as the serviceList index; for
                                        // example, the third button has id 2 and loads
                                        // serviceList.get(2).
                                        radioButton.setId(i);
                                        // The first button is checked before the listener is
                                        // attached below, so no change callback fires for it; its
                                        // items are loaded explicitly right after the loop.
                                        if (i == 0) {
                                            //默认选择第一项
                                            radioButton.setChecked(true);
                                            setFakeBoldTextStyle(radioButton);
                                        }
                                        radioButton.setTextColor(getResources().getColorStateList(R.color.classify_textview_selector));
                                        radioButton.setGravity(Gravity.CENTER);
                                        radioGroup.addView(radioButton);

                                    }
                                    getServiceInfo(serviceList.get(0).getList());
                                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            // Looks the button up by the index-based id set above.
                                            RadioButton button = (RadioButton) findViewById(checkedId);
                                            setFakeBoldTextStyle(button);
                                            // Each switch builds a fresh adapter; str_sum is not
                                            // reset, so the total keeps counting ticks from all
                                            // categories.
                                            getServiceInfo(serviceList.get(checkedId).getList());
                                        }
                                    });

                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(StoreDetailsActivity.this, bean.getMsg());
                            break;
                        // An illegal token or invalid signature shows the server message and sends
                        // the user to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(StoreDetailsActivity.this, bean.getMsg());
                            Utils.toLoginActivity(StoreDetailsActivity.this);
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(StoreDetailsActivity.this, getResources().getString(R.string.str_request_failure));
                }

            }

            @Override
            public void error(String msg) {
                ShowLoadDialog.stopDialog();
                // Checked in order: no connectivity first, then an empty message, then a message
                // starting with "Failed", both shown as a server-connection failure; anything else
                // is shown as received.
                if (!NetWorkUtil.isNetworkConnect(StoreDetailsActivity.this)) {
                    ToastUtils.showToast(StoreDetailsActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(StoreDetailsActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (msg.startsWith("Failed")) {
                    ToastUtils.showToast(StoreDetailsActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(StoreDetailsActivity.this, msg);
                }
            }
        });
    }


    /**
     * Emboldens through synthetic bold on the button's paint rather than by changing its typeface.
     */
    private void setFakeBoldTextStyle(RadioButton button) {
        TextPaint tp = button.getPaint();
        tp.setFakeBoldText(true);
    }

    /**
     * 获取商家服务详细信息
     */
    private void getServiceInfo(final List<ServiceInfo> list) {
        // For a null or empty list the list view keeps whatever adapter it already had.
        if (list != null && list.size() > 0) {
            final ServiceInfoAdapter adapter = new ServiceInfoAdapter(this);
            listView.setAdapter(adapter);
            adapter.setList(list);
            adapter.notifyDataSetChanged();

            adapter.setSelectPosition(new SelectPosition() {
                @Override
                public void position(int position, boolean isCheck) {
                    // isCheck is the state before the tap, so the stored flag is inverted to the
                    // new state.
                    list.get(position).setChecked(!isCheck);
                    adapter.notifyDataSetChanged();
                    // Unticking subtracts the price and ticking adds it; e.g. from "0.00", ticking
                    // a 30.00 item gives "30.00", and unticking it returns to "0.00". The display
                    // then applies setCalculation with the saved level, defaulting to 1.
                    if (isCheck) {
                        str_sum = Utils.moneySub(str_sum, list.get(position).getPrice());
                        String sum = Utils.setCalculation(sp.getInt("level", 1), str_sum);
                        tv_sum.setText(String.format(getResources().getString(R.string.str_totalMoney), sum));
                    } else {
                        str_sum = Utils.moneyAdd(str_sum, list.get(position).getPrice());
                        String sum = Utils.setCalculation(sp.getInt("level", 1), str_sum);
                        tv_sum.setText(String.format(getResources().getString(R.string.str_totalMoney), sum));
                    }
                }
            });
        }
    }
}

/*
 * Shows the detail of one product order and offers actions on it. onCreate binds the views and
 * calls queryOrderDetail with the "orderId" extra; that request posts the order id with a
 * timestamp, a mark, a signing fingerprint and the stored token. Its callback fills the product
 * list, the order fields and the layouts that depend on the order status. The pay button opens
 * OrderPaymentActivity for a result, and a matching result reloads the detail and sets isChange,
 * which decides whether closing reports RESULT_RESULTCODE to the caller. The cancel button calls
 * deleteOrder, which on success reports the same code and closes at once.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.adapter.ProductOrderAdapter;
import com.altania.caruu.R;
import com.altania.entity.ProductInfo;
import com.altania.entity.ProductOrderInfo;
import com.altania.entity.ProductOrderResult;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.ServiceOrderInfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.SubListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品订单详情
 */
public class GoodsOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_orderId, tv_orderStatus, tv_receiveName,
            tv_receivePhone, tv_receiveAddress, tv_totalSum, tv_createdDate,
            tv_immediatePayment, tv_serialNumber, tv_paymentTime, tv_deliveryTime,
            tv_transactionTime, tv_cancelTheOrder, tv_merchantName;
    private SubListView listView;
    private LinearLayout layout_contactCustomerService, layout_unpaid;

    /**
     * Set only in onActivityResult after a matching payment result; statusChange reads it so the
     * caller receives RESULT_RESULTCODE instead of no result.
     */
    private boolean isChange = false;
    /**
     * str_orderId comes from the starting intent and is reused for the reload, the payment screen
     * and the delete call. str_merchantPhone is filled only by a successful detail response and
     * stays null until then, so the customer service dialog gets null if it is opened earlier.
     */
    private String str_orderId, str_merchantPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsorder_detail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_orderDetails));
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_merchantName = (TextView) findViewById(R.id.tv_merchantName);
        listView = (SubListView) findViewById(R.id.listView);
        tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
        tv_orderId = (TextView) findViewById(R.id.tv_orderId);
        tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        tv_receiveName = (TextView) findViewById(R.id.tv_receiveName);
        tv_receivePhone = (TextView) findViewById(R.id.tv_receivePhone);
        tv_receiveAddress = (TextView) findViewById(R.id.tv_receiveAddress);
        tv_createdDate = (TextView) findViewById(R.id.tv_createdDate);
        layout_unpaid = (LinearLayout) findViewById(R.id.layout_unpaid);
        layout_contactCustomerService =
                (LinearLayout) findViewById(R.id.layout_contactCustomerService);
        // Only the back arrow, the customer service row, the pay button and the cancel button are
        // routed to onClick.
        layout_contactCustomerService.setOnClickListener(this);

        tv_immediatePayment = (TextView) findViewById(R.id.tv_immediatePayment);
        tv_serialNumber = (TextView) findViewById(R.id.tv_serialNumber);
        tv_paymentTime = (TextView) findViewById(R.id.tv_paymentTime);
        tv_deliveryTime = (TextView) findViewById(R.id.tv_deliveryTime);
        tv_transactionTime = (TextView) findViewById(R.id.tv_transactionTime);
        tv_cancelTheOrder = (TextView) findViewById(R.id.tv_cancelTheOrder);
        tv_cancelTheOrder.setOnClickListener(this);
        tv_immediatePayment.setOnClickListener(this);
        // The starting intent must carry extras holding an "orderId" string; getExtras() returns
        // null for an intent without extras, and this line would then throw.
        str_orderId = getIntent().getExtras().getString("orderId");
        queryOrderDetail(str_orderId);
    }

    /**
     * 控件点击事务
     */
    @Override
    public void onClick(View v) {
        // A new Bundle is built on every click, but it is only filled in the payment case.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.tv_back:
                // The back arrow and the hardware back key both go through statusChange, so they
                // report the same result.
                statusChange();
                break;
            case R.id.layout_contactCustomerService:
                Utils.showCustomerServiceDialog(this, str_merchantPhone);
                break;
            case R.id.tv_immediatePayment:
                bundle.putString("orderId",str_orderId);
                // Opened for a result so that onActivityResult can reload this order after
                // payment.
                Utils.gotoActivityForResult(this, OrderPaymentActivity.class, bundle);
                break;
            case R.id.tv_cancelTheOrder:
                // The cancel button posts the delete action for this order; see deleteOrder.
                deleteOrder(str_orderId);
                break;
        }

    }

    /**
     * Both branches finish. RESULT_RESULTCODE is set only after a change; otherwise the caller
     * gets the default RESULT_CANCELED.
     */
    private void statusChange() {
        if (isChange) {
            setResult(ConstantUtils.RESULT_RESULTCODE);
            finish();
        } else {
            finish();
        }
    }


    /**
     * 查询订单详情
     */
    private void queryOrderDetail(String orderId) {
        // Both callbacks stop the loading dialog first, so it closes whether the request fails,
        // succeeds or returns data that cannot be parsed.
        ShowLoadDialog.showDialog(this, getResources().getString(
                R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        // Each request carries the current timestamp, the value of Utils.getUniquePsuedoID(), the
        // app's certificate SHA1 and the order id, plus the token saved in sp under "token", which
        // is empty if none is saved.
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(GoodsOrderDetailActivity.this));
        map.put("orderId",orderId);
        httpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYORDERDETAIL], token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String message) {
                ShowLoadDialog.stopDialog();
                // Error text is chosen in order. No network comes first. An empty message or one
                // starting with "Failed" both map to the generic server-failure text. Any other
                // message is shown as received.
                if (!NetWorkUtil.isNetworkConnect(GoodsOrderDetailActivity.this)) {
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,
                            getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else if(message.startsWith("Failed")){
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                }else {
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,message);
                }
            }

            @Override
            public void success(String response) {
                LogShowUtils.I(GoodsOrderDetailActivity.this.getLocalClassName() + "____" + response);
                ShowLoadDialog.stopDialog();
                // Any exception while parsing or filling the views is swallowed, so a malformed
                // response leaves the screen as it was and shows no message.
                try {
                    ProductOrderResult productOrderResult = FastJsonUtils.getSingleBean(
                            response, ProductOrderResult.class);
                    // Result codes other than the four handled here are ignored.
                    switch (productOrderResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ProductOrderInfo orderInfo = productOrderResult.getData();
                            if (orderInfo != null) {
                                List<ProductInfo> list = orderInfo.getProductList();
                                // The adapter is set only when the product list has items, so an
                                // empty or null list keeps whatever adapter was already set.
                                if (list != null && list.size() > 0) {
                                    ProductOrderAdapter orderAdapter = new ProductOrderAdapter(
                                            GoodsOrderDetailActivity.this, list);
                                    listView.setAdapter(orderAdapter);
                                }
                                ServiceOrderInfo order = orderInfo.getOrder();
                                if (order != null) {
                                    // Order number and creation time are always written through
                                    // their format patterns, even when the values are empty.
                                    tv_orderId.setText(String.format(getResources().getString(
                                            R.string.str_orderNumber), order.getOrderId()));
                                    tv_createdDate.setText(String.format(getResources().getString(
                                            R.string.str_createTime), order.getCreatedDate()));
                                    // Optional fields such as serial number and payment, delivery
                                    // and transaction times are hidden when the server sends them
                                    // empty. The serial number and payment time show again when a
                                    // reload after paying here brings them.
                                    if (!TextUtils.isEmpty(order.getPaymentNo())) {
                                        tv_serialNumber.setText(getResources().getString(R.string.str_serialNumber) +
                                                order.getPaymentNo());
                                        tv_serialNumber.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_serialNumber.setVisibility(View.GONE);
                                    }
                                    String paidDate = order.getPaidDate();
                                    if (!TextUtils.isEmpty(paidDate)) {
                                        tv_paymentTime.setText(getResources().getString(R.string.str_paidDate
                                        ) + paidDate);
                                        tv_paymentTime.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_paymentTime.setVisibility(View.GONE);
                                    }

                                    // Delivery and transaction times are hidden when empty. When
                                    // they are present, only their text is set, so they keep
                                    // whatever visibility they have at that point.
                                    String kdDate = order.getKdDate();
                                    if (!TextUtils.isEmpty(kdDate)) {
                                        tv_deliveryTime.setText(getResources().getString(R.string
                                                .str_deliveryTime) + kdDate);
                                    } else {
                                        tv_deliveryTime.setVisibility(View.GONE);
                                    }

                                    String updatedDate = order.getUpdatedDate();
                                    if (!TextUtils.isEmpty(updatedDate)) {
                                        tv_transactionTime.setText(getResources().getString(R.string.str_transactionTime) + updatedDate);
                                    } else {
                                        tv_transactionTime.setVisibility(View.GONE);
                                    }

                                    // The amount is formatted through the str_productPrice
                                    // pattern.
                                    tv_totalSum.setText(String.format(getResources().getString(
                                            R.string.str_productPrice), order.getOrderAmount()));

                                    // Status 1 shows the unpaid actions and hides the customer
                                    // service row. Statuses 3 and 5 set the paid text but then
                                    // hide the status line and the unpaid actions and show
                                    // customer service. Any other status leaves these views
                                    // unchanged.
                                    switch(order.getOrderStatus()){
                                        case 1: // 待付款
                                            tv_orderStatus.setText(
                                                    getResources().getString(R.string.str_orderStatus_unpaid));
                                            layout_unpaid.setVisibility(View.VISIBLE);
                                            layout_contactCustomerService.setVisibility(View.GONE);
                                            break;
                                        case 3:
                                        case 5:
                                            tv_orderStatus.setText(
                                                    getResources().getString(R.string.str_orderStatus_paid));
                                            tv_orderStatus.setVisibility(View.GONE);
                                            layout_unpaid.setVisibility(View.GONE);
                                            layout_contactCustomerService.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    // Saved for the customer service dialog opened from
                                    // layout_contactCustomerService.
                                    str_merchantPhone = order.getMerchantPhone();
                                    String receiveName = order.getReceiveName();
                                    String receivePhone = order.getReceivePhone();
                                    String receiveAddress = order.getReceiveAddress();
                                    tv_merchantName.setText(order.getMerchantName());
                                    // Receiver name, phone and address are each hidden when empty,
                                    // so only the fields the server sends are shown.
                                    if (!TextUtils.isEmpty(receiveName)) {
                                        tv_receiveName.setText(receiveName);
                                    } else {
                                        tv_receiveName.setVisibility(View.GONE);
                                    }
                                    if (!TextUtils.isEmpty(receivePhone)) {
                                        tv_receivePhone.setText(receivePhone);
                                    } else {
                                        tv_receivePhone.setVisibility(View.GONE);
                                    }
                                    if (!TextUtils.isEmpty(receiveAddress)) {
                                        tv_receiveAddress.setText(receiveAddress);
                                    } else {
                                        tv_receiveAddress.setVisibility(View.GONE);
                                    }
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(GoodsOrderDetailActivity.this, productOrderResult.getMsg());
                            break;
                        // An illegal token or an invalid signature shows the server message and
                        // then sends the user to the login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(GoodsOrderDetailActivity.this, productOrderResult.getMsg());
                            Utils.toLoginActivity(GoodsOrderDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 页面返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The returned intent replaces this activity's intent. str_orderId was already read in
        // onCreate, so the reload below still uses the original order id.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_REQUSECODE together with RESULT_RESULTCODE is acted on; any other result,
        // including a cancelled payment, changes nothing.
        switch(requestCode){
            case ConstantUtils.RESULT_REQUSECODE:
            if(resultCode == ConstantUtils.RESULT_RESULTCODE){
                // 在页面内刷新
                isChange = true;
                queryOrderDetail(str_orderId);
            }
            break;
        }

    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; repeats and all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            statusChange();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * 删除订单
     */
    private void deleteOrder(String orderId) {
        // Builds the same signed parameters as queryOrderDetail; only the action URL and the
        // loading text differ.
        ShowLoadDialog.showDialog(this, getResources().getString(
                R.string.str_loadorder_info));
        String token = sp.getString("token", "");
        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("orderId",orderId);
        httpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_DELETEORDER], token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String message) {
                // Uses the same error-message order as queryOrderDetail.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(GoodsOrderDetailActivity.this)) {
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,
                            getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                } else if(message.startsWith("Failed")){
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,
                            getResources().getString(R.string.str_failureToConnectServer));
                }else {
                    ToastUtils.showToast(GoodsOrderDetailActivity.this,message);
                }
            }

            @Override
            public void success(String response) {
                LogShowUtils.I(response);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage message = FastJsonUtils.getSingleBean(
                            response, ResultCommonMessage.class);
                    // On success the screen closes at once with RESULT_RESULTCODE, whether or not
                    // isChange was set, so the caller always receives the change code after a
                    // delete.
                    switch (message.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            setResult(ConstantUtils.RESULT_RESULTCODE);
                            finish();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(GoodsOrderDetailActivity.this,
                                    message.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(GoodsOrderDetailActivity.this,
                                    message.getMsg());
                            Utils.toLoginActivity(GoodsOrderDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });

    }
}

/*
 * Shows one service order, named by the "orderId" intent extra, and lets the user pay it, cancel
 * it or contact the merchant. onCreate binds the views and at once posts a detail query. That
 * query's success callback fills in the merchant header, the service list, the totals and the
 * contact lines, and uses the order status to choose between the unpaid action bar and the
 * customer-service row. The order id and merchant phone are kept in fields so that later clicks
 * can reuse them. Paying opens the payment screen for a result, and a matching result runs the
 * query again; a successful cancel sets a result code and closes this screen.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.adapter.PurchaseServiceAdapter;
import com.altania.caruu.R;
import com.altania.entity.PurchaseServiceInfo;
import com.altania.entity.PurchaseServiceOrderInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.ServiceOrderInfo;
import com.altania.entity.ServiceOrderResult;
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
 * The activity is its own click listener for the back, contact, pay and cancel controls; onClick
 * tells them apart by view id.
 */
public class OrderPayDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView iv_merchantLogo;
    private TextView tv_merchantName;
    private TextView tv_merchantAddress;
    private SubListView listView;
    private TextView tv_totalSum;
    private TextView tv_orderId;
    private TextView tv_orderStatus;
    private TextView tv_receiveName;
    private TextView tv_receivePhone;
    private TextView tv_receiveCarNo;
    private TextView tv_createdDate;
    private LinearLayout layout_unpaid;
    private LinearLayout layout_contactCustomerService;
    private TextView tv_immediatePayment;
    private TextView tv_cancelTheOrder;
    /**
     * Read once in onCreate from the intent extras, then reused by the detail query, the cancel
     * request, the payment bundle and the refresh after payment.
     */
    private String str_orderId;
    /**
     * Set only when a detail response carries an order, so until then it is null when passed to
     * the customer-service dialog.
     */
    private String str_merchantPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpaydetail);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_orderDetails));
        findViewById(R.id.tv_back).setOnClickListener(this);
        iv_merchantLogo = findViewById(R.id.iv_merchantLogo);
        // These MATCH_PARENT/WRAP_CONTENT sizes are overwritten on the next two lines. The logo
        // becomes a square one fifth of the first value from Utils.getScreenSize; for example,
        // 1080 gives 216 by 216.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (Utils.getScreenSize(this))[0] / 5;
        layoutParams.height = (Utils.getScreenSize(this))[0] / 5;
        iv_merchantLogo.setLayoutParams(layoutParams);

        //商家名称
        tv_merchantName = findViewById(R.id.tv_merchantName);
        //商家地址
        tv_merchantAddress = findViewById(R.id.tv_merchantAddress);
        tv_merchantName = findViewById(R.id.tv_merchantName);
        tv_merchantAddress = findViewById(R.id.tv_merchantAddress);
        listView = findViewById(R.id.listView);
        //总计信息
        tv_totalSum = findViewById(R.id.tv_totalSum);
        //订单号
        tv_orderId = findViewById(R.id.tv_orderId);
        //订单状态
        tv_orderStatus = findViewById(R.id.tv_orderStatus);
        //联系人
        tv_receiveName = findViewById(R.id.tv_receiveName);
        //手机号
        tv_receivePhone = findViewById(R.id.tv_receivePhone);
        //车牌号
        tv_receiveCarNo = findViewById(R.id.tv_receiveCarNo);
        //下单时间
        tv_createdDate = findViewById(R.id.tv_createdDate);
        layout_unpaid = findViewById(R.id.layout_unpaid);
        layout_contactCustomerService = findViewById(R.id.layout_contactCustomerService);
        layout_contactCustomerService.setOnClickListener(this);
        tv_immediatePayment = findViewById(R.id.tv_immediatePayment);
        tv_immediatePayment.setOnClickListener(this);
        tv_cancelTheOrder = findViewById(R.id.tv_cancelTheOrder);
        tv_cancelTheOrder.setOnClickListener(this);
        // The starting intent must carry extras holding "orderId"; without any extras getExtras()
        // returns null and this call throws.
        str_orderId = getIntent().getExtras().getString("orderId");
        // The query runs on every onCreate, so a recreated activity loads the order from the
        // server again.
        queryOrderDetail(str_orderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_contactCustomerService:
                Utils.showCustomerServiceDialog(this,str_merchantPhone);
                break;
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.tv_cancelTheOrder:
                deleteOrder(str_orderId);
                break;
            // Both this payment bundle and the detail query use the key "orderId", the same key
            // read from the incoming extras.
            case R.id.tv_immediatePayment:
                Bundle bundle = new Bundle();
                bundle.putString("orderId", str_orderId);
                // Started for a result so that onActivityResult can reload the order once payment
                // reports back.
                Utils.gotoActivityForResult(this, OrderPaymentActivity.class, bundle);
                break;
        }
    }


    /**
     * Shows a loading dialog, posts the signed parameters to the detail endpoint with the stored
     * token, and handles the reply in the listener; both callbacks close the dialog before doing
     * anything else.
     */
    private void queryOrderDetail(String orderId) {
        //显示加载动画
        ShowLoadDialog.showDialog(this, this.getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        // deleteOrder builds the same four parameters: a time stamp, a device mark, the app
        // certificate fingerprint as sign, and the order id.
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("orderId", orderId);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYORDERDETAIL], token);

        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String result) {
                //停止加载动画
                ShowLoadDialog.stopDialog();
                // The error cases are checked in order: no network first, then an empty result,
                // then a result starting with "Failed"; any other text is shown to the user as it
                // is.
                if (!NetWorkUtil.isNetworkConnect(OrderPayDetailActivity.this)) {
                    ToastUtils.showToast(OrderPayDetailActivity.this, OrderPayDetailActivity.this.getResources().getString(R.string.str_networkNotConnected));//网络未连接
                } else if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast(OrderPayDetailActivity.this, OrderPayDetailActivity.this.getResources().getString(R.string.str_failureToConnectServer));//无法连接服务器
                } else {
                    // Texts beginning with "Failed" are replaced by the generic "cannot reach
                    // server" message rather than shown raw.
                    if (result.startsWith("Failed")) {
                        ToastUtils.showToast(OrderPayDetailActivity.this, OrderPayDetailActivity.this.getResources().getString(R.string.str_failureToConnectServer));//无法连接服务器
                    } else {
                        ToastUtils.showToast(OrderPayDetailActivity.this, result);
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(OrderPayDetailActivity.this.getLocalClassName() + "____" + result);
                //停止加载动画
                ShowLoadDialog.stopDialog();

                // Any exception from parsing or filling the views, including a null parse result,
                // ends in the generic request-failure toast.
                try {
                    ServiceOrderResult serviceOrderResult = FastJsonUtils.getSingleBean(result, ServiceOrderResult.class);
                    // Codes other than the four handled below fall through with no message, and
                    // the dialog is already closed.
                    switch (serviceOrderResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            PurchaseServiceOrderInfo orderInfo = serviceOrderResult.getData();
                            if (orderInfo != null) {
                                List<PurchaseServiceInfo> serviceList = orderInfo.getServiceList();
                                // A null or empty list leaves the adapter as it was, so on a
                                // refresh any list set earlier stays in place.
                                if (serviceList != null && serviceList.size() > 0) {
                                    PurchaseServiceAdapter adapter = new PurchaseServiceAdapter(OrderPayDetailActivity.this, serviceList);
                                    listView.setAdapter(adapter);
                                }
                                ServiceOrderInfo order = orderInfo.getOrder();
                                if (order != null) {
                                    // The logo URL is the base URL, then the path constant, then
                                    // the logo path from the order.
                                    Utils.showImageLoader(loader, iv_merchantLogo, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + order.getMerchantLogo());
                                    tv_merchantName.setText(Utils.checkInfosIsEmpty(order.getMerchantName()));
                                    tv_merchantAddress.setText(Utils.checkInfosIsEmpty(order.getMerchantAddress()));
                                    // Each format resource gets one value: the amount, the order
                                    // id or the creation date.
                                    tv_totalSum.setText(String.format(getResources().getString(R.string.str_productPrice), order.getOrderAmount()));
                                    tv_orderId.setText(String.format(getResources().getString(R.string.str_orderNumber), order.getOrderId()));
                                    tv_createdDate.setText(String.format(getResources().getString(R.string.str_orderTime), order.getCreatedDate()));
                                    // Status 1 shows the unpaid pay/cancel bar and hides the
                                    // contact row. Statuses 3 and 5 both show "paid" and swap the
                                    // two. Any other status leaves the status text and both
                                    // layouts as they were; for example, status 2 changes neither.
                                    switch (order.getOrderStatus()) {
                                        case 1:
                                            tv_orderStatus.setText(getResources().getString(R.string.str_orderStatus_unpaid));
                                            layout_unpaid.setVisibility(View.VISIBLE);
                                            layout_contactCustomerService.setVisibility(View.GONE);
                                            break;
                                        case 5:
                                        case 3:
                                            tv_orderStatus.setText(getResources().getString(R.string.str_orderStatus_paid));
                                            layout_unpaid.setVisibility(View.GONE);
                                            layout_contactCustomerService.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    str_merchantPhone = order.getMerchantPhone();
                                    String receiveName = order.getReceiveName();
                                    String receivePhone = order.getReceivePhone();
                                    String receiveCarNo = order.getReceiveCarNo();
                                    // Each contact line is the label resource followed by the
                                    // value; a null or empty value hides that view.
                                    if (!TextUtils.isEmpty(receiveName))
                                        tv_receiveName.setText(getResources().getString(R.string.str_carOwner) + receiveName);
                                    else
                                        tv_receiveName.setVisibility(View.GONE);
                                    if (!TextUtils.isEmpty(receivePhone))
                                        tv_receivePhone.setText(getResources().getString(R.string.str_receivePhone) + receivePhone);
                                    else
                                        tv_receivePhone.setVisibility(View.GONE);
                                    if (!TextUtils.isEmpty(receiveCarNo))
                                        tv_receiveCarNo.setText(getResources().getString(R.string.str_receiveCarNo) + receiveCarNo);
                                    else
                                        tv_receiveCarNo.setVisibility(View.GONE);
                                }
                            }
                            break;
                        // A normal error shows the server's message and leaves the screen open.
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(OrderPayDetailActivity.this, serviceOrderResult.getMsg());
                            break;
                        // A rejected token or signature shows the message, then sends the user to
                        // login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(OrderPayDetailActivity.this, serviceOrderResult.getMsg());
                            Utils.toLoginActivity(OrderPayDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(OrderPayDetailActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // The order is reloaded only when both the request code and the result code match the
        // ConstantUtils values; other results are ignored.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            queryOrderDetail(str_orderId);
        }

    }

    /**
     * Sends the same request shape as queryOrderDetail, but to the delete endpoint and with its
     * own loading text, and reads the reply as a ResultCommonMessage.
     */
    private void deleteOrder(String orderId) {
        //显示加载动画
        ShowLoadDialog.showDialog(this, this.getResources().getString(R.string.str_loadorder_info));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("orderId", orderId);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_DELETEORDER], token);

        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String result) {
                //停止加载动画
                ShowLoadDialog.stopDialog();
                // The error handling follows the same order as in queryOrderDetail: network,
                // empty, "Failed" prefix, then the raw text.
                if (!NetWorkUtil.isNetworkConnect(OrderPayDetailActivity.this)) {
                    ToastUtils.showToast(OrderPayDetailActivity.this, OrderPayDetailActivity.this.getResources().getString(R.string.str_networkNotConnected));//网络未连接
                } else if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast(OrderPayDetailActivity.this, OrderPayDetailActivity.this.getResources().getString(R.string.str_failureToConnectServer));//无法连接服务器
                } else {
                    if (result.startsWith("Failed")) {
                        ToastUtils.showToast(OrderPayDetailActivity.this, OrderPayDetailActivity.this.getResources().getString(R.string.str_failureToConnectServer));//无法连接服务器
                    } else {

                        ToastUtils.showToast(OrderPayDetailActivity.this, result);
                    }
                }
            }

            @Override
            public void success(String result) {
                // Logs the raw reply without the class-name prefix used by the detail query.
                LogShowUtils.I(result);
                //停止加载动画
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                    switch (commonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            // The result code is set before finish so that a caller that started
                            // this screen for a result gets RESULT_RESULTCODE and can react.
                            OrderPayDetailActivity.this.setResult(ConstantUtils.RESULT_RESULTCODE);
                            OrderPayDetailActivity.this.finish();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(OrderPayDetailActivity.this, commonMessage.getMsg());
                            break;
                        // As in the detail query, a token or sign rejection shows the message and
                        // redirects to login instead of closing.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(OrderPayDetailActivity.this, commonMessage.getMsg());
                            Utils.toLoginActivity(OrderPayDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed leaves the screen open and shows the generic
                    // failure text.
                    ToastUtils.showToast(OrderPayDetailActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }
}

/*
 * Lists the user's vehicles and lets them add, edit, use or delete one. loadVehicleList fetches
 * the list and shows one of three views: the list, an empty view or an error view. It runs on
 * create, on pull-to-refresh, on a reload tap, after a successful use or delete, and when an add
 * or edit screen returns the success result. MyCarAdapter passes row actions through
 * SetCarOperationListener to the edit screen, to useVehicle or to showDeleteDialog. Each data
 * change also calls postRefreshEvent so EventBus subscribers hear about it. Pull-to-refresh is
 * enabled only while the list sits exactly at its top.
 */
package com.altania.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.adapter.MyCarAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.UserVehicleModelResult;
import com.altania.entity.VehicleModelInfo;
import com.altania.entity.VehicleModelList;
import com.altania.inteface.SetCarOperationListener;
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

import org.greenrobot.eventbus.EventBus;

/**
 * 我的车辆模型
 */
public class MyCarActivity extends BaseStatusBarActivity implements View.OnClickListener {
    //全局顶部layout
    private View topView;
    private TextView titleView;

    /**
     * Its rows are replaced by setCars only on a successful, non-empty load. The empty and error
     * paths change only visibility, so old rows stay in the hidden list.
     */
    private MyCarAdapter adapter;
    /**
     * Whether this is refreshing decides which loading indicator loadVehicleList shows and which
     * one stopRefreshing clears.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    /**
     * showNoData and showErrorView each make one of the list, noDataLayout and errorLayout visible
     * and hide the other two.
     */
    private LinearLayout noDataLayout;
    private LinearLayout errorLayout;
    private TextView reloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycar);
        //顶部提示与导航栏
        topView = findViewById(R.id.view_top);
        topView.setLayoutParams(Utils.setStateBarLayoutParams(this));
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.str_myCar));
        findViewById(R.id.tv_back).setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.color_main), getResources().getColor(R.color.color_FF4763));
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.tv_addCar).setOnClickListener(this);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_noData);
        errorLayout = (LinearLayout) findViewById(R.id.layout_dataError);
        reloadButton = (TextView) findViewById(R.id.tv_reload_handle);
        reloadButton.setOnClickListener(this);
        adapter = new MyCarAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOperationListener(new SetCarOperationListener() {
            @Override
            public void editVehicle(VehicleModelInfo info) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                // Opened with request code 1000, so a save (result 1001) reloads the list in
                // onActivityResult.
                Utils.gotoActivityForResult(MyCarActivity.this, ModifiyVehicleInfoActivity.class, bundle);
            }

            @Override
            public void useVehicle(String infoUuid) {
                // The MyCarActivity.this qualifier is needed because the anonymous listener has
                // its own useVehicle method; an unqualified call would call itself.
                MyCarActivity.this.useVehicle(infoUuid);
            }

            @Override
            public void showDeleteDialog(String infoUuid) {
                MyCarActivity.this.showDeleteDialog(infoUuid);
            }
        });
        // The first load runs before pull-to-refresh is wired, and swipeRefresh is not refreshing
        // yet, so the loading dialog is shown.
        loadVehicleList();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVehicleList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // enable starts as false, so with no child rows pull-to-refresh stays disabled.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    //判断第一个itme是否可见
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    //判断第一个item是否已经到达顶部
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add or edit changes the vehicle data. Other listeners are notified before
        // the list is fetched again.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            postRefreshEvent();
            loadVehicleList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.tv_reload_handle:
                loadVehicleList();
                break;
            case R.id.tv_addCar://添加车辆
                // Opened with request code 1000, so a saved car (result 1001) reloads the list in
                // onActivityResult.
                Utils.gotoActivityForResult(MyCarActivity.this, FillInVehicleInfoActivity.class);
                break;
        }
    }

    /**
     * 加载车辆列表
     */
    private void loadVehicleList() {
        // During a pull-to-refresh the swipe spinner already shows, so the dialog is shown only
        // for other loads. stopRefreshing makes the matching choice when the reply arrives.
        if (!swipeRefresh.isRefreshing()) {
            ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        }
        String token = preferences.getString("token", "");
        //请求网络
        OKHttpUitls helper = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        helper.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEVEHICLELIST], token);
        helper.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String data) {
                // The indicator is cleared before the messages, so both callbacks end the loading
                // state whatever the outcome.
                stopRefreshing();
                if (!NetWorkUtil.isNetworkConnect(MyCarActivity.this)) {
                    ToastUtils.showToast(MyCarActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(data) || data.startsWith("Failed")) {
                    ToastUtils.showToast(MyCarActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(MyCarActivity.this, data);
                }
                // After the toast, the error view with its reload button replaces whatever was
                // showing.
                showErrorView();
            }

            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "____" + data);
                stopRefreshing();
                try {
                    UserVehicleModelResult commonMessage = FastJsonUtils.getSingleBean(data, UserVehicleModelResult.class);
                    int code = commonMessage.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS://数据请求成功
                            // A success with null data, a null list or an empty list goes to
                            // showNoData instead of the list.
                            VehicleModelList vehicles = commonMessage.getData();
                            if (vehicles != null) {
                                List<VehicleModelInfo> list = vehicles.getVehicleModelList();
                                if (list != null && list.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.GONE);
                                    // The adapter gets the new list first and is then told to
                                    // redraw, which shows the updated rows.
                                    adapter.setCars(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showNoData();
                                }
                            } else {
                                showNoData();
                            }
                            break;
                        // Only a toast here, so the three views keep whatever visibility they had
                        // before this load.
                        case ConstantUtils.RESULT_ERROR://数据请求失败
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            Utils.toLoginActivity(MyCarActivity.this);
                            break;
                        // Unknown codes and parse exceptions (in the catch below) both end on the
                        // error view, so the user can reload.
                        default:
                            showErrorView();
                            break;
                    }
                } catch (Exception e) {
                    showErrorView();
                }
            }
        });
    }

    /**
     * 停止加载刷新
     */
    private void stopRefreshing() {
        // Only one indicator is cleared, chosen by the current refreshing state. A reload-button
        // load is not refreshing, so its dialog is stopped; a pull-to-refresh only has its spinner
        // turned off.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        } else {
            ShowLoadDialog.stopDialog();
        }
    }

    /**
     * 显示服务器异常界面
     */
    private void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 显示列表无数据界面
     */
    private void showNoData() {
        LogShowUtils.I("通知无车");
        // The change event is posted each time a load comes back empty, including on repeated
        // reloads.
        postRefreshEvent();
        errorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 用车
     */
    private void useVehicle(String uuid) {
        // Sends the chosen vehicle's uuid. On success it posts the change event and reloads the
        // list so the rows reflect the server's new state.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        String token = preferences.getString("token", "");
        //请求网络
        OKHttpUitls helper = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        //uuid 我的车辆信息主键
        params.put("uuid", uuid);
        helper.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_USEVEHICLE], token);
        helper.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String data) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(MyCarActivity.this)) {
                    ToastUtils.showToast(MyCarActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(data) || data.startsWith("Failed")) {
                    ToastUtils.showToast(MyCarActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(MyCarActivity.this, data);
                }
            }

            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "____" + data);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    int code = commonMessage.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS://数据请求成功
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            postRefreshEvent();
                            loadVehicleList();
                            break;
                        case ConstantUtils.RESULT_ERROR://数据请求失败
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            Utils.toLoginActivity(MyCarActivity.this);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 显示删除车辆对话框
     *
     * @param infoUuid 车辆信息的唯一标识
     */
    public void showDeleteDialog(final String infoUuid) {
        // Confirm closes the dialog and then deletes the vehicle with the captured uuid. The
        // negative button has a null listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCarActivity.this);
        builder.setTitle(getResources().getString(R.string.str_removeTip))
                .setMessage(getResources().getString(R.string.str_removeVehicleModel_title))
                .setPositiveButton(getResources().getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteVehicle(infoUuid);
                    }
                }).setNegativeButton(getResources().getString(R.string.sys_cancel), null);
        builder.create().show();
    }

    /**
     * 删除车辆
     */
    private void deleteVehicle(String uuid) {
        // Same flow as useVehicle but against the delete endpoint. A success notifies subscribers
        // and reloads, which can lead to the empty view if this was the last car.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        String token = preferences.getString("token", "");
        //请求网络
        OKHttpUitls helper = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        //uuid 我的车辆信息主键
        params.put("uuid", uuid);
        helper.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_DELETEVEHICLE], token);
        helper.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String data) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(MyCarActivity.this)) {
                    ToastUtils.showToast(MyCarActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(data) || data.startsWith("Failed")) {
                    ToastUtils.showToast(MyCarActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(MyCarActivity.this, data);
                }
            }

            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "____" + data);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    int code = commonMessage.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS://数据请求成功
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            postRefreshEvent();
                            loadVehicleList();
                            break;
                        case ConstantUtils.RESULT_ERROR://数据请求失败
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(MyCarActivity.this, commonMessage.getMsg());
                            Utils.toLoginActivity(MyCarActivity.this);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 通知车辆信息已变更
     */
    private void postRefreshEvent() {
        // Posted with plain post on the default EventBus, so only subscribers registered at that
        // moment receive it, each getting an EventBusInfo built with 35.
        EventBusInfo info = new EventBusInfo(35);
        EventBus.getDefault().post(info);
    }
}

/*
 * Loads the list of circle groups from the server into a pull-to-refresh ListView and switches
 * between the list, a no-data panel and an error panel. queryCircleList is the single loader: it
 * runs on create, on pull-down, on the reload link and when an EventBus event of type 28 arrives,
 * and each successful load builds a new adapter from the reply. Tapping a group opens
 * SecondLevelCircleActivity with that group in the bundle under "info", but only when the group
 * has sub-circles. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.altania.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.adapter.AllCirclesAdapter;
import com.altania.caruu.R;
import com.altania.entity.AllCircleInfo;
import com.altania.entity.AllCircleInfoList;
import com.altania.entity.EventBusInfo;
import com.altania.entity.UCircleInfo;
import com.altania.entity.UCircleListResult;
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
import org.greenrobot.eventbus.Subscribe;

/**
 * Class: 所有圈子页面
 */
public class AllCirclesActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_title;

    SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView listView;
    /**
     * The callbacks switch between listView and these two panels by setting their visibility
     * together.
     */
    private LinearLayout layout_noData, layout_dataError;

    private TextView tv_reload_handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcircles);
        // Registered before the first request, so a type-28 event that arrives during loading also
        // triggers a reload; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_allCircles));
        findViewById(R.id.tv_back).setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);

        //listView
        listView = (ListView) findViewById(R.id.listView);
        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);

        //重新加载数据
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        //圈子列表接口请求
        queryCircleList();

        // A newly inflated SwipeRefreshLayout is not refreshing, so the pull-down listener is
        // attached here; pulling down reruns queryCircleList, and its callbacks stop the spinner.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            //下拉刷新
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //圈子列表接口请求
                    queryCircleList();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_reload_handle: //重新加载
                queryCircleList();
                break;
        }
    }

    /**
     * 圈子列表接口请求
     */
    private void queryCircleList() {
        // Each call shows the loading dialog and posts posttime, mark and sign with the token
        // saved under "token" in sp, or an empty string if none is saved; a successful reply
        // replaces the list's contents rather than adding to them.
        ShowLoadDialog.showDialog(AllCirclesActivity.this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> param = new HashMap<>();
        param.put("posttime", Utils.dateToStamp());
        param.put("mark", Utils.getUniquePsuedoID());
        param.put("sign", Utils.getCertificateSHA1Fingerprint(AllCirclesActivity.this));
        String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_SELECTFORUMFC];
        okHttpUitls.postWithToken(param, url, token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                ShowLoadDialog.stopDialog();
                // Both callbacks stop the spinner, so a pull-down ends whichever way the request
                // goes.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The toast is chosen as in the other screens (no network, empty or "Failed"
                // message, otherwise the raw text), and the error panel with its reload link is
                // then always shown.
                if (!NetWorkUtil.isNetworkConnect(AllCirclesActivity.this)) {
                    ToastUtils.showToast(AllCirclesActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(AllCirclesActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(AllCirclesActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(AllCirclesActivity.this, errorMsg);
                }
                //加载失败
                listView.setVisibility(View.GONE);
                layout_dataError.setVisibility(View.VISIBLE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String response) {
                LogShowUtils.I(getLocalClassName() + "____" + response);
                ShowLoadDialog.stopDialog();
                // The error panel is hidden as soon as any reply arrives; the catch block shows it
                // again if parsing or handling throws.
                layout_dataError.setVisibility(View.GONE);
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                try {
                    UCircleListResult bean = FastJsonUtils.getSingleBean(response, UCircleListResult.class);
                    // Only RESULT_SUCCESS changes the list; RESULT_ERROR just shows a toast, and
                    // token or sign failures show a toast and go to login, so the list stays as it
                    // was.
                    switch (bean.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS: //成功
                            AllCircleInfoList allCircleInfoList = bean.getData();
                            // Null data and an empty fList both lead to onNoData; for example, a
                            // success reply whose fList has 0 entries shows the no-data panel.
                            if (allCircleInfoList != null) {
                                List<AllCircleInfo> allCircleInfos = allCircleInfoList.getfList();
                                if (allCircleInfos != null && allCircleInfos.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    // A new adapter is set on every successful load, so the list
                                    // shows only the latest reply.
                                    AllCirclesAdapter adapter = new AllCirclesAdapter(AllCirclesActivity.this, allCircleInfos);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    // The click listener is attached again on each load; it reads
                                    // the tapped item from the adapter through parent, so it holds
                                    // no reference to the old list.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            AllCircleInfo allCircleInfo = (AllCircleInfo) parent.getItemAtPosition(position);
                                            if (allCircleInfo != null) {
                                                List<UCircleInfo> uCircleInfos = allCircleInfo.getForumL();
                                                // Groups whose forumL is null or empty ignore the
                                                // tap.
                                                if (uCircleInfos != null && uCircleInfos.size() > 0) {
                                                    Bundle bundle = new Bundle();
                                                    // The whole group is passed on, and putSerializable
                                                    // requires AllCircleInfo to be Serializable.
                                                    bundle.putSerializable("info", allCircleInfo);
                                                    Utils.gotoActivityWithBundle(AllCirclesActivity.this, SecondLevelCircleActivity.class, bundle);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    onNoData();
                                }
                            } else {
                                onNoData();
                            }
                            break;

                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(AllCirclesActivity.this, bean.getMsg());
                            break;

                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(AllCirclesActivity.this, bean.getMsg());
                            Utils.toLoginActivity(AllCirclesActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    //加载失败
                    listView.setVisibility(View.GONE);
                    layout_dataError.setVisibility(View.VISIBLE);
                    layout_noData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the list and shows the no-data panel; it leaves the error panel alone, which the
     * success callback has already hidden.
     */
    private void onNoData() {
        listView.setVisibility(View.GONE);
        layout_noData.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        // Only events of type 28 reload the list; every other EventBusInfo type is ignored here.
        if (info.getType() == 28) {
            //圈子列表接口请求
            queryCircleList();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown so no later event is delivered to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows a paged list of stores of the category passed in the launching Intent, fetched from the
 * server by the latitude and longitude last stored in sp. onCreate starts a location request and
 * loads page one at once. loadInfo reads coordinates from sp; when they are missing it shows the
 * location error view and clears isHasLocation, so the fix handled by logMsg saves the coordinates
 * and reloads through setRefresh. Pull to refresh restarts location and reloads page one, and
 * stopping a scroll at the bottom fetches the next page. The paging fields pageNum,
 * pageCount_position and judgeCanLoadMore are shared by these paths and by the response handlers.
 */
package com.altania.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.altania.adapter.MerchantInfoAdapter;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.entity.MerchantInfo;
import com.altania.entity.MerchantList;
import com.altania.entity.MerchantResult;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.service.LocationService;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ImbeddedListView;
import com.altania.view.PageListScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 门店列表
 */
public class ServiceStoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_reload_handle, tv_location_handle;//标题、重新加载、定位
    private LinearLayout layout_locationError, layout_noData, layout_dataError;//定位失败、没有数据、数据错误布局
    private RadioGroup rg_store;
    private RadioButton rb_distanceNearest, rb_topSales;
    private ImbeddedListView listview;
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新加载布局
    private PageListScrollView scrollView;
    private MerchantInfoAdapter adapter;
    private LocationService locationService;

    /**
     * Gates the bottom-of-scroll load: set false when the last page has arrived or no coordinates
     * are stored, and set back to true by pull to refresh or by a page that leaves more to fetch.
     */
    private boolean judgeCanLoadMore = true;//是否可以加载更多
    //商家列表
    private int pageNum = 1;//当前的页码
    /**
     * Total page count from the last successful response; 0 until then, and sent to the server
     * only once it exceeds 1.
     */
    private int pageCount_position = 0;//页码总数
    private String str_type;//商家类型
    /**
     * Refilled from the stored lat and lng keys on each loadInfo call and from each fix in logMsg.
     */
    private String str_lat = "", str_lng = "";//纬度,经度

    /**
     * Starts true and is cleared only when loadInfo finds no stored coordinates, so that the next
     * fix in logMsg reloads the first page once and sets it back.
     */
    private boolean isHasLocation = true;//是否已定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_store);

        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(this);//返回
        // Both title and type come from the launching Intent's extras; getExtras returns null when
        // the Intent carries none, so callers must supply them.
        Bundle bundle = getIntent().getExtras();
        String str_title = bundle.getString("title");
        tv_title.setText(str_title);
        str_type = bundle.getString("type");//门店分类
        rg_store = (RadioGroup) findViewById(R.id.rg_store);
        rb_distanceNearest = (RadioButton) findViewById(R.id.rb_distanceNearest);
        rb_topSales = (RadioButton) findViewById(R.id.rb_topSales);
        rb_distanceNearest.setChecked(true);//默认为距离
        rb_distanceNearest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Checking a button only toggles which of the two labels is drawn bold.
        rg_store.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_distanceNearest://离我最近

                        rb_distanceNearest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        rb_topSales.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    case R.id.rb_topSales://销量最高

                        rb_distanceNearest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        rb_topSales.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                }
            }
        });
        layout_locationError = (LinearLayout) findViewById(R.id.layout_locationError);
        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);
        tv_location_handle = (TextView) findViewById(R.id.tv_location_handle);
        tv_location_handle.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        listview = (ImbeddedListView) findViewById(R.id.listview);
        listview.setFocusable(false);
        adapter = new MerchantInfoAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is a MerchantList, passed whole as a Serializable under the
                // key info to the detail screen.
                MerchantList info = (MerchantList) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                Utils.gotoActivityWithBundle(ServiceStoreActivity.this, StoreDetailsActivity.class, bundle);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to page one with no known page count, so the request omits
                // pageCount and the success handler clears the adapter before adding rows.
                judgeCanLoadMore = true;
                pageNum = 1;
                pageCount_position = 0;
                listview.refreshLoad();
                //定位
                startLocation();
                // startLocation re-registers the listener and asks for a new fix, but this load
                // still uses the coordinates already stored; a fix triggers another load only when
                // isHasLocation was cleared.
                loadInfo(str_type, pageNum, pageCount_position);
            }
        });
        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                // Loads more only when the scroll stops at the bottom and not also at the top.
                if (!scrollView.isAtTop() && scrollView.isAtBottom()) {
                    // isLoading guards against a second request while a page is in flight, and
                    // judgeCanLoadMore against asking past the last page; pageNum advances before
                    // the request, for example from 1 to 2, and the response handlers compare this
                    // new value.
                    if (!listview.isLoading() && judgeCanLoadMore) {
                        listview.startLoading();
                        pageNum++;
                        loadInfo(str_type, pageNum, pageCount_position);
                    }
                }
            }

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {

            }

            @Override
            public void onScrolling() {

            }
        });
        //开始定位
        startLocation();
        // The first load runs before any fix from startLocation arrives, so on a device with no
        // stored coordinates it shows the location error view and waits for logMsg.
        loadInfo(str_type, pageNum, pageCount_position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回：
                finish();
                break;
            case R.id.tv_reload_handle://重新加载
                setRefresh();
                break;
            case R.id.tv_location_handle://定位处理
                // Opening the settings screen may throw; the exception is dropped and the screen
                // stays as it was.
                try {
                    Utils.goToSetting(this);
                } catch (Exception ignored) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts from page one without a known page count; used by the reload button and by logMsg
     * after a first fix. Unlike pull to refresh it does not restart location or reset
     * judgeCanLoadMore, which a non-empty page sets again from the response.
     */
    private void setRefresh() {

        pageNum = 1;
        pageCount_position = 0;
        loadInfo(str_type, pageNum, pageCount_position);
    }

    /**
     * The pageNum parameter shadows the field of the same name, so the callbacks below test the
     * page that was requested, not whatever the field holds when the response arrives. Without
     * stored coordinates nothing is sent at all.
     */
    private void loadInfo(final String type, final int pageNum, final int pageCount) {

        str_lat = sp.getString("lat", "");
        str_lng = sp.getString("lng", "");
        if (!TextUtils.isEmpty(str_lat) && !TextUtils.isEmpty(str_lng)) {
            LogShowUtils.I("门店列表" + type);
            // The blocking dialog is shown only for page one, and both callbacks stop it only for
            // page one, so the show and stop calls stay paired.
            if (pageNum == 1) {
                ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
            }
            String str_token = sp.getString("token", "");
            OKHttpUitls okHttpUitls = new OKHttpUitls();
            Map<String, String> map = new HashMap<String, String>();
            // Each request carries a timestamp, a device mark and a signature from the app
            // certificate alongside the query fields; the token goes separately through
            // postWithToken.
            map.put("posttime", Utils.dateToStamp());
            map.put("mark", Utils.getUniquePsuedoID());
            map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
            map.put("type", type);//门店分类
            map.put("pageNum", String.valueOf(pageNum));
            // pageCount is omitted on the first request of a list, when pageCount_position is 0,
            // and also when the server reported a single page.
            if (pageCount > 1)
                map.put("pageCount", String.valueOf(pageCount));
            if (!TextUtils.isEmpty(str_lat) && !TextUtils.isEmpty(str_lng)) {
                map.put("lat", str_lat);
                map.put("lng", str_lng);
            } else {
                str_lat = sp.getString("lat", "");
                str_lng = sp.getString("lng", "");
                if (!TextUtils.isEmpty(str_lat) && !TextUtils.isEmpty(str_lng)) {
                    map.put("lat", str_lat);
                    map.put("lng", str_lng);
                }
            }
            okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SELECTMERCHANTBT], str_token);
            okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                @Override
                public void error(String errorInfo) {
                    if (pageNum == 1) {
                        ShowLoadDialog.stopDialog();
                    }
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (!NetWorkUtil.isNetworkConnect(ServiceStoreActivity.this)) {
                        ToastUtils.showToast(ServiceStoreActivity.this, getResources().getString(R.string.str_networkNotConnected));
                    } else {
                        // An empty message or one starting with Failed gets the generic server
                        // failure text; any other message is shown as received.
                        if (TextUtils.isEmpty(errorInfo)) {

                            ToastUtils.showToast(ServiceStoreActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else if (errorInfo.startsWith("Failed")) {
                            ToastUtils.showToast(ServiceStoreActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(ServiceStoreActivity.this, errorInfo);
                        }
                    }
                    // A failed page of any number replaces the list with the data error view,
                    // whose reload button calls setRefresh to start again from page one.
                    layout_locationError.setVisibility(View.GONE);
                    layout_dataError.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.GONE);
                }

                @Override
                public void success(String result) {
                    LogShowUtils.I(getLocalClassName() + "_____" + result);
                    if (pageNum == 1) {
                        ShowLoadDialog.stopDialog();
                    }
                    layout_locationError.setVisibility(View.GONE);
                    layout_dataError.setVisibility(View.GONE);
                    // Any response that arrives while the refresh spinner is showing clears the
                    // existing rows before the new ones are added.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        adapter.clearList();
                    }
                    // Page one always replaces the rows, so a reload or a location-triggered
                    // reload never appends to an old list.
                    if (pageNum == 1) {
                        adapter.clearList();//清空原来的数据
                    }
                    try {
                        // A response that fails to parse ends in the empty catch below with no
                        // message, leaving the views as the steps above set them.
                        MerchantResult merchantResult = FastJsonUtils.getSingleBean(result, MerchantResult.class);
                        switch (merchantResult.getCode()) {
                            case ConstantUtils.RESULT_SUCCESS:
                                MerchantInfo merchantInfo = merchantResult.getData();
                                if (null != merchantInfo) {
                                    // The page count is taken from every successful response, so
                                    // the next scroll load and its pageCount field use the
                                    // server's latest total.
                                    pageCount_position = merchantInfo.getPageCount();
                                    List<MerchantList> merchantLists = merchantInfo.getMerchantList();
                                    if (null != merchantLists && merchantLists.size() > 0) {
                                        listview.setVisibility(View.VISIBLE);
                                        layout_noData.setVisibility(View.GONE);
                                        adapter.addList(merchantLists);
                                        adapter.notifyDataSetChanged();
                                        //是否可以加载更多
                                        if (pageNum >= pageCount_position) {
                                            if (pageNum == 1) {
                                                judgeCanLoadMore = false;
                                                listview.loadComplete();
                                            } else {
                                                judgeCanLoadMore = false;
                                                listview.hasLoaded();
                                            }
                                        } else {
                                            judgeCanLoadMore = true;
                                            listview.stopLoading();
                                        }
                                    } else {
                                        // An empty or missing store list shows the no data view in
                                        // place of the list.
                                        listview.setVisibility(View.GONE);
                                        layout_noData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    listview.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                }
                                break;
                            case ConstantUtils.RESULT_ERROR:
                                ToastUtils.showToast(ServiceStoreActivity.this, merchantResult.getMsg());
                                listview.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                                break;
                            // Both a rejected token and an invalid signature send the user to log
                            // in after showing the server's message.
                            case ConstantUtils.RESULT_TOKENILLEGAL:
                            case ConstantUtils.RESULT_INVALIDSIGN:
                                ToastUtils.showToast(ServiceStoreActivity.this, merchantResult.getMsg());
                                Utils.toLoginActivity(ServiceStoreActivity.this);
                                break;
                            // Other codes change nothing beyond the views already reset above.
                            default:
                                break;
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        } else {
            // Without stored coordinates the list cannot be requested: loading more is disabled
            // and the location error view shows until a fix arrives or the user opens settings.
            judgeCanLoadMore = false;
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            layout_locationError.setVisibility(View.VISIBLE);
            isHasLocation = false;
        }
    }

    /**
     * 定位监听
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override

        public void onReceiveLocation(BDLocation location) {

            // A null location or a server error is ignored; GPS, network and offline fixes go to
            // logMsg, while network and criteria exceptions show the location error toast and
            // leave the listener registered for a later result.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {

                if (location.getLocType() == BDLocation.TypeGpsLocation) {

                    // GPS定位结果
                    logMsg(location);

                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

                    // 网络定位结果
                    logMsg(location);

                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {

                    // 离线定位结果
                    logMsg(location);
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    ToastUtils.showToast(ServiceStoreActivity.this, getResources().getString(R.string.str_location_error));
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    ToastUtils.showToast(ServiceStoreActivity.this, getResources().getString(R.string.str_location_error));
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    ToastUtils.showToast(ServiceStoreActivity.this, getResources().getString(R.string.str_location_error));
                }


            }
        }
    };

    /**
     * 保存定位结果，定位前未能加载时重新加载列表
     *
     * @param location
     */
    public void logMsg(BDLocation location) {
        LogShowUtils.I("门店列表定位结果：" + location.getCity() + location.getLatitude() + "___" + location.getLongitude());
        String str_city = Utils.checkInfosIsEmpty(location.getCity());
        str_lat = String.valueOf(location.getLatitude());
        str_lng = String.valueOf(location.getLongitude());
        // commit writes synchronously, so the loadInfo call reached through setRefresh below reads
        // the new lat and lng from sp.
        sp.edit().putString("lat", str_lat).putString("lng", str_lng).putString("locationCity", str_city).commit();
        // One fix per start: the service is stopped and this listener removed, so a later refresh
        // must call startLocation again.
        locationService.stop();
        locationService.unregisterListener(mListener);
        // Only a screen that already failed for lack of coordinates reloads here; otherwise the
        // fix is just saved for the next request.
        if (!isHasLocation) {
            isHasLocation = true;
            setRefresh();
        }
    }

    /**
     * 定位
     */
    private void startLocation() {
        // -----------location config ------------
        locationService = ((MyApplication) getApplication()).locationService;
        //获取locationservice实例
        // Dropped first, so repeated refreshes leave one registration that onDestroy can remove.
        locationService.unregisterListener(mListener);
        locationService.registerListener(mListener);
        //注册监听
        int type = getIntent().getIntExtra("from", 0);
        // The from extra picks the client option: 0 or absent uses the default option, 1 uses
        // getOption, and any other value keeps whatever option the shared service already has.
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }

    @Override
    protected void onDestroy() {
        // A screen left before its fix arrives stops the app-wide location and drops its listener,
        // as logMsg does on a fix.
        locationService.stop();
        locationService.unregisterListener(mListener);
        super.onDestroy();
    }
}

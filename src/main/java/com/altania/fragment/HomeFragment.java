/*
 * Builds the home screen: it inflates the layout, wires each tap target to another screen, draws
 * cached home data, starts a location request and then asks the server for fresh data. The
 * location listener writes the city and coordinates to shared preferences and detaches itself
 * after the first usable fix. Server replies pass through loadInfo, which decides whether to cache
 * the JSON and whether to hand it to setInfo. setInfo fills the news ticker, the category grid,
 * two banners and four images. The ticker runs as textHandler and textrunnable re-posting each
 * other, and pull-to-refresh repeats both the location and network steps.
 */
package com.altania.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.lany.banner.BannerView;
import com.umeng.analytics.MobclickAgent;
import com.altania.activity.CityPickerActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.OpenVIPMemberActivity;
import com.altania.activity.ServiceStoreActivity;
import com.altania.activity.UInformationActivity;
import com.altania.activity.UShopActivity;
import com.altania.activity.UUMoveCodeNumberActivity;
import com.altania.adapter.HomeGridViewAdapter;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.entity.DetailResult;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ProductDetail;
import com.altania.entity.ProductDisplay;
import com.altania.entity.SkinInfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.service.LocationService;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.Security;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.AutoTextView;
import com.altania.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own click listener, and onClick sends each registered view id to its
 * destination; the location listener and the ticker handler are fields so that the same instances
 * can be removed later.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private BannerView bannerView;
    private MyGridView gv_classify;
    private BannerView bannerView_home;
    private AutoTextView autoTextView;
    private ImageView iv_vipmember;
    private ImageView iv_turntable;
    private ImageView iv_earnCommission;
    private ImageView iv_ushoppingMall;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout layout_head;
    private TextView tv_title;
    private NestedScrollView scrollView;
    /**
     * News lines from the latest setInfo; stays null until a response with at least one news entry
     * arrives, and setText indexes straight into it.
     */
    private List<String> textList;
    /**
     * Taken from the application object in startLocation, so every start of this fragment drives
     * the same shared service; it is null until onCreateView has called startLocation.
     */
    private LocationService locationService;
    /**
     * The view with id tv_back reused as a city label; it is written from preferences, from the
     * location listener and from city-change events.
     */
    private TextView tv_city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setToolBar(getActivity());
        // Inflated with no parent, so the view is not attached here and the fragment manager adds
        // it once it is returned.
        View mView = inflater.inflate(R.layout.layout_home, null);
        // Registered on the first view creation (a view made again finds it registered) and
        // unregistered only in onDestroy. The two calls must stay paired.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        layout_head = mView.findViewById(R.id.layout_head);
        scrollView = mView.findViewById(R.id.scrollView);

        tv_city = mView.findViewById(R.id.tv_back);
        tv_city.setVisibility(View.VISIBLE);
        SharedPreferences sp = Utils.getSharedPreferences(getActivity());
        // Shows the city that logMsg saved last time; before any fix the key is absent and the
        // empty default goes through Utils.checkInfosIsEmpty.
        String city = Utils.checkInfosIsEmpty(sp.getString("locationCity", ""));
        tv_city.setText(city);
        tv_city.setOnClickListener(this);

        tv_title = mView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.app_name));
        // The title starts hidden; the scroll listener below shows it once the header has been
        // scrolled past.
        tv_title.setVisibility(View.GONE);

        ImageView iv_right = mView.findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);

        mSwipeRefreshLayout = mView.findViewById(R.id.swipe);
        // Refresh spinner colors: the app's main color first, then blue.
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_main),
                Color.BLUE);
        bannerView = mView.findViewById(R.id.banner_view);
        gv_classify = mView.findViewById(R.id.gv_homeclassify);
        bannerView_home = mView.findViewById(R.id.bannerView_home);
        mView.findViewById(R.id.layout_vipNumber).setOnClickListener(this);
        mView.findViewById(R.id.layout_turntable).setOnClickListener(this);
        mView.findViewById(R.id.layout_earnCommission).setOnClickListener(this);

        autoTextView = mView.findViewById(R.id.autotext);
        iv_vipmember = mView.findViewById(R.id.iv_vipmember);
        iv_turntable = mView.findViewById(R.id.iv_turntable);
        iv_earnCommission = mView.findViewById(R.id.iv_earnCommission);
        iv_ushoppingMall = mView.findViewById(R.id.iv_ushoppingMall);

        mView.findViewById(R.id.layout_uInformation).setOnClickListener(this);
        iv_ushoppingMall.setOnClickListener(this);

        // A pull restarts location and reloads the data; loadInfo clears the spinner in both its
        // success and its error callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLocation();
                loadAllInfo();
            }
        });

        //设置滑动监听事件
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The header turns solid and the title shows only when scrollY is positive and
                // exceeds the header's bottom edge; e.g. with the bottom at 150 px, scrollY 151
                // turns it solid, while 150 or a scroll back to 0 makes it transparent again.
                if (scrollY > layout_head.getBottom() && scrollY > 0) {
                    layout_head.setBackgroundResource(R.color.color_main);
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    layout_head.setBackgroundResource(R.color.transparent);
                    tv_title.setVisibility(View.GONE);
                }
            }
        });

        // Order matters: the cached data is drawn first so the screen is not blank, then location
        // starts, then the network request may redraw with newer data.
        getSaveInfo();

        startLocation();

        loadAllInfo();

        return mView;
    }

    @Override
    public void onStop() {
        // Stops location whenever the fragment leaves the screen; onResume does not restart it, so
        // a new fix comes only from the next onCreateView or a pull refresh.
        stopLocation();
        super.onStop();
    }

    /**
     * Registers mListener before starting the service. The host activity's "from" extra picks the
     * option set: 0, which is also the value when the extra is absent, uses the default client
     * option, and 1 uses getOption(). Any other value keeps whatever option the service already
     * holds.
     */
    private void startLocation() {
        locationService = ((MyApplication) getActivity().getApplication()).locationService;
        locationService.registerListener(mListener);
        Intent intent = getActivity().getIntent();
        int type = intent.getIntExtra("from", 0);
        LogShowUtils.I("首页定位___" + type);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }

        locationService.start();
    }

    /**
     * Depends on locationService having been set by startLocation during onCreateView. If a fix
     * already arrived, logMsg has stopped the service and removed the listener, so only
     * startLocation runs; otherwise the running request is ended first.
     */
    private void refreshLocation() {
        if (locationService.isStart()) {
            stopLocation();
        }
        startLocation();
    }

    /**
     * Removes the listener and then stops the service; called from onStop and from
     * refreshLocation.
     */
    private void stopLocation() {
        locationService.unregisterListener(mListener);
        locationService.stop();
    }

    /**
     * GPS, network and offline fixes go to logMsg. Server, network and criteria errors all show
     * the same location-error toast. A null result or any other type is ignored.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        /**
         * 定位请求回调接口
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location) {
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
                    ToastUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.str_location_error));
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    ToastUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.str_location_error));
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    ToastUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.str_location_error));
                }
            }
        }
    };


    /**
     * Saves latitude and longitude as strings, and the city after checkInfosIsEmpty, using commit
     * so the values are written before it returns. It then stops the service and removes the
     * listener, so each start yields at most one handled fix.
     */
    public void logMsg(BDLocation location) {
        LogShowUtils.I("定位结果：" + location.getCity() + location.getLatitude() + "___" + location.getLongitude());
        String city = Utils.checkInfosIsEmpty(location.getCity());
        tv_city.setText(city);
        Utils.getSharedPreferences(getActivity()).edit()
                .putString("lat", String.valueOf(location.getLatitude()))
                .putString("lng", String.valueOf(location.getLongitude()))
                .putString("locationCity", city)
                .commit();
        locationService.stop();
        locationService.unregisterListener(mListener);
    }

    /**
     * Passes the title and the type under the keys "title" and "type"; grid orders "0" and "1"
     * call it with "cleanout" and "maintain".
     */
    private void goServiceStore(String title, String type) {
        Bundle mBundle = new Bundle();
        mBundle.putString("title", title);
        mBundle.putString("type", type);
        Utils.gotoActivityWithBundle(getActivity(), ServiceStoreActivity.class, mBundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The single entry for loading, used both on first creation and on a pull refresh; it forwards
     * to loadInfo.
     */
    private void loadAllInfo() {
        loadInfo();
    }

    /**
     * Redraws from the JSON that loadInfo stored under "homeinfo". Nothing is drawn when that key
     * is empty. setInfo parses it as a full response, so its result code is checked again.
     */
    private void getSaveInfo() {
        SharedPreferences sp = Utils.getSharedPreferences(getActivity());
        String homeinfo = sp.getString("homeinfo", "");
        LogShowUtils.I("首页保存数据：" + homeinfo);
        if (!TextUtils.isEmpty(homeinfo)) {
            setInfo(homeinfo);
        }
    }

    @Override
    public void onClick(View v) {
        // tv_back is the city label and opens the city picker, and iv_right opens scanning with
        // the argument 2. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.tv_back:
                Utils.gotoActivity(getActivity(), CityPickerActivity.class);
                break;
            case R.id.iv_right:
                Utils.gotoScanActivity(getActivity(), 2);
                break;
            case R.id.iv_ushoppingMall:
                Utils.gotoActivity(getActivity(), UShopActivity.class);
                break;
            case R.id.layout_uInformation:
                Utils.gotoActivity(getActivity(), UInformationActivity.class);
                break;
            case R.id.layout_vipNumber:
                Utils.gotoActivity(getActivity(), OpenVIPMemberActivity.class);
                break;
            case R.id.layout_turntable:
                Utils.goToLotteryDraw(getActivity());
                break;
            case R.id.layout_earnCommission:
                Utils.goServiceWebActivity(getActivity(),
                        "https://www.app.carservice.example/html/activity/activity_06.html",
                        getActivity().getResources().getString(R.string.str_detail));
                break;
        }
    }

    /**
     * 切换城市
     *
     * @param info
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        // Only events of type 18 are handled, and they change the label alone; this method writes
        // nothing to preferences.
        if (info.getType() == 18) {
            tv_city.setText(info.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        // Ends the news ticker, which would otherwise keep posting itself.
        textHandler.removeCallbacksAndMessages(null);
    }

    //请求网络
    private void loadInfo() {
        // A loading dialog is shown until a callback stops it. The host is cast to MainActivity
        // for the token and skin version, so this fragment must live in MainActivity. Each request
        // carries a timestamp, a device id and the certificate fingerprint. skinVersion is sent
        // only when one is stored.
        ShowLoadDialog.showDialog(getActivity(),
                getActivity().getResources().getString(R.string.str_requestData_hint));
        MainActivity activity = (MainActivity) getActivity();
        String token = activity.getToken();
        String skinVersion = activity.getSkinVersion();
        OKHttpUitls mOkhttp = new OKHttpUitls();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("posttime", Utils.dateToStamp());
        mParams.put("mark", Utils.getUniquePsuedoID());
        mParams.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        if (!TextUtils.isEmpty(skinVersion)) {
            mParams.put("skinVersion", skinVersion);
        }
        mOkhttp.postWithToken(mParams, NetMarket.NETAPI_URLS[NetMarket.ACTION_HOMEDETAIL], token);
        mOkhttp.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {

            @Override
            public void success(String json) {
                // The dialog and spinner are stopped before parsing, so they clear even when the
                // body cannot be read.
                ShowLoadDialog.stopDialog();
                LogShowUtils.I("首页" + json);
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                try {
                    DetailResult fromJson = FastJsonUtils.getSingleBean(json, DetailResult.class);
                    switch (fromJson.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ProductDetail data = fromJson.getData();
                            if (data != null) {
                                String isUpdateSkin = data.getIsUpdateSkin();
                                LogShowUtils.I("数据更新" + isUpdateSkin);
                                // "1" means new content: the new skin version and the whole JSON
                                // are saved, then drawn. "0" means unchanged: the copy already
                                // drawn by getSaveInfo stays, and this reply is drawn only when no
                                // cache exists, without being saved. Any other value draws
                                // nothing.
                                if (TextUtils.equals("1", isUpdateSkin)) {
                                    String newSkinVersion = data.getSkinVersion();
                                    Utils.getSharedPreferences(getActivity()).edit()
                                            .putString("skinVersion", newSkinVersion)
                                            .commit();
                                    Utils.getSharedPreferences(getActivity()).edit()
                                            .putString("homeinfo", json)
                                            .commit();
                                    LogShowUtils.I("首页——更新");
                                    setInfo(json);
                                } else if (TextUtils.equals("0", isUpdateSkin)) {
                                    String homeinfo = Utils.getSharedPreferences(getActivity())
                                            .getString("homeinfo", "");
                                    if (TextUtils.isEmpty(homeinfo)) {
                                        setInfo(json);
                                    }
                                }
                            }
                            break;
                        // An illegal token or invalid sign shows the server message and sends the
                        // user to login.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), fromJson.getMsg());
                            Utils.toLoginActivity(getActivity());
                            break;

                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), fromJson.getMsg());
                            break;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void error(String e) {
                ShowLoadDialog.stopDialog();
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (getActivity() == null) {
                    return;
                }
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils.showToast(getActivity(),
                            getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(e)) {
                        ToastUtils.showToast(getActivity(),
                                getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (e.startsWith("Failed")) {
                            ToastUtils.showToast(getActivity(),
                                    getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(getActivity(), e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles cached and live JSON alike, so it repeats the result-code handling of loadInfo. Each
     * part of the screen changes only when its list or field is present and non-empty; e.g. a
     * reply with no banners leaves the earlier banners in place.
     */
    private void setInfo(String json) {
        try {
            DetailResult fromJson = FastJsonUtils.getSingleBean(json, DetailResult.class);
            switch (fromJson.getCode()) {
                case ConstantUtils.RESULT_SUCCESS:
                    ProductDetail data = fromJson.getData();
                    if (data != null) {
                        String[] news = data.getNews();
                        if (news != null) {
                            if (news.length > 0) {
                                // A fresh list replaces the old one before loadAutoTextInfo shows
                                // its first line.
                                textList = new ArrayList<>();
                                textList.clear();
                                for (String line : news) {
                                    textList.add(line);
                                }
                                loadAutoTextInfo();
                            }
                        }
                    }
                    List<SkinInfo> skinList = data.getSkinList();
                    if (skinList != null) {
                        if (skinList.size() > 0) {
                            HomeGridViewAdapter adapter = new HomeGridViewAdapter(getActivity(), skinList);
                            gv_classify.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Reads the tapped SkinInfo back from the adapter and switches on its
                            // order string, "0" to "7"; any other order does nothing.
                            gv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    SkinInfo skinInfo = (SkinInfo) parent.getItemAtPosition(position);
                                    switch (skinInfo.getOrder()) {
                                        case "0":
                                            goServiceStore(getResources().getString(R.string.str_carCosmetology),
                                                    "cleanout");
                                            break;
                                        case "1":
                                            goServiceStore(getResources().getString(R.string.str_maintenance),
                                                    "maintain");
                                            break;
                                        case "2":
                                            // The violation-query address is built from the user
                                            // id from MainActivity, the partner id, and a token
                                            // made by Security.encrypt over the user id plus the
                                            // partner id, then URL-encoded.
                                            MainActivity activity = (MainActivity) getActivity();
                                            String userId = activity.getAppUserId();
                                            StringBuffer sb = new StringBuffer();
                                            sb.append("https://bl.cx580.com/illegal");
                                            sb.append("?user_id=");
                                            sb.append(userId);
                                            sb.append("&user_from=YOUR_PARTNER_ID");
                                            sb.append("&token=");
                                            String encryptedToken = Security.encrypt(userId + "YOUR_PARTNER_ID",
                                                    "YOUR_ENCRYPT_KEY");
                                            sb.append(Utils.setURLEncoder(encryptedToken));
                                            String violation = sb.toString();
                                            Utils.goPeccancyActivity(getActivity(),
                                                    violation,
                                                    getActivity().getResources().getString(R.string.str_violationInquiry));
                                            break;
                                        case "3":
                                            Utils.goServiceWebActivity(getActivity(),
                                                    "https://m.che300.com/partner/cheyouyou",
                                                    getActivity().getResources()
                                                            .getString(R.string.str_replacement));
                                            break;
                                        case "4":
                                            Utils.goServiceWebActivity(getActivity(),
                                                    "https://ztg.zhongan.com/promote/entrance/promoteEntrance.do?redirectType=h5&promotionCode=YOUR_PROMOTION_CODE&productCode=PRD180299655030&promoteCategory=single_product&token=",
                                                    getActivity().getResources()
                                                            .getString(R.string.str_insuranceFinance));
                                            break;
                                        case "5":
                                            Utils.goRoadRescueActivity(getActivity(),
                                                    "http://m.roadjy.com/map/#/home/info/?token=YOUR_ROADJY_TOKEN&name=123&phone=1366666666",
                                                    getActivity().getResources()
                                                            .getString(R.string.str_roadRescue));
                                            break;
                                        case "6":
                                            // Order "6" opens its screen for a result through the
                                            // host activity.
                                            Utils.gotoActivityForResult(getActivity(),
                                                    UUMoveCodeNumberActivity.class);
                                            break;
                                        case "7":
                                            Utils.goServiceWebActivity(getActivity(),
                                                    "https://www.app.carservice.example/html/activity/activity_06.html",
                                                    getActivity().getResources().getString(R.string.str_detail));
                                            break;
                                    }
                                }
                            });
                        }
                    }
                    List<ProductDisplay> shufflingList = data.getShufflingList();
                    if (shufflingList != null) {
                        if (shufflingList.size() > 0) {
                            // The top banner comes from shufflingList and the second from
                            // shufflingListM, each drawn only when its list is non-empty.
                            Utils.showBanner(getActivity(), bannerView, shufflingList, 2);
                        }
                    }
                    List<ProductDisplay> shufflingListM = data.getShufflingListM();
                    if (shufflingListM != null) {
                        if (shufflingListM.size() > 0) {
                            Utils.showBanner(getActivity(), bannerView_home, shufflingListM, 1);
                        }
                    }
                    // Only pic1 goes through checkInfosIsEmpty; pic2 to pic4 are passed on as
                    // received.
                    String pic1 = data.getPic1();
                    pic1 = Utils.checkInfosIsEmpty(pic1);
                    Utils.showImageViewNormal(getActivity(), pic1, iv_vipmember);
                    String pic2 = data.getPic2();
                    Utils.showImageViewNormal(getActivity(), pic2, iv_turntable);
                    String pic3 = data.getPic3();
                    Utils.showImageViewNormal(getActivity(), pic3, iv_earnCommission);
                    String pic4 = data.getPic4();
                    Utils.showImageViewNormal(getActivity(), pic4, iv_ushoppingMall);
                    break;
                case ConstantUtils.RESULT_TOKENILLEGAL:
                case ConstantUtils.RESULT_INVALIDSIGN:
                    ToastUtils.showToast(getActivity(), fromJson.getMsg());
                    Utils.toLoginActivity(getActivity());
                    break;
                case ConstantUtils.RESULT_ERROR:
                    ToastUtils.showToast(getActivity(), fromJson.getMsg());
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Index of the news line on screen. It grows by one per tick and wraps to 0. loadAutoTextInfo
     * shows index 0 but leaves next as it was.
     */
    private int next = 0;

    /**
     * Shows the first line at once, then schedules the first advance after 4000 ms.
     */
    private void loadAutoTextInfo() {
        setText(0);
        textrunnable = new Runnable() {
            @Override
            public void run() {
                // Advances and wraps; e.g. with 3 lines next goes 0, 1, 2, 0. The index travels as
                // the message's what, and handleMessage both shows that line and re-posts this
                // runnable, which closes the four-second loop.
                next++;
                if (next >= textList.size()) {
                    next = 0;
                }
                textHandler.sendEmptyMessage(next);
            }
        };
        textHandler.postDelayed(textrunnable, 4 * 1000);
    }

    private void setText(int index) {
        // The index stays in range because run() wraps it and setInfo starts the ticker only for a
        // non-empty list.
        autoTextView.setText(textList.get(index));
    }

    private Runnable textrunnable;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * fragment, and setText runs there.
     */
    private final Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Removing before posting keeps at most one pending copy of the current textrunnable.
            textHandler.removeCallbacks(textrunnable);
            textHandler.postDelayed(textrunnable, 4 * 1000);
            setText(msg.what);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same name, so each start has a
        // matching end.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}

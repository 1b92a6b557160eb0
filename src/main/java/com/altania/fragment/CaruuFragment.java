/*
 * Shows a paged feed of nearby forum posts inside a pull-to-refresh scroll view, above tiles that
 * open other screens. onCreateView wires the views, starts a location request and fetches page 1.
 * queryCircleNewTrends posts the paging fields and the coordinates held by MainActivity, and its
 * callbacks fill FriendCircleAdapter and switch between the list and the no-data, data-error and
 * location-error layouts. The scroll listener, both refresh paths, logMsg and the callbacks share
 * pageNum, pageCount_position, isCanLoadMore and isHasLocation. EventBus events either replace one
 * post in place or trigger a full refresh.
 */
package com.altania.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;
import com.altania.activity.MainActivity;
import com.altania.activity.UCircleActivity;
import com.altania.activity.UPromotionActivity;
import com.altania.adapter.FriendCircleAdapter;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.entity.DynamicMessage;
import com.altania.entity.DynamicMessageList;
import com.altania.entity.EventBusInfo;
import com.altania.entity.FriendsMessage;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Caruu fragment
 */

public class CaruuFragment extends Fragment implements View.OnClickListener {

    private View view_top;
    private TextView tv_title;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * pageNum is the last page requested, starting at 1. pageCount_position holds the page count
     * the server last reported and is sent back as pageCount once it is above 1. refreshInfo and
     * logMsg reset both to 1.
     */
    private int pageNum = 1, pageCount_position = 1;
    /**
     * isCanLoadMore gates scroll-to-bottom paging. isHasLocation turns false when a fetch is
     * skipped for lack of coordinates, so the next saved location fix fetches page 1 again.
     */
    private boolean isCanLoadMore = true, isHasLocation = true;
    private NestedScrollView nestedScrollView;
    private ImbeddedListView commentLv;
    /**
     * The request callbacks show and hide these state layouts and commentLv's visibility against
     * each other.
     */
    private LinearLayout layout_locationError, layout_noData, layout_dataError, layout_circleOfFriends, layout_game,
            layout_uActivity;
    private TextView tv_reload_handle, tv_location_handle;

    private FriendCircleAdapter friendCircleAdapter;

    /**
     * Taken from MyApplication, so the location service belongs to the application; this fragment
     * only adds and removes its own listener on it.
     */
    private LocationService locationService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_caruu, null);
        // Unregistered in onDestroy, not onDestroyView, so the subscription outlives this view and a
        // view made again finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        view_top = view.findViewById(R.id.view_top);
        view_top.setLayoutParams(Utils.setStateBarLayoutParams(getActivity()));
        view.findViewById(R.id.tv_back).setVisibility(View.INVISIBLE);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_classify));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_main), Color.BLUE);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        commentLv = (ImbeddedListView) view.findViewById(R.id.commentLv);
        // Kept unfocusable so the list, once filled, does not take focus and scroll the
        // NestedScrollView to itself.
        commentLv.setFocusable(false);
        layout_circleOfFriends = (LinearLayout) view.findViewById(R.id.layout_circleOfFriends);
        layout_uActivity = (LinearLayout) view.findViewById(R.id.layout_uActivity);
        layout_game = (LinearLayout) view.findViewById(R.id.layout_game);
        layout_circleOfFriends.setOnClickListener(this);
        layout_uActivity.setOnClickListener(this);
        layout_game.setOnClickListener(this);

        friendCircleAdapter = new FriendCircleAdapter(getActivity(), 24);
        commentLv.setAdapter(friendCircleAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInfo();
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll reaches exactly the bottom: content height minus
                // viewport height. For example, with content 3000 px tall and a 1200 px viewport,
                // it fires at scrollY 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // These guards stop duplicate requests while the footer is already loading,
                    // after the last page has arrived, or during a pull-to-refresh.
                    if (!commentLv.isLoading() && isCanLoadMore && !mSwipeRefreshLayout.isRefreshing()) {
                        commentLv.startLoading();
                        // The error callback does not undo this increment, so after a failed page
                        // the next scroll asks for the page after it.
                        pageNum += 1;
                        queryCircleNewTrends(pageNum, pageCount_position);
                    }
                }
            }
        });

        layout_locationError = (LinearLayout) view.findViewById(R.id.layout_locationError);
        layout_noData = (LinearLayout) view.findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) view.findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) view.findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);
        tv_location_handle = (TextView) view.findViewById(R.id.tv_location_handle);
        tv_location_handle.setOnClickListener(this);

        // Both start here. The fetch uses the coordinates MainActivity already holds, not this new
        // fix, which arrives later through mListener.
        startLocation();
        queryCircleNewTrends(pageNum, pageCount_position);

        return view;
    }

    private void startLocation() {
        // -----------location config ------------
        locationService = ((MyApplication) getActivity().getApplication()).locationService;
        // register listener
        locationService.registerListener(mListener);
        // A "from" extra of 0, or a missing one, selects the default client option; 1 selects
        // getOption(). Any other value leaves the option the service already has.
        int type = getActivity().getIntent().getIntExtra("from", 0);
        LogShowUtils.I("车悠悠定位___" + type);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }

        locationService.start();
    }

    private void stopLocation() {
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
    }

    /**
     * Stopping first also removes the listener, so the registration in startLocation does not
     * stack on a listener that is still attached to a running service.
     */
    private void refreshLocation() {
        if (locationService.isStart()) {
            stopLocation();
        }
        startLocation();
    }

    /****
     * 定位结果回调
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results are dropped. Only GPS, network and offline fixes are saved. Server errors,
            // network and criteria exceptions show a toast, and other types do nothing.
            if (null != location) {
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位
                    logMsg(location);
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位
                    logMsg(location);
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位
                    logMsg(location);
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.str_location_error));
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.str_location_error));
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.str_location_error));
                }

            }
        }

    };

    /****
     * 接收定位结果并保存
     */
    public void logMsg(BDLocation location) {
        LogShowUtils.I("定位结果：" + location.getCity() + location.getLatitude() + "___" + location.getLongitude());
        String city = Utils.checkInfosIsEmpty(location.getCity());
        // commit writes synchronously. The fetch reads its coordinates from MainActivity, not from
        // these keys.
        Utils.getSharedPreferences(getActivity()).edit().putString("lat", String.valueOf(location.getLatitude()))
                .putString("lng", String.valueOf(location.getLongitude())).putString("locationCity", city).commit();

        // Stopping and unregistering after the first saved fix means each start yields at most one
        // saved location.
        locationService.stop(); //停止定位服务
        locationService.unregisterListener(mListener); //注销掉监听

        //车悠悠
        if (!isHasLocation) {
            isHasLocation = true;
            pageNum = 1;
            pageCount_position =1;
            queryCircleNewTrends(pageNum, pageCount_position);
        }


    }

    /***
     * 获取车悠悠
     *
     * @param pageNum
     * @param pageCount_position
     */
    private void queryCircleNewTrends(final int pageNum, int pageCount_position) {
        // The parameters shadow the fields. The callbacks below read the pageNum argument, and the
        // new page count is written back through CaruuFragment.this.
        String lat, lng;
        final MainActivity mainActivity = (MainActivity) getActivity();

        lat = mainActivity.getLat();
        lng = mainActivity.getLng();

        // With no coordinates no request is sent: paging is disabled, the spinner is stopped, the
        // location-error layout is shown and isHasLocation is cleared so that logMsg will fetch
        // again.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            isCanLoadMore = false;
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            layout_locationError.setVisibility(View.VISIBLE);
            isHasLocation = false;
            return;
        }
        // The blocking dialog appears only for page 1; later pages rely on the list footer started
        // by the scroll listener.
        if (pageNum == 1) {
            ShowLoadDialog.showDialog(getActivity(), getActivity().getResources()
                    .getString(R.string.str_requestData_hint));
        }
        String token = mainActivity.getToken();
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        map.put("pageNum", String.valueOf(pageNum));
        // pageCount is sent only after the server has reported more than one page. For example,
        // once a response reports 4 pages, every later request carries pageCount=4, while a first
        // request sends none.
        if (pageCount_position > 1) {
            map.put("pageCount", String.valueOf(pageCount_position));
        }
        // Always true here because of the early return above, so lat and lng are always sent.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            map.put("lat", lat);
            map.put("lng", lng);
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_NEARFORUMPOSTS], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String strError) {
                // The dialog was opened only for page 1, so only page 1 closes it here.
                if (pageNum == 1) {
                    ShowLoadDialog.stopDialog();
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The dialog and the spinner are stopped before this check, so they close even
                // when the fragment is no longer attached; the views below are then left
                // untouched.
                if (getActivity() == null) {
                    return;
                }

                // With no network the not-connected message is shown. An empty error, or one
                // starting with "Failed", gets the server-connection message. Any other error text
                // is shown as it is.
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(strError)) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else if (strError.startsWith("Failed")) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(getActivity(), strError);
                }
                // Every failure, on any page, hides the list and shows the data-error layout.
                layout_locationError.setVisibility(View.GONE);
                layout_dataError.setVisibility(View.VISIBLE);
                commentLv.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String json) {
                LogShowUtils.I("车友会" + json);
                // On page 1 the adapter is cleared so the response replaces the old rows rather
                // than adding to them.
                if (pageNum == 1) {
                    ShowLoadDialog.stopDialog();
                    friendCircleAdapter.clearList();
                }
                layout_locationError.setVisibility(View.GONE);
                layout_dataError.setVisibility(View.GONE);
                // A pull-to-refresh also resets pageNum to 1, so this clear repeats the one above.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    friendCircleAdapter.clearList();
                }
                FriendsMessage friendsMessage = null;
                int code;
                try {
                    // A parse failure, or a null bean making getCode throw, lands in the catch
                    // below.
                    friendsMessage = FastJsonUtils.getSingleBean(json, FriendsMessage.class);
                    code = friendsMessage.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS:
                            DynamicMessageList forumPostsMessageList = friendsMessage.getData();
                            if (forumPostsMessageList != null) {
                                CaruuFragment.this.pageCount_position = forumPostsMessageList.getPageCount();
                                List<DynamicMessage> forumPostsList = forumPostsMessageList.getForumPostsList();
                                if (forumPostsList != null && forumPostsList.size() > 0) {
                                    commentLv.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    friendCircleAdapter.addList(forumPostsList);
                                    friendCircleAdapter.notifyDataSetChanged();

                                    // Decides whether more pages remain. For example, with a page
                                    // count of 3, page 3 disables paging and marks the footer
                                    // finished, while page 2 re-enables paging and stops the
                                    // footer.
                                    if (pageNum >= CaruuFragment.this.pageCount_position) {
                                        isCanLoadMore = false;
                                        commentLv.hasLoaded();
                                    } else {
                                        isCanLoadMore = true;
                                        commentLv.stopLoading();
                                    }
                                } else {
                                    loadInfoError();
                                }
                            } else {
                                loadInfoError();
                            }
                            break;

                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), friendsMessage.getMsg());
                            loadInfoError();
                            break;

                        // For either of these codes the user is sent to the login screen after a
                        // toast. Codes outside the three handled cases only get the hidden error
                        // layouts above.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), friendsMessage.getMsg());
                            Utils.toLoginActivity(getActivity());
                            break;
                    }
                } catch (Exception e) {
                    // Only the data-error layout is shown; the list and its footer are left as
                    // they were.
                    layout_dataError.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload_handle:
                refreshInfo();
                break;

            case R.id.tv_location_handle:
                // Any exception from opening the settings screen is swallowed, so the tap simply
                // does nothing.
                try {
                    Utils.goToSetting(getActivity());
                } catch (Exception e) {

                }
                break;
            case R.id.layout_circleOfFriends:
                Utils.gotoActivity(getActivity(), UCircleActivity.class);
                break;

            case R.id.layout_uActivity:
                Utils.gotoActivity(getActivity(), UPromotionActivity.class);
                break;

            case R.id.layout_game:
                // The game tile only shows a "coming later" toast.
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_laterOpen));
                break;

        }
    }

    /**
     * With no threadMode given, EventBus delivers the event on the posting thread, so the adapter
     * updates below run on whichever thread posts.
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        int type = info.getType();
        switch (type) {
            // Type 60 replaces the post at the event's position with its message and redraws. Type
            // 21 reruns the whole feed. Other types are ignored.
            case 60:
                LogShowUtils.I("------车悠悠");
                int position = info.getPosition();
                DynamicMessage dynamicMessage = info.getDynamicMessage();
                friendCircleAdapter.setNewList(position, dynamicMessage);
                friendCircleAdapter.notifyDataSetChanged();

                break;

            case 21:
                refreshInfo();
                break;
        }
    }

    /**
     * Resets paging, restarts location and fetches page 1 with whatever coordinates MainActivity
     * currently holds, without waiting for the new fix.
     */
    private void refreshInfo() {
        isCanLoadMore = true;
        pageNum = 1;
        pageCount_position = 1;
        refreshLocation();
        queryCircleNewTrends(pageNum, pageCount_position);
    }

    @Override
    public void onDestroy() {
        // The bus subscription and the location listener both live until onDestroy, matching their
        // registration in onCreateView.
        EventBus.getDefault().unregister(this);
        stopLocation();
        super.onDestroy();
    }

    /**
     * Empty or failed results switch to the no-data layout only for page 1. On later pages the
     * list already shown is kept. The footer stops loading either way.
     */
    private void loadInfoError() {
        commentLv.stopLoading();
        if (pageNum == 1) {
            isCanLoadMore = false;
            commentLv.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计，打开页面
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计，离开页面
        MobclickAgent.onPageEnd("MainScreen");
    }
}

/*
 * Shows the user's own circle area: a horizontal strip of followed circles and, below it, a paged
 * feed of recent circle posts. onCreateView wires the views and listeners, then loadInfo sends two
 * independent token-authenticated POST requests whose callbacks fill the strip and the feed.
 * Paging state lives in pageNum, pageCount_position and isCanLoadMore: scrolling to the bottom of
 * the NestedScrollView advances pageNum and requests the next page, while swipe-to-refresh, the
 * reload button and EventBus events of type 21 or 28 reset paging through refreshInfo. The host
 * activity must be a UCircleActivity, which supplies the token and location.
 */
package com.altania.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.altania.activity.UCircleActivity;
import com.altania.adapter.FriendCircleAdapter;
import com.altania.adapter.MyGallerAdapter;
import com.altania.caruu.R;
import com.altania.entity.DynamicMessage;
import com.altania.entity.DynamicMessageList;
import com.altania.entity.EventBusInfo;
import com.altania.entity.FriendsMessage;
import com.altania.entity.UCircleInfo;
import com.altania.entity.UCircleList;
import com.altania.entity.UCircleResult;
import com.altania.inteface.OnItemClickListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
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
 * 我的--fragment
 */
public class MineUCircleFragment extends Fragment implements View.OnClickListener {


    /**
     * Its isRefreshing state is read by both request callbacks to decide whether to stop the
     * spinner and clear the feed, and by the scroll listener to block paging while a refresh runs.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the post feed; its startLoading, stopLoading and hasLoaded calls drive the list's
     * loading footer, and isLoading guards against overlapping page requests.
     */
    private ImbeddedListView commentLv;
    private LinearLayout layout_circleList, layout_hotTrends, layout_noData;
    private LinearLayout layout_dataError;
    private TextView tv_reload_handle;
    private TextView tv_number_myCircles;
    private FriendCircleAdapter friendCircleAdapter;
    private NestedScrollView nestedScrollView;
    /**
     * Page most recently requested for the feed, starting at 1; the scroll listener increments it
     * before each load-more request and refreshInfo resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful feed response. The initial 1 and the 0 set by
     * refreshInfo are never sent; a value such as 3 received from the server goes out with every
     * later page request.
     */
    private int pageCount_position = 1;//字段：pageCount，大于1时才传
    /**
     * Cleared once the last page has arrived so the scroll listener stops asking for pages; set
     * again when a response shows more pages remain.
     */
    private boolean isCanLoadMore = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout params of the XML root element are not applied from the
        // container.
        View view = inflater.inflate(R.layout.fragment_ucircle_mine, null);
        //注册EventBus（视图重建时已注册，不再重复注册）
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mSwipeRefreshLayout = view.findViewById(R.id.swipe);
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_main), Color.BLUE);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tv_number_myCircles = view.findViewById(R.id.tv_number_myCircles);

        commentLv = view.findViewById(R.id.commentLv);
        layout_circleList = view.findViewById(R.id.layout_circleList);
        layout_hotTrends = view.findViewById(R.id.layout_hotTrends);
        layout_noData = view.findViewById(R.id.layout_noData);
        layout_dataError = view.findViewById(R.id.layout_dataError);
        tv_reload_handle = view.findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        // Keeps the feed list from taking focus, so focus changes do not move the enclosing
        // NestedScrollView.
        commentLv.setFocusable(false);

        //关注的圈子
        recyclerView = view.findViewById(R.id.my_galler_recycleview);
        // One span with HORIZONTAL orientation gives a single scrolling row.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL) {
            @Override
            public boolean canScrollVertically() {
                //禁止纵向滚动
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Vertical and nested scrolling are disabled so vertical gestures reach the
        // NestedScrollView rather than the strip.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        //圈子动态
        friendCircleAdapter = new FriendCircleAdapter(getActivity(), 23);
        // The feed adapter is created once per view and kept across pages; responses append to it
        // or clear it instead of replacing it.
        commentLv.setAdapter(friendCircleAdapter);

        // Set the listener to be notified when a refresh is triggered via the swipe gesture.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            // A swipe only runs refreshInfo, which resets paging and reloads both the strip and
            // page 1 of the feed.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //加载数据
                    refreshInfo();
                }
            });
        }

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll offset equals content height minus viewport height,
                // for example a 2400 px child in a 1600 px view triggers at scrollY 800.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // All three guards must hold: no page load already in progress, more pages
                    // remaining, and no refresh running.
                    if (!commentLv.isLoading() && isCanLoadMore && !mSwipeRefreshLayout.isRefreshing()) {
                        commentLv.startLoading();
                        // The field is advanced before the request, so the request and its
                        // callback see the new page number as their argument.
                        MineUCircleFragment.this.pageNum++;
                        queryCircleHotTrends(pageNum, pageCount_position);
                    }
                }
            }
        });
        //加载数据
        loadInfo();
        return view;
    }

    /**
     * The two requests are independent and their callbacks may finish in either order.
     */
    private void loadInfo() {
        queryCircleList();
        queryCircleHotTrends(pageNum, pageCount_position);
    }

    /**
     * pageCount_position becomes 0 so the first request omits pageCount, and pageNum 1 makes the
     * feed callback clear the adapter before adding results.
     */
    private void refreshInfo() {
        pageNum = 1;
        pageCount_position = 0;
        loadInfo();
    }

    //圈子列表-------我的圈子
    private void queryCircleList() {
        //加载数据
        ShowLoadDialog.showDialog(getActivity(), getResources().getString(R.string.str_requestData_hint));
        //Token
        String token = ((UCircleActivity) getActivity()).getToken();

        // A new OKHttpUitls is created per call; the progress dialog shown above is stopped by
        // both callbacks.
        OKHttpUitls httpUtils = new OKHttpUitls();
        //初始化参数
        Map<String, String> map = new HashMap<>();
        //时间戳
        map.put("posttime", Utils.dateToStamp());
        //设备唯一标识
        map.put("mark", Utils.getUniquePsuedoID());
        //签名
        map.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));

        httpUtils.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYMYFORUM], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorResultStr) {
                //关闭进度条对话框
                ShowLoadDialog.stopDialog();
                //关闭Loading...
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The dialog and spinner are reset before this check so they are cleared even when
                // the fragment no longer has an activity; the toasts below need one.
                if (getActivity() == null) {
                    return;
                }
                //判断网络
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    //网络不通
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else {
                    //服务异常
                    if (TextUtils.isEmpty(errorResultStr)) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        // An empty message or one starting with "Failed" gets the generic
                        // server-failure text; any other message is shown as received.
                        if (errorResultStr.startsWith("Failed")) {
                            //失败到连接服务器
                            ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(getActivity(), errorResultStr);
                        }
                    }
                }
                // Any failure hides the followed-circles strip.
                layout_circleList.setVisibility(View.GONE);
            }

            @Override
            public void success(String resultStr) {
                //"我的--关注的圈子"
                LogShowUtils.I("我的--关注的圈子" + resultStr);
                ShowLoadDialog.stopDialog();
                try {
                    UCircleResult result = FastJsonUtils.getSingleBean(resultStr, UCircleResult.class);
                    int code = result.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS:
                            UCircleList circleList = result.getData();
                            if (circleList != null) {
                                final List<UCircleInfo> list = circleList.getList();
                                if (list != null && list.size() > 0) {
                                    // The count shows the list size, for example "4" for four
                                    // circles; a null or empty list leaves it blank while the
                                    // strip is still shown.
                                    tv_number_myCircles.setText(String.valueOf(list.size()));
                                } else {
                                    tv_number_myCircles.setText("");
                                }

                                /**
                                 * 我的圈子
                                 */
                                layout_circleList.setVisibility(View.VISIBLE);
                                // A fresh layout manager and adapter replace the strip's previous
                                // ones on every successful response.
                                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        //禁止纵向滚动
                                        return false;
                                    }
                                };
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setFocusable(false);
                                recyclerView.setNestedScrollingEnabled(false);
                                final MyGallerAdapter myGallerAdapter = new MyGallerAdapter(getActivity(), list, 1);
                                recyclerView.setAdapter(myGallerAdapter);
                                myGallerAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        // The last adapter position is handled as the "more
                                        // circles" entry, so list.get is only called for earlier
                                        // positions.
                                        if (position != myGallerAdapter.getItemCount() - 1) {
                                            //条目点击,跳转到圈子详情页面
                                            UCircleInfo circleInfo = list.get(position);
                                            Utils.goTOCircleDetail(getActivity(), circleInfo.getForumId());
                                        } else {
                                            //点击：更多圈子
                                            EventBusInfo eventBusInfo = new EventBusInfo(22);
                                            EventBus.getDefault().post(eventBusInfo);
                                        }
                                    }
                                });
                            } else {
                                layout_circleList.setVisibility(View.GONE);
                            }
                            break;
                        // On RESULT_ERROR only the server message is shown; the strip keeps its
                        // current state.
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), result.getMsg());
                            break;
                        // Illegal-token and invalid-sign codes share one branch that shows the
                        // server message and opens the login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), result.getMsg());
                            //跳转登录页面
                            Utils.toLoginActivity(getActivity());
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    //圈子列表-------最新动态
    private void queryCircleHotTrends(int pageNum, int pageCount_position) {
        // This cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        UCircleActivity ucircleActivity = (UCircleActivity) getActivity();
        //Token
        String token = ucircleActivity.getToken();
        String latitude = ucircleActivity.getLat();
        String longitude = ucircleActivity.getLng();

        OKHttpUitls httpUtils = new OKHttpUitls();
        //初始化参数
        Map<String, String> map = new HashMap<>();
        //时间戳
        map.put("posttime", Utils.dateToStamp());
        //设备唯一标识
        map.put("mark", Utils.getUniquePsuedoID());
        //签名
        map.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        //第几页
        map.put("pageNum", String.valueOf(pageNum));
        // pageCount is only sent once a response has reported more than one page, for example 3.
        if (pageCount_position > 1) {
            map.put("pageCount", String.valueOf(pageCount_position));
        }
        //纬度/经度
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            // Latitude and longitude are sent together, and only when both are non-empty.
            map.put("lat", latitude);
            map.put("lng", longitude);
        }

        httpUtils.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_NEWFORUMPOSTS], token);
        httpUtils.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorResultStr) {
                //关闭Loading...
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (getActivity() == null) {
                    return;
                }
                //判断网络
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    //网络不通
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else {
                    //服务异常
                    if (TextUtils.isEmpty(errorResultStr)) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (errorResultStr.startsWith("Failed")) {
                            //失败到连接服务器
                            ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(getActivity(), errorResultStr);
                        }
                    }
                }
                // Any failure, including a load-more failure, shows the error layout and hides
                // both the feed and the no-data layout.
                layout_dataError.setVisibility(View.VISIBLE);
                layout_hotTrends.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String resultStr) {
                // Any response that reaches success hides the error layout before the body is
                // parsed.
                layout_dataError.setVisibility(View.GONE);

                // During a swipe refresh the old feed is cleared before new items are added.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    //关闭Loading...
                    mSwipeRefreshLayout.setRefreshing(false);
                    friendCircleAdapter.clearList();
                }
                // pageNum here is the method parameter captured by the callback, the page this
                // response answers, not the field.
                if (pageNum == 1) {
                    //清空数据
                    friendCircleAdapter.clearList();
                }

                //"我的--圈子新动态"
                LogShowUtils.I("我的--圈子新动态" + resultStr);
                try {
                    FriendsMessage result = FastJsonUtils.getSingleBean(resultStr, FriendsMessage.class);
                    int code = result.getCode();
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS:
                            DynamicMessageList circleList = result.getData();
                            if (circleList != null) {
                                // The field is written through MineUCircleFragment.this because
                                // the method parameter of the same name shadows it.
                                MineUCircleFragment.this.pageCount_position = circleList.getPageCount();
                                final List<DynamicMessage> list = circleList.getForumPostsList();
                                if (list != null && list.size() > 0) {
                                    /**
                                     * 圈子动态
                                     */
                                    layout_hotTrends.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    friendCircleAdapter.addList(list);
                                    friendCircleAdapter.notifyDataSetChanged();

                                    // With pageCount 3, page 2 stops the footer and keeps paging
                                    // on; page 3 marks the list as fully loaded and stops further
                                    // requests.
                                    if (pageNum < MineUCircleFragment.this.pageCount_position) {
                                        //停止
                                        commentLv.stopLoading();
                                        isCanLoadMore = true;
                                    } else {
                                        //所有数据加载完成
                                        commentLv.hasLoaded();
                                        isCanLoadMore = false;
                                    }
                                } else {
                                    // An empty page list or a missing data object both go to
                                    // setNoData.
                                    setNoData();
                                }
                            } else {
                                setNoData();
                            }
                            break;
                        // A RESULT_ERROR response only shows the server message, leaving the feed
                        // and paging flags as they are.
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), result.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), result.getMsg());
                            //跳转登录页面
                            Utils.toLoginActivity(getActivity());
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Reads the pageNum field, which the scroll listener advanced before the request, not the
     * callback's parameter.
     */
    private void setNoData() {
        // The no-data layout is shown only for the first page, so an empty later page leaves the
        // already loaded items visible. The footer stops loading either way.
        commentLv.stopLoading();
        // A first-page empty result replaces the feed area with the no-data layout.
        if (pageNum == 1) {
            layout_hotTrends.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only delegates to the superclass.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 监听事件的实现类
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the reload text view is registered with this listener, and it runs the same
        // reset-and-reload path as a swipe.
        switch (v.getId()) {
            case R.id.tv_reload_handle:
                //重新加载数据
                refreshInfo();
                break;
        }
    }

    /**
     * 注解订阅，订阅activity中推送过来的消息
     *
     * @param eventBusInfo 封装事件的信息
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo eventBusInfo) {
        //获取Info的genre类型
        int type = eventBusInfo.getType();
        // Types 21 and 28 both trigger a full refresh, type 61 replaces one feed item at the
        // event's position with its DynamicMessage and redraws the list, and any other type is
        // ignored.
        switch (type) {
            case 21:
                //刷新数据
                refreshInfo();
                break;
            case 28:
                //刷新数据
                refreshInfo();
                break;
            case 61:
                //更新指定位置的动态
                LogShowUtils.I("------圈子--我的");
                int position_like = eventBusInfo.getPosition();
                DynamicMessage dynamicMessage = eventBusInfo.getDynamicMessage();
                friendCircleAdapter.setNewList(position_like, dynamicMessage);
                friendCircleAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Unregistering here, rather than when the view is destroyed, pairs with the isRegistered
     * check in onCreateView so one registration spans view recreations.
     */
    @Override
    public void onDestroy() {
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics page tracking; the same page name must be passed to onPageStart and
        // onPageEnd so each start pairs with its end.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}

/*
 * Shows a discovery screen with two sections, each fed by its own POST request: a horizontal strip
 * of popular circles and a paged list of hot posts below it. onCreateView wires the views and
 * calls loadInfo, which fires both requests. Pull-to-refresh, the reload text and an EventBus
 * event of type 21 all go through refreshInfo, which resets paging to page 1 before reloading.
 * Scrolling the NestedScrollView to its exact bottom requests the next page. pageNum,
 * pageCount_position and isCanLoadMore, updated by the hot-posts callback, decide whether that
 * request is allowed. The host activity must be a UCircleActivity, since both requests cast
 * getActivity() to it to read the token and location.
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
 * 发现our圈
 */

public class FindUCircleFragment extends Fragment implements View.OnClickListener {

    /**
     * Horizontal strip of circles; its layout manager is set here in onCreateView and set again
     * with a new instance on every successful circle-list response.
     */
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    /**
     * layout_circleList is hidden when the circle request fails or returns no circles. The other
     * three are toggled by the hot-posts callbacks and setNoData so that the post list, the empty
     * notice or the error notice is shown.
     */
    private LinearLayout layout_circleList, layout_hotTrends, layout_noData, layout_dataError;

    private ImbeddedListView commentLv;// 好友圈列表
    private FriendCircleAdapter friendCircleAdapter;// 好友圈列表数据

    /**
     * Its refreshing state is also read as a flag. The hot-posts success callback clears the
     * adapter when it is on, and the scroll listener will not load more pages while it is on.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_reload_handle;

    // 请求页码
    private int pageNum = 1;
    // 请求总页码
    private int pageCount_position = 1;

    //是否可以加载更多
    private boolean isCanLoadMore = true;

    /**
     * Registers with EventBus on the first view creation (a view made again finds it registered);
     * onDestroy unregisters, so the two calls must stay paired or the instance stays subscribed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ucircle_find, null);
        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 初始化刷新效果
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_main), Color.BLUE);

        nestedScrollView = view.findViewById(R.id.nestedScrollView);

        commentLv = view.findViewById(R.id.commentLv);

        layout_circleList = view.findViewById(R.id.layout_circleList);
        layout_hotTrends = view.findViewById(R.id.layout_hotTrends);
        layout_noData = view.findViewById(R.id.layout_noData);
        layout_dataError = view.findViewById(R.id.layout_dataError);

        tv_reload_handle = view.findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        // Keeps the list from taking focus when its rows load; inside a NestedScrollView a focused
        // child can make the scroll view jump to it.
        commentLv.setFocusable(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_galler_recycleview);
        // Single-row horizontal grid. Vertical scrolling and nested scrolling are turned off so
        // vertical drags go to the outer NestedScrollView and do not get caught by the strip.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        //好友圈数据适配器
        friendCircleAdapter = new FriendCircleAdapter(getActivity(), 29);
        commentLv.setAdapter(friendCircleAdapter);

        // A pull gesture calls refreshInfo, which resets both page counters before reloading both
        // sections.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    refreshInfo();
                }
            });
        }

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached only when scrollY equals the child's height minus the
                // viewport height. For example, with a 3000 px child and a 1200 px viewport this
                // fires at scrollY 1800 and at no other value.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // These guards stop a second request for the same page: no load may already be
                    // in progress, more pages must remain, and no refresh may be running. pageNum
                    // is raised before the call, so the request carries the new page number.
                    if (!commentLv.isLoading() && isCanLoadMore && !mSwipeRefreshLayout.isRefreshing()) {
                        commentLv.startLoading();
                        pageNum++;
                        queryCircleHotTrends(pageNum, pageCount_position);
                    }
                }
            }
        });

        // On first creation pageNum is 1, so the first load fetches page 1 of the posts.
        loadInfo();
        return view;
    }

    /**
     * The two requests run independently, and their callbacks may arrive in either order. Only the
     * circle request shows the loading dialog.
     */
    private void loadInfo() {
        //-------------------------查询热门圈子列表-------------------------------------
        queryCircleList();
        //-------------------------查询热门动态-------------------------------------
        queryCircleHotTrends(pageNum, pageCount_position);
    }

    /**
     * Only the page counters are reset here. isCanLoadMore keeps its value until the next
     * successful hot-posts response sets it again.
     */
    private void refreshInfo() {
        pageNum = 1;
        pageCount_position = 1;
        //-------------------------查询热门圈子列表,查询朋友圈热门动态-------------------------------------
        loadInfo();
    }

    // 查询热门圈子列表
    private void queryCircleList() {
        // Both callbacks below stop this dialog, whether the request succeeds or fails.
        ShowLoadDialog.showDialog(getActivity(), getResources().getString(R.string.str_requestData_hint));
        // The cast fails unless the fragment is hosted by UCircleActivity.
        String token = ((UCircleActivity) getActivity()).getToken();

        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> param = new HashMap<>();
        // Both requests in this class send the same three fields, built fresh for each request.
        param.put("posttime", Utils.dateToStamp());
        param.put("mark", Utils.getUniquePsuedoID());
        param.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_CIRCLELIST];// 查询热门圈子列表

        okHttpUitls.postWithToken(param, url, token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                ShowLoadDialog.stopDialog();
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // After detach getActivity() returns null, and getResources() would throw, so the
                // method returns before any toast or resource lookup. In that case the strip is
                // also not hidden.
                if (getActivity() == null) {
                    return;
                }
                // Picks the message to show. With no network it shows the network message. If the
                // error text is empty or starts with "Failed", it shows the generic server-failure
                // message. Any other error text is shown as it is.
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(getActivity(), errorMsg);
                }
                layout_circleList.setVisibility(View.GONE);
            }

            @Override
            public void success(String result) {
                ShowLoadDialog.stopDialog();
                try {
                    // A parse failure, or a null result that makes getCode throw, is caught by the
                    // empty catch below, and the UI is left as it was. This success path does not
                    // stop the refresh spinner; the hot-posts callback does that.
                    UCircleResult ucResult = FastJsonUtils.getSingleBean(result, UCircleResult.class);
                    int resultCode = ucResult.getCode();
                    // Codes other than the four handled here change nothing on screen.
                    switch (resultCode) {
                        case ConstantUtils.RESULT_SUCCESS:
                            UCircleList ucl = ucResult.getData();
                            if (ucl != null) {
                                final List<UCircleInfo> list = ucl.getList();
                                if (list != null && list.size() > 0) {
                                    layout_circleList.setVisibility(View.VISIBLE);
                                    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                                    recyclerView.setFocusable(false);
                                    recyclerView.setNestedScrollingEnabled(false);
                                    // The click listener reads from the same final list the
                                    // adapter was given, so a clicked position indexes the same
                                    // circle that was shown.
                                    MyGallerAdapter adapter = new MyGallerAdapter(getActivity(), list, 2);
                                    adapter.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onClick(int position) {
                                            UCircleInfo uc = list.get(position);
                                            Utils.goTOCircleDetail(getActivity(), uc.getForumId());
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    layout_circleList.setVisibility(View.GONE);
                                }
                            } else {
                                layout_circleList.setVisibility(View.GONE);
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), ucResult.getMsg());
                            break;
                        // A rejected token or sign shows the server message and then opens the
                        // login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), ucResult.getMsg());
                            // 重新登录
                            Utils.toLoginActivity(getActivity());
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // 查询朋友圈热门动态
    private void queryCircleHotTrends(final int pageNum, int pageCount) {
        // The pageNum parameter hides the field and is final, so the callback below checks the
        // page this request asked for, even if the field has moved on since.
        UCircleActivity uCircleActivity = (UCircleActivity) getActivity();
        String token = uCircleActivity.getToken();
        String lat = uCircleActivity.getLat();
        String lng = uCircleActivity.getLng();

        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> param = new HashMap<>();
        param.put("posttime", Utils.dateToStamp());
        param.put("mark", Utils.getUniquePsuedoID());
        param.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        param.put("pageNum", String.valueOf(pageNum));
        // pageCount is sent only after a response reported more than one page. A first load or a
        // refresh sends none. After a response with pageCount 5, the next request sends pageNum=2
        // and pageCount=5.
        if (pageCount > 1) {
            param.put("pageCount", String.valueOf(pageCount));
        }
        // Location is sent only when both lat and lng are non-empty.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            param.put("lat", lat);
            param.put("lng", lng);
        }
        String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYHOTTRENDS];// 查询朋友圈热门动态

        okHttpUitls.postWithToken(param, url, token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (getActivity() == null) {
                    return;
                }
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(getActivity(), errorMsg);
                }

                // On failure the error panel, which holds the reload text, replaces both the post
                // list and the empty notice.
                layout_dataError.setVisibility(View.VISIBLE);
                layout_hotTrends.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String result) {
                layout_dataError.setVisibility(View.GONE);
                // During a pull refresh the adapter is cleared, so page 1 replaces the old posts
                // instead of being added to them.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    friendCircleAdapter.clearList();
                }
                // Also clears on page 1 when the request came from the first load or the reload
                // text, where no spinner was running.
                if (pageNum == 1) {
                    friendCircleAdapter.clearList();
                }
                LogShowUtils.I(result);
                try {
                    FriendsMessage friendsMessage = FastJsonUtils.getSingleBean(result, FriendsMessage.class);
                    switch (friendsMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            DynamicMessageList dml = friendsMessage.getData();
                            if (dml != null) {
                                // The total page count comes from each successful response and is
                                // then sent back as pageCount on later requests.
                                pageCount_position = dml.getPageCount();// 设置总页码
                                List<DynamicMessage> dmlist = dml.getForumPostsList();
                                if (dmlist != null && dmlist.size() > 0) {
                                    layout_hotTrends.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    //设置适配器
                                    friendCircleAdapter.addList(dmlist);
                                    friendCircleAdapter.notifyDataSetChanged();

                                    //判断是否还可以加载
                                    if (pageNum >= pageCount_position) {
                                        // With pageNum 3 and a total of 3, the footer is marked
                                        // fully loaded and further scroll loads stop. With pageNum
                                        // 2 of 3, the footer is only stopped and the next bottom
                                        // scroll fetches page 3.
                                        commentLv.hasLoaded();
                                        isCanLoadMore = false;
                                    } else {
                                        commentLv.stopLoading();
                                        isCanLoadMore = true;
                                    }
                                } else {
                                    // Covers both a null page body and an empty post list.
                                    setNoData();
                                }
                            } else {
                                setNoData();
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), friendsMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), friendsMessage.getMsg());
                            // 重新登录
                            Utils.toLoginActivity(getActivity());
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // 第一页无动态时显示暂无数据
    private void setNoData() {
        // Reads the field, not a request's page number. An empty later page leaves the existing
        // list shown; the footer stops loading either way.
        commentLv.stopLoading();
        if (pageNum == 1) {
            layout_hotTrends.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The reload text reruns the full refresh, which resets paging and reloads both sections.
        switch (v.getId()) {
            case R.id.tv_reload_handle:// 重新加载
                refreshInfo();
                break;
        }
    }

    /**
     * No thread mode is given, so EventBus's default delivers this on the posting thread. The view
     * and adapter updates here therefore need the event to be posted from the main thread. Type 21
     * reloads both sections and type 62 replaces one post; other types are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo msg) {
        int position;
        DynamicMessage dynamicMessage;
        switch (msg.getType()) {
            case 21:// 刷新发现圈数据
                refreshInfo();
                break;
            case 62:
                LogShowUtils.I("------圈子--发现");
                position = msg.getPosition();
                // 动态信息
                dynamicMessage = msg.getDynamicMessage();
                // position must be an index into the adapter's current list, and the post at that
                // index is replaced by the one carried in the event.
                friendCircleAdapter.setNewList(position, dynamicMessage);
                friendCircleAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an analytics page view under the fixed name "MainScreen", which onPause ends
        // under the same name.
        MobclickAgent.onPageStart("MainScreen"); //统计页面("MainScreen"为页面名称，可自定义)
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}

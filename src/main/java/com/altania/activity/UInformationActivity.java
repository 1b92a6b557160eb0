/*
 * Shows a paged news list that grows as the user scrolls to the bottom. It restarts from page one
 * on a pull-to-refresh, a reload tap or a matching activity result. Every load goes through
 * loadInfo, whose callbacks read the shared counters when the reply arrives. page is the last page
 * asked for and pageCount_position is the total the server last reported. The flags
 * judgeCanLoadMore, isRefresh and isOneLoad decide whether more pages may be requested, whether
 * the list is cleared on reply and whether a load-more is already running. Tapping an item that
 * has a news id opens it in a web activity.
 */
package com.altania.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altania.adapter.UInformationAdapter;
import com.altania.caruu.R;
import com.altania.entity.UInfoDetail;
import com.altania.entity.UInfoList;
import com.altania.entity.Uinfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.PageListScrollView;
import com.altania.view.SubListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：资讯显示页面
 */

public class UInformationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;

    private SubListView listView;
    private LinearLayout layout_noData;
    private LinearLayout layout_dataError;
    private TextView tv_reload_handle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PageListScrollView scrollView;
    private ProgressBar loading_bar;
    private TextView loading_text;
    private LinearLayout layout_footer;
    private UInformationAdapter adapter;

    /**
     * Last page requested, starting at 1. Load-more raises it before sending, so a reply whose own
     * page number is above it belongs to a load-more that a reset has since overtaken.
     */
    private int page = 1;
    /**
     * Total page count from the last successful reply. It is sent as pageCount only when above 1,
     * so the first request after a reset omits it.
     */
    private int pageCount_position = 1;
    /**
     * Cleared when a reply's page reaches the reported count, and set again by a refresh or an
     * earlier page. While it is false, scrolling to the bottom requests nothing.
     */
    private boolean judgeCanLoadMore = true;
    /**
     * Set by pull-to-refresh. The old items stay on screen until the reply arrives, and only then
     * is the list cleared.
     */
    private boolean isRefresh = false;
    /**
     * Blocks a second load-more while one is in flight. Both success and error clear it, except
     * for a reply that a refresh or reload has overtaken.
     */
    private boolean isOneLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinformation);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_uInformation));
        findViewById(R.id.tv_back).setOnClickListener(this);

        listView = (SubListView) findViewById(R.id.listview);
        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
        loading_text = (TextView) findViewById(R.id.loading_text);
        listView.setFocusable(false);
        layout_footer = (LinearLayout) findViewById(R.id.layout_footer);

        //SwipeRefreshLayout的刷新监听器
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the counters but keeps the old items; the success callback clears
                // them once it sees isRefresh.
                isRefresh = true;
                judgeCanLoadMore = true;
                page = 1;
                pageCount_position = 1;
                loadInfo(page, pageCount_position);
            }
        });

        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                // Load-more fires only when the view is at the bottom and not also at the top, so
                // content short enough to show whole does not start paging.
                if (!scrollView.isAtTop() && scrollView.isAtBottom()) {
                    if (judgeCanLoadMore && !isOneLoad) {
                        isOneLoad = true;
                        // page is raised before the request. For example, from page 2 the request
                        // asks for 3, and page stays 3 for the staleness check in loadInfo.
                        page++;
                        loading_bar.setVisibility(View.VISIBLE);
                        loading_text.setText(getResources().getString(R.string.str_LoadinglMore));
                        loadInfo(page, pageCount_position);
                    }
                }
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

        });

        adapter = new UInformationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UInfoDetail detail = (UInfoDetail) parent.getItemAtPosition(position);
                String newsId = detail.getNewsId();
                // Items without a news id do nothing on tap.
                if (!TextUtils.isEmpty(newsId)) {
                    Utils.goNewWebActivity(UInformationActivity.this, getResources().getString(R.string.str_uInformation_detail), newsId);
                }
            }
        });
        loadInfo(page, pageCount_position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_reload_handle:
                page = 1;
                pageCount_position = 1;
                // Reload empties the list at once, unlike pull-to-refresh, and leaves
                // judgeCanLoadMore as it was.
                adapter.clearList();
                loadInfo(page, pageCount_position);
                break;
        }
    }

    /**
     * 加载页面内容
     *
     * @param page_num
     */
    private void loadInfo(int page_num, int pageCount) {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        String token = sp.getString("token", "");
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("pageNum", String.valueOf(page_num));
        // At a count of 1 the parameter is left out; e.g. a fresh request sends only pageNum 1.
        if (pageCount > 1) {
            params.put("pageCount", String.valueOf(pageCount));
        }
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        httpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_NEWSLIST], token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName()+"_____" + data);
                // A load-more reply that a refresh or reload has overtaken is dropped.
                if (page_num > page) {
                    return;
                }
                ShowLoadDialog.stopDialog();
                layout_dataError.setVisibility(View.GONE);
                // A refresh reply clears the old items and resets the footer to its loading state,
                // since an earlier last-page reply may have switched it to the all-loaded text.
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    loading_bar.setVisibility(View.VISIBLE);
                    loading_text.setText(getResources().getString(R.string.str_LoadinglMore));
                    adapter.clearList();
                    isRefresh = false;
                }
                isOneLoad = false;
                layout_footer.setVisibility(View.VISIBLE);

                try {
                    Uinfo uinfo = FastJsonUtils.getSingleBean(data, Uinfo.class);
                    switch (uinfo.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS://请求成功
                            UInfoList uInfoList = uinfo.getData();
                            if (uInfoList != null) {
                                pageCount_position = uInfoList.getPageCount();
                                List<UInfoDetail> infoList = uInfoList.getNewsList();
                                if (infoList != null && infoList.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    adapter.addList(infoList);
                                    adapter.notifyDataSetChanged();
                                    // Example: with a reported count of 3, the replies for pages 1
                                    // and 2 keep paging on. The reply for page 3 turns paging off,
                                    // hides the spinner and shows the all-loaded text.
                                    if (page_num >= pageCount_position) {
                                        judgeCanLoadMore = false;
                                        loading_bar.setVisibility(View.GONE);
                                        loading_text.setText(getResources().getString(R.string.str_dataHasLoaded));
                                    } else {
                                        judgeCanLoadMore = true;
                                    }
                                } else {
                                    // An empty list hides the list view and shows the no-data
                                    // layout for any page number, and judgeCanLoadMore keeps its
                                    // value.
                                    listView.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                listView.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR://验证信息错误
                            ToastUtils.showToast(UInformationActivity.this, uinfo.getMsg());
                            listView.setVisibility(View.GONE);
                            layout_noData.setVisibility(View.VISIBLE);
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://登陆超时
                        case ConstantUtils.RESULT_INVALIDSIGN://未登录状态
                            ToastUtils.showToast(UInformationActivity.this, uinfo.getMsg());
                            Utils.toLoginActivity(UInformationActivity.this);
                            break;
                    }

                } catch (Exception e) {
                    // A reply that cannot be parsed, or a null result, leaves only the error
                    // layout with its reload control and hides the footer, list and no-data views.
                    layout_footer.setVisibility(View.GONE);
                    layout_dataError.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.GONE);
                }

            }

            @Override
            public void error(String error) {
                // Same staleness check as in success, so a failed request that was overtaken
                // leaves the screen alone.
                if (page_num > page) {
                    return;
                }
                ShowLoadDialog.stopDialog();
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                // Clearing isOneLoad lets a later scroll to the bottom start another load-more.
                isOneLoad = false;
                layout_footer.setVisibility(View.GONE);
                if (!NetWorkUtil.isNetworkConnect(UInformationActivity.this)) {
                    ToastUtils.showToast(UInformationActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    // An empty error text is treated like a "Failed" one and gets the generic
                    // server message.
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(UInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(UInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(UInformationActivity.this, error);
                        }
                    }
                }
                layout_dataError.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 消息处理
     *
     * @param requestCode 请求码
     * @param resultCode  返回的码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching request and result codes reset the screen. The list is emptied,
        // scrolled to the top and page one reloaded, with the footer back in its loading state;
        // isRefresh stays false, so the reply appends to the emptied list.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            page = 1;
            pageCount_position = 1;
            loading_bar.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getString(R.string.str_LoadinglMore));
            adapter.clearList();
            scrollView.smoothScrollTo(0, 0);
            loadInfo(page, pageCount_position);
        }
    }

}

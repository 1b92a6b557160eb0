/*
 * Shows a paged list of common problems fetched from the server and opens a web page for a tapped
 * item. Three paths call queryProblemList: the initial load in onCreate, pull-to-refresh and the
 * reload button, which all restart at page 1, and scrolling to the bottom, which asks for the next
 * page. The fields pageNum, pageCount_position, judgeCanLoadMore and isRefresh are shared between
 * these callbacks and the reply listener. They decide whether another page may be requested and
 * whether the old items are replaced or appended to.
 */
package com.altania.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.adapter.CommonProblemAdapter;
import com.altania.caruu.R;
import com.altania.entity.ProblemDetail;
import com.altania.entity.ProblemInfo;
import com.altania.entity.ProblemListResult;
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
import com.altania.view.PageListScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonProblemActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title;
    private ImbeddedListView commentLv;
    /**
     * Page last requested, starting at 1. It is incremented just before each load-more request and
     * reset to 1 by refresh and reload.
     */
    private int pageNum = 1;
    /**
     * Total page count from the last successful reply, read from the data's getPageNum. It is
     * passed back as count, so pageCount is sent only once it is above 1.
     */
    private int pageCount_position = 1;
    private CommonProblemAdapter commonProblemAdapter;
    private LinearLayout layout_noData;
    private LinearLayout layout_dataError;
    private TextView tv_reload_handle;
    /**
     * Gates load-more. It becomes false once the requested page reaches the reported total, and
     * true again on refresh, on reload or when more pages remain.
     */
    private boolean judgeCanLoadMore = true;
    private PageListScrollView scrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set only by swipe refresh, so the next reply, success or failure, stops the refresh spinner.
     * On success it also clears the old items before the new page is added.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmmonproblem);

        //标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_commonProblem));
        findViewById(R.id.tv_back).setOnClickListener(this);
        //下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);

        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        commentLv = (ImbeddedListView) findViewById(R.id.commentLv);
        commentLv.setFocusable(false);
        commonProblemAdapter = new CommonProblemAdapter(this);
        commentLv.setAdapter(commonProblemAdapter);
        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        // Refresh resets paging but keeps the current items visible; they are cleared only when a
        // successful reply arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                judgeCanLoadMore = true;
                pageNum = 1;
                pageCount_position = 1;
                commentLv.startLoading();
                queryProblemList(pageNum, pageCount_position);
            }
        });

        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollStopped() {
                // Reaching the top does nothing here, since pull-to-refresh handles that gesture;
                // only the bottom triggers a request.
                if (scrollView.isAtTop()) {
                } else if (scrollView.isAtBottom()) {// 当下拉到底部时触发加载更多的接口请求数据
                    // Both checks prevent duplicate requests. While a request is in flight the
                    // list reports loading, and after the last page judgeCanLoadMore is false. For
                    // example, with page 3 of 3 loaded, stopping at the bottom again sends
                    // nothing.
                    if (!commentLv.isLoading()) {
                        if (judgeCanLoadMore) {
                            commentLv.startLoading();
                            pageNum++;
                            queryProblemList(pageNum, pageCount_position);
                        }
                    }
                }
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });

        // The first load requests page 1 with a count of 1, so no pageCount parameter is sent.
        queryProblemList(pageNum, pageCount_position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            // Unlike swipe refresh, reload empties the adapter at once and does not set isRefresh,
            // so the refresh spinner is not touched.
            case R.id.tv_reload_handle:
                judgeCanLoadMore = true;
                pageNum = 1;
                pageCount_position = 1;
                commentLv.startLoading();
                commonProblemAdapter.clearList();
                queryProblemList(pageNum, pageCount_position);
                break;

            default:
                break;
        }
    }

    /**
     * 问题列表
     * @param pageNum 页码
     * @param count 总页数
     */
    private void queryProblemList(final int pageNum, int count) {
        ShowLoadDialog.showDialog(this,
                getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("pageNum", String.valueOf(pageNum));
        // A count of 1 or less is left out, so pageCount is only sent after the server has
        // reported more than one page.
        if (count > 1) {
            map.put("pageCount", String.valueOf(count));
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_PROBLEMLIST], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String results) {
                // The dialog is closed before parsing, so a reply that fails to parse still leaves
                // no dialog open. Such a reply is handled below as a failed request.
                ShowLoadDialog.stopDialog();
                layout_dataError.setVisibility(View.GONE);
                LogShowUtils.I(results);
                try{
                    ProblemListResult problemListResult = FastJsonUtils.getSingleBean(results, ProblemListResult.class);
                    switch (problemListResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            if (isRefresh) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                isRefresh = false;
                                commonProblemAdapter.clearList();
                            }

                            ProblemDetail problemDetail = problemListResult.getData();
                            if (problemDetail != null){
                                // The reported value becomes the new total. It is then compared
                                // with the page just requested to decide whether more pages exist.
                                pageCount_position = problemDetail.getPageNum();
                                final List<ProblemInfo> problemInfos = problemDetail.getList();
                                if (problemInfos!= null && problemInfos.size()>0){
                                    commentLv.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);

                                    commonProblemAdapter.addList(problemInfos);
                                    commonProblemAdapter.notifyDataSetChanged();

                                    // The listener is set again on every non-empty page. It reads
                                    // the item from the parent at the tapped position, so items
                                    // appended from later pages resolve correctly.
                                    commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            ProblemInfo info = (ProblemInfo) parent.getItemAtPosition(position);
                                            Utils.gotoWebX5Activity(CommonProblemActivity.this, "https://www.app.example/html/problem.html?problemId=" + info.getProblemId(),
                                                    getResources().getString(R.string.str_commonProblem));
                                        }
                                    });

                                    // Worked example: requesting page 2 when the server reports 3
                                    // keeps load-more on and just stops the footer spinner.
                                    // Requesting page 3 of 3 turns load-more off and marks the
                                    // list as fully loaded.
                                    if (pageNum >= pageCount_position){
                                        judgeCanLoadMore = false;
                                        commentLv.hasLoaded();
                                    }else{
                                        judgeCanLoadMore = true;
                                        commentLv.stopLoading();
                                    }
                                }else{
                                    // An empty or missing list shows the no-data layout only for
                                    // page 1. An empty later page leaves the items already shown
                                    // in place.
                                    if (pageNum == 1){
                                        commentLv.setVisibility(View.GONE);
                                        layout_noData.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else{
                                if (pageNum == 1){
                                    commentLv.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                }
                            }

                            break;

                        // A refusal or an unknown code is handled as a failed request: its
                        // message, the spinner stopped and the error layout with its reload
                        // button.
                        case ConstantUtils.RESULT_ERROR:
                            error(problemListResult.getMsg());
                            break;

                        // A rejected token or signature shows the server's message and sends the
                        // user to the login screen instead of the error layout.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(CommonProblemActivity.this, problemListResult.getMsg());
                            Utils.toLoginActivity(CommonProblemActivity.this);
                            break;
                        default:
                            error(problemListResult.getMsg());
                            break;
                    }
                }catch (Exception e){
                    //解析失败时按请求失败处理
                    error(getResources().getString(R.string.str_request_failure));
                }

            }

            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                // Connectivity is checked first, so the offline message takes priority over any
                // error text. Empty text, or text starting with "Failed", is replaced by the
                // generic server-failure message. Any other text is shown as received.
                if (!NetWorkUtil.isNetworkConnect(CommonProblemActivity.this)) {
                    ToastUtils.showToast(CommonProblemActivity.this,
                            getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(CommonProblemActivity.this,
                            getResources().getString(
                                    R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(CommonProblemActivity.this,
                            getResources().getString(
                                    R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(CommonProblemActivity.this,
                            error);
                }
                // The error layout replaces both the list and the no-data layout. Its reload
                // button restarts from page 1.
                layout_dataError.setVisibility(View.VISIBLE);
                commentLv.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);

            }
        });

    }


}

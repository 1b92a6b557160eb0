/*
 * Shows a paged bill list for one of four statuses, chosen by radio tabs. A tab change,
 * pull-to-refresh or the reload button resets paging to page 1 and calls queryExpendBillList,
 * while stopping at the bottom of the scroll view requests the next page. The fields type,
 * pageNum, pageCount_position and judgeCanLoadMore are shared between these handlers and the
 * response callbacks. A page-1 response replaces the adapter's rows and later pages append to
 * them. The server's page count decides whether paging continues, and a failed request shows the
 * error layout and stops paging.
 */
package com.altania.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.adapter.BillAdapter;
import com.altania.caruu.R;
import com.altania.entity.BillInfo;
import com.altania.entity.BillList;
import com.altania.entity.BillResult;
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

/**
 * 账单
 */

public class BillActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;

    private RadioGroup tab;
    private RadioButton rb_consumption;

    private LinearLayout layout_noData,layout_dataError;
    private TextView tv_reload_handle;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PageListScrollView scrollView;//监听的ScrollView
    private ImbeddedListView listView;//内嵌的ListView

    private BillAdapter billAdapter;





    /**
     * Holds the status sent for the checked tab; it stays empty until the first tab is checked.
     */
    private String type = "";//1.消费 2.返佣 3.充值 4.提现
    /**
     * Cleared when the last page arrives or a request fails; the scroll handler skips paging while
     * it is false.
     */
    private boolean judgeCanLoadMore = true;
    /**
     * The page to request; reset to 1 on every fresh load and raised by one for each scroll to the
     * bottom.
     */
    private int pageNum = 1;
    /**
     * The page count from the last successful response; it is sent as "pageCount" only when it is
     * above 1.
     */
    private int pageCount_position = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_bill));
        findViewById(R.id.tv_back).setOnClickListener(this);

        tab = (RadioGroup) findViewById(R.id.radioGroup_bill);
        rb_consumption = (RadioButton) findViewById(R.id.rb_consumption);
        // Each tab sets its status and restarts at page 1, so switching tabs replaces the list
        // instead of appending to it.
        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_consumption:
                        //消费账单
                        type = "1";
                        pageNum = 1;
                        pageCount_position = 1;
                        queryExpendBillList(type,pageNum,pageCount_position);

                        break;
                    case R.id.rb_recharge:
                        //充值账单
                        type = "3";
                        pageNum = 1;
                        pageCount_position = 1;
                        queryExpendBillList(type,pageNum,pageCount_position);

                        break;
                    case R.id.rb_putForward:
                        //提现账单
                        type = "4";
                        pageNum = 1;
                        pageCount_position = 1;
                        queryExpendBillList(type,pageNum,pageCount_position);

                        break;
                    case R.id.rb_rakeBack:
                        //返佣账单
                        type = "2";
                        pageNum = 1;
                        pageCount_position = 1;
                        queryExpendBillList(type,pageNum,pageCount_position);

                        break;
                }
            }
        });
        // Checking the first tab fires the listener immediately, which sends the first request,
        // for status "1".
        rb_consumption.setChecked(true);


        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        listView = (ImbeddedListView) findViewById(R.id.listView);
        listView.setFocusable(false);

        billAdapter = new BillAdapter(this);
        listView.setAdapter(billAdapter);

        //设置下拉刷新数据
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging and resets the list footer before reloading page 1; the
                // success handler clears the adapter when it sees the refresh indicator.
                judgeCanLoadMore = true;
                listView.refreshLoad();
                pageNum = 1;
                pageCount_position = 1;
                queryExpendBillList(type,pageNum,pageCount_position);
            }
        });

        //监听上拉和下拉
        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                // Loads more only when stopped at the bottom of a scrolled view, with no load in
                // progress and more pages remaining; pageNum is advanced before the request is
                // sent.
                if(!scrollView.isAtTop() && scrollView.isAtBottom()){
                    //当前为底部位置状态
                    if(listView.isLoading() || !judgeCanLoadMore){
                        return;
                    }

                    listView.startLoading();
                    pageNum ++;

                    //分页调用接口
                    queryExpendBillList(type,pageNum,pageCount_position);
                }
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_reload_handle:
                //重载
                pageNum = 1;
                pageCount_position = 1;
                queryExpendBillList(type,pageNum,pageCount_position);
                break;
        }
    }

    /**
     * The pageNum parameter shadows the field, and the callbacks use this captured value, so each
     * response is judged by the page it was requested for.
     */
    private void queryExpendBillList(final String status, final int pageNum, int pageCount){
        ShowLoadDialog.showDialog(this,getResources().getString(R.string.str_requestData_hint));

        String token = sp.getString("token","");

        OKHttpUitls httpUitls = new OKHttpUitls();

        Map<String, String> params = new HashMap<String, String>();
        // Every request carries posttime, mark and sign from Utils helpers, plus status and
        // pageNum; the token is passed to postWithToken separately.
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));

        params.put("status",status);//状态 1.消费,2.返佣,3.充值,4.提现
        params.put("pageNum",String.valueOf(pageNum));
        // Omitted on fresh loads, because pageCount_position is reset to 1 before each of them.
        if(pageCount > 1){
            params.put("pageCount",String.valueOf(pageCount));
        }

        httpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYEXPENDBILLLIST],token);
        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String message) {
                ShowLoadDialog.stopDialog();
                if(mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                // Checks for no network first; an empty message or one starting with "Failed" maps
                // to the server-failure text, and any other message is shown as received.
                if(!NetWorkUtil.isNetworkConnect(BillActivity.this)){
                    ToastUtils.showToast(BillActivity.this,getResources().getString(R.string.str_networkNotConnected));
                } else if(TextUtils.isEmpty(message)){
                    ToastUtils.showToast(BillActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                } else if(message.startsWith("Failed")){
                    ToastUtils.showToast(BillActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(BillActivity.this,message);
                }
                // Any failure shows the error layout and blocks scroll paging until a
                // pull-to-refresh or a later successful load re-enables it.
                judgeCanLoadMore = false;
                layout_dataError.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String json) {
                LogShowUtils.I(getLocalClassName() + "____" + json);
                ShowLoadDialog.stopDialog();
                layout_dataError.setVisibility(View.GONE);
                // A refresh clears the old rows, and page 1 clears them too, so a fresh load
                // replaces the list instead of appending.
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                    billAdapter.clearList();
                }

                if(pageNum == 1){
                    billAdapter.clearList();
                }

                try{
                    BillResult billResult = FastJsonUtils.getSingleBean(json,BillResult.class);
                    switch (billResult.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            BillList billList = billResult.getData();
                            if(billList != null){

                                // Taken from the server before the rows are checked, so it is
                                // updated even when the page is empty.
                                pageCount_position = billList.getPageCount();
                                List<BillInfo> billInfos = billList.getList();
                                if(billInfos != null && billInfos.size() > 0){
                                    listView.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    billAdapter.addList(billInfos,status);
                                    billAdapter.notifyDataSetChanged();

                                    // Example: with a page count of 3, pages 1 and 2 keep loading
                                    // enabled and call stopLoading, and page 3 meets 3 >= 3,
                                    // disables loading and calls hasLoaded. A single-page result
                                    // goes through loadComplete instead.
                                    if(pageNum >= pageCount_position){
                                        if(pageNum == 1){
                                            judgeCanLoadMore = false;
                                            listView.loadComplete();
                                        } else {
                                            judgeCanLoadMore = false;
                                            listView.hasLoaded();
                                        }
                                    } else {
                                        judgeCanLoadMore = true;
                                        listView.stopLoading();
                                    }
                                } else {
                                    // An empty list, or missing data, shows the no-data layout in
                                    // place of the list.
                                    listView.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                listView.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            }

                            break;
                        // Shows only the server message; the list and no-data layout keep their
                        // previous state, and the error layout stays hidden.
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(BillActivity.this,billResult.getMsg());
                            break;
                        // For token and sign failures, shows the message and sends the user to the
                        // login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(BillActivity.this,billResult.getMsg());
                            Utils.toLoginActivity(BillActivity.this);
                            break;
                    }



                } catch (Exception e){
                    // A parse failure or any other exception while handling the response is
                    // treated like a failed request.
                    judgeCanLoadMore = false;
                    layout_dataError.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.GONE);
                }
            }
        });
    }
}

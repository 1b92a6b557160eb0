/*
 * Shows a shop category page: a banner and a paged grid of goods, filled by two chained server
 * calls. loadInfo posts to the shop endpoint; on success it stores the returned category id,
 * resets paging to page 1, fills the banner and calls queryProductList. queryProductList fetches
 * one page of goods and then either replaces or appends to the grid. The first load,
 * pull-to-refresh and the reload text all start at loadInfo, while reaching the bottom of the
 * scroll view asks for the next page. The scroll listener and the reply callbacks share page,
 * pageCount_position, judgeCanLoadMore and isOneLoad, and the hosting activity must be a
 * UShopActivity because both request methods cast to it for the token.
 */
package com.altania.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lany.banner.BannerView;
import com.umeng.analytics.MobclickAgent;
import com.altania.activity.GoodsWebViewActivity;
import com.altania.activity.UShopActivity;
import com.altania.adapter.GoodsAdapter;
import com.altania.caruu.R;
import com.altania.entity.GoodsDetail;
import com.altania.entity.GoodsInfoResult;
import com.altania.entity.GoodsList;
import com.altania.entity.ProductDisplay;
import com.altania.entity.UShopDetail;
import com.altania.entity.UShopResult;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.MyGridView;
import com.altania.view.PageListScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配件饰品
 */
public class PartsAndAccessoriesFragment extends Fragment implements View.OnClickListener {
    /**
     * Carousel filled from the shop reply's shufflingList, and only when that list is non-empty.
     */
    private BannerView bannerView;
    private MyGridView commentLv;
    private GoodsAdapter goodsAdapter;
    private LinearLayout layout_productList;
    private PageListScrollView scrollView;
    /**
     * Category id from the last successful shop reply; every product-list request sends it as
     * typeId.
     */
    private String str_typeId;
    /**
     * Last page number requested: a successful shop reply resets it to 1, and the scroll listener
     * raises it before each next-page request; setNoData shows the empty state only while it is 1.
     */
    private int page = 1;
    private LinearLayout layout_footer;        // “正在加载更多”
    private boolean judgeCanLoadMore = true;// 判断是否可以继续加载更多，如果再加载更多，数据为空，则不能再加载
    /**
     * Total page count from the last product-list reply, starting at 1; a request sends it as
     * pageCount only when it is above 1, and a reply compares it with pageNum to end paging.
     */
    private int pageCount_position = 1;

    private LinearLayout layout_noData;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The footer's spinner and text switch between the "loading more" state and the "all data
     * loaded" state.
     */
    private ProgressBar loading_bar;
    private TextView loading_text;

    private LinearLayout layout_dataError;
    private TextView tv_reload_handle;

    /**
     * Set by the scroll listener before it asks for a next page and cleared by the product-list
     * reply callbacks.
     */
    private boolean isOneLoad = false;// 判断是否在加载数据，在加载数据的过程中，不让调用加载方法

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_shop_parts, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe); // 下拉刷新控件
        scrollView = (PageListScrollView) inflate.findViewById(R.id.scrollView);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        bannerView = (BannerView) inflate.findViewById(R.id.bannerView);
        commentLv = (MyGridView) inflate.findViewById(R.id.gv_kids);
        layout_productList = (LinearLayout) inflate.findViewById(R.id.layout_productList);
        loading_bar = (ProgressBar) inflate.findViewById(R.id.loading_bar);
        loading_text = (TextView) inflate.findViewById(R.id.loading_text);

        commentLv.setFocusable(false);
        layout_footer = (LinearLayout) inflate.findViewById(R.id.layout_footer);
        commentLv.setFocusable(false);
        goodsAdapter = new GoodsAdapter(getActivity());
        // The adapter starts empty; a refresh reply or any page-1 reply clears it before new goods
        // are added.
        commentLv.setAdapter(goodsAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override// 当下拉刷新的时候，重新更新数据
            public void onRefresh() {
                // Allows paging again after a last page or an earlier error set the flag to false.
                judgeCanLoadMore = true;
                loadInfo();// 重新加载数据
            }
        });

        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                // When the content is shorter than the view, it is at the top and the bottom at
                // once, so no next page is requested.
                if (!scrollView.isAtTop() && scrollView.isAtBottom()) {// 滑到底部
                    // 判断是否可以加载更多
                    if (judgeCanLoadMore) {
                        // 判断是否在加载数据
                        if (!isOneLoad && !mSwipeRefreshLayout.isRefreshing()) {
                            isOneLoad = true;
                            // For example, after page 1 of a 3-page list this sends pageNum=2 and
                            // pageCount=3.
                            page++;// 查询下一页数据,第二页开始
                            queryProductList(str_typeId,page,pageCount_position);
                        }
                    }
                }
            }

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {// ScrollView滑动的距离

            }

            @Override
            public void onScrolling() {// ScrollView正在滑动

            }
        });

        layout_noData = (LinearLayout) inflate.findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) inflate.findViewById(R.id.layout_dataError);// 加载网络数据出错显示项
        tv_reload_handle = (TextView) inflate.findViewById(R.id.tv_reload_handle);
        // The fragment's own onClick handles the reload text.
        tv_reload_handle.setOnClickListener(this);

        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs here, once an activity is attached for the token and the dialog.
        loadAllInfo();
    }

    /**
     * 加载所有信息
     */
    private void loadAllInfo() {
        // 加载配件饰品的信息
        loadInfo();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_reload_handle:
                // Does the same as a pull-to-refresh: it re-enables paging and restarts from the
                // shop call.
                judgeCanLoadMore = true;
                loadInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 加载信息数据
     */
    private void loadInfo() {
        String tokenStr = ((UShopActivity) getActivity()).getToken();

        // The blocking dialog is stopped in both the error and success callbacks.
        ShowLoadDialog.showDialog(getActivity(), getResources().getString(R.string.str_requestData_hint));
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<String, String>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        params.put("index", "1");
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_USHOP], tokenStr);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                // Stops the refresh spinner and the dialog before the detached check, so neither
                // is left running when the fragment is gone.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                ShowLoadDialog.stopDialog();
                if (getActivity() == null) {
                    return;
                }

                // Message order: no network gives the not-connected text, an empty or "Failed…"
                // message gives the generic server-failure text, and any other message is shown as
                // it is.
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(getActivity(), errorMsg);
                }
                // The error panel takes the place of the list, the empty view and the footer; the
                // reload text inside it starts loadInfo again.
                layout_dataError.setVisibility(View.VISIBLE);
                layout_noData.setVisibility(View.GONE);
                layout_productList.setVisibility(View.GONE);
                layout_footer.setVisibility(View.GONE);
            }

            @Override
            public void success(String json) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I("U商城--配件饰品___" + json);
                // Any exception thrown while parsing or handling the reply is caught and dropped.
                try {
                    UShopResult result = FastJsonUtils.getSingleBean(json, UShopResult.class);
                    int code = result.getCode();
                    // Only code 0 goes on to the product list, whose reply ends a pull-to-refresh.
                    if (code != ConstantUtils.RESULT_SUCCESS) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS:
                            UShopDetail uShopDetail = result.getData();
                            str_typeId = uShopDetail.getTypeId();
                            // Paging restarts, so the first product request asks for page 1 and
                            // sends no pageCount.
                            page = 1;
                            pageCount_position = 1;
                            queryProductList(str_typeId,page,pageCount_position);

                            List<ProductDisplay> shufflingList = uShopDetail.getShufflingList();
                            // With an empty or missing list the banner is left as it was.
                            if (shufflingList != null && shufflingList.size() > 0) {
                                Utils.showBanner(getActivity(), bannerView, shufflingList, 1);
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), result.getMsg());
                            break;
                        // Both codes show the server message and open the login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:// 需要重新登录
                            ToastUtils.showToast(getActivity(), result.getMsg());
                            Utils.toLoginActivity(getActivity());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The lock covers only building and posting the request; the listener callbacks run later
     * outside it.
     */
    private  synchronized void queryProductList(String typeId, int pageNum, int pageCount) {
        String token = ((UShopActivity) getActivity()).getToken();

        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        params.put("typeId", typeId);
        params.put("pageNum", String.valueOf(pageNum));
        // For example, page 1 after a reset sends no pageCount, while page 4 after a reply
        // reporting 6 pages sends pageCount=6.
        if (pageCount > 1) {
            params.put("pageCount", String.valueOf(pageCount));
        }
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYPRODUCTLIST], token);

        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                //判断是否在刷新状态中，是的话就结束刷新状态
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Any product-list error stops scroll paging until a refresh or reload sets
                // judgeCanLoadMore again, and hides the footer.
                judgeCanLoadMore = false;
                isOneLoad = false;
                layout_footer.setVisibility(View.GONE);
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
                // The footer was already hidden above, so only the error panel stays visible.
                layout_dataError.setVisibility(View.VISIBLE);
                layout_noData.setVisibility(View.GONE);
                layout_productList.setVisibility(View.GONE);
            }

            @Override
            public void success(String json) {
                LogShowUtils.I("配件饰品——————"+json);
                // Nothing in the view is touched once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                layout_dataError.setVisibility(View.GONE);
                // A pull-to-refresh empties the adapter and restores the "loading more" footer,
                // and page 1, from a reload too, replaces the list. Other replies append to what
                // is already listed.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    loading_bar.setVisibility(View.VISIBLE);
                    loading_text.setText(getActivity().getResources().getString(R.string.str_LoadinglMore));
                    goodsAdapter.clearList();
                }
                if (pageNum == 1) {
                    goodsAdapter.clearList();
                }
                isOneLoad = false;
                // The footer is shown before the code is read, so it also shows for error or login
                // replies.
                layout_footer.setVisibility(View.VISIBLE);

                try {
                    GoodsInfoResult result = FastJsonUtils.getSingleBean(json, GoodsInfoResult.class);
                    if (result != null) {
                        // A reply that parses to null is ignored after the list has been cleared
                        // and the footer shown.
                        int code = result.getCode();
                        switch (code) {
                            case ConstantUtils.RESULT_ERROR:
                                ToastUtils.showToast(getActivity(), result.getMsg());
                                break;
                            case ConstantUtils.RESULT_SUCCESS:
                                GoodsList goodsList = result.getData();
                                if (goodsList != null) {
                                    // The reported total is stored before the items are checked,
                                    // so it holds for the next request even if this page is empty.
                                    pageCount_position=goodsList.getPageCount();
                                    List<GoodsDetail> productList = goodsList.getProductList();
                                    if (productList != null && productList.size() > 0) {
                                        layout_noData.setVisibility(View.GONE);
                                        layout_productList.setVisibility(View.VISIBLE);
                                        // For example, pageNum 3 with 3 pages ends paging, hides
                                        // the spinner and shows the data-loaded text, while
                                        // pageNum 2 of 3 keeps paging on.
                                        if (pageNum >= pageCount_position) {
                                            judgeCanLoadMore = false;
                                            loading_bar.setVisibility(View.GONE);
                                            loading_text.setText(getActivity().getResources().getString(R.string.str_dataHasLoaded));
                                        } else {
                                            judgeCanLoadMore = true;
                                        }
                                        // Appended after any clear above, so later pages grow the
                                        // grid below what is already listed.
                                        goodsAdapter.addList(productList);
                                        goodsAdapter.notifyDataSetChanged();

                                        // Set again on every non-empty page; a tapped item is
                                        // taken from the grid by position and passed as a
                                        // serialized GoodsDetail under "info".
                                        commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                GoodsDetail itemAtPosition = (GoodsDetail) parent.getItemAtPosition(position);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("info",itemAtPosition);
                                                Utils.gotoActivityWithBundle(getActivity(), GoodsWebViewActivity.class, bundle);
                                            }
                                        });

                                    } else {
                                        // An empty later page changes nothing here, because
                                        // setNoData acts only when page is 1, so the items already
                                        // shown stay.
                                        setNoData();
                                    }
                                } else {
                                    setNoData();
                                }
                                break;
                            case ConstantUtils.RESULT_TOKENILLEGAL:
                            case ConstantUtils.RESULT_INVALIDSIGN:// 需要重新登录
                                ToastUtils.showToast(getActivity(), result.getMsg());
                                Utils.toLoginActivity(getActivity());
                                break;
                            default:
                                break;
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    private void setNoData() {
        // For example, page 1 with no goods hides the footer and list and shows the empty view,
        // while page 3 with no goods leaves the screen as it is.
        if (page == 1) {
            layout_footer.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
            layout_productList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen");// 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}

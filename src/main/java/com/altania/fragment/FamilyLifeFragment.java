/*
 * Shows a shop section inside UShopActivity. Once the activity exists, the fragment posts a
 * request with the activity's token for section data. From the reply it takes a type id and a
 * banner list, then requests the first page of products for that type into a grid. The two network
 * callbacks and the scroll listener share the paging state held in page, pageCount_position,
 * judgeCanLoadMore and isOneLoad. Scrolling to the bottom requests the next page, while
 * swipe-to-refresh and the reload text rerun the whole chain from the section request. Four panels
 * (product list, no data, data error, footer) are switched by visibility to show the current
 * state.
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

public class FamilyLifeFragment extends Fragment implements View.OnClickListener {
    private BannerView bannerView;
    private PageListScrollView scrollView;
    private LinearLayout layout_productList, layout_dataError, layout_footer;
    private MyGridView commentLv;
    private GoodsAdapter goodsAdapter;
    /**
     * Page number of the last product page requested. Each successful section reply resets it to
     * 1, and the scroll listener increments it just before each load-more request.
     */
    private int page = 1;
    private LinearLayout layout_noData;
    private TextView tv_reload_handle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar loading_bar;
    private TextView loading_text;
    /**
     * Type id taken from the section reply and sent with every product request, first page and
     * later pages alike. It stays null until a section request has succeeded.
     */
    private String str_typeId;

    /**
     * Total page count from the last product reply, reset to 1 by each successful section reply.
     * It is sent as pageCount only when above 1, and it is compared with the requested page to
     * decide whether more pages remain.
     */
    private int pageCount_position = 1;

    /**
     * judgeCanLoadMore turns false once the last page arrives or a product request fails, and
     * refresh or reload sets it back to true. isOneLoad is true while a load-more request is in
     * flight and is cleared by either product callback, so stopping at the bottom again cannot
     * start a second request.
     */
    private boolean judgeCanLoadMore = true, isOneLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.layout_shop_parts, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe);
        scrollView = (PageListScrollView) view.findViewById(R.id.scrollView);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);

        bannerView = (BannerView) view.findViewById(R.id.bannerView);
        commentLv = (MyGridView) view.findViewById(R.id.gv_kids);
        layout_productList = (LinearLayout) view
                .findViewById(R.id.layout_productList);

        loading_bar = (ProgressBar) view
                .findViewById(R.id.loading_bar);

        loading_text = (TextView) view
                .findViewById(R.id.loading_text);

        // Keeps the grid from taking focus, so filling it does not pull the enclosing scroll view
        // to the grid.
        commentLv.setFocusable(false);
        layout_footer = (LinearLayout) view.findViewById(R.id.layout_footer);

        commentLv.setFocusable(false);

        // The one adapter collects products across pages; only clearList empties it.
        goodsAdapter = new GoodsAdapter(getActivity());
        commentLv.setAdapter(goodsAdapter);

        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Re-enables paging before rerunning the section request. The refresh
                        // spinner keeps turning until one of the callbacks switches it off.
                        judgeCanLoadMore = true;
                        loadInfo();
                    }
                });

        scrollView.setOnScrollListener(new PageListScrollView.OnScrollListener() {
            @Override
            public void onScrollStopped() {
                // Loads more only when scrolling stopped at the bottom but not at the top, paging
                // is allowed, no load-more is in flight and no refresh is running. A list shorter
                // than the screen is at both top and bottom, so it never triggers a request.
                if (!scrollView.isAtTop() && scrollView.isAtBottom()) {
                    if (judgeCanLoadMore) {
                        if (!isOneLoad) {
                            if (!mSwipeRefreshLayout.isRefreshing()) {
                                isOneLoad = true;
                                // The page is advanced before the request is sent, and the success
                                // callback compares this new value with the page count.
                                page++;
                                queryProductList(str_typeId, page, pageCount_position);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrolling() {

            }
        });

        layout_noData = (LinearLayout) view.findViewById(R.id.layout_noData);

        layout_dataError = (LinearLayout) view
                .findViewById(R.id.layout_dataError);

        tv_reload_handle = (TextView) view.findViewById(R.id.tv_reload_handle);
        // The reload text, shown inside the error panel, is wired to the same handler as refresh.
        tv_reload_handle.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits for onActivityCreated because loadInfo reads the token from the
        // host activity.
        loadAllInfo();
    }

    private void loadAllInfo() {
        loadInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_reload_handle:
                // Same reset as swipe-to-refresh: paging is re-enabled and the chain restarts from
                // the section request.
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


    private void loadInfo() {
        // The host must be a UShopActivity; any other activity makes this cast throw
        // ClassCastException.
        UShopActivity activity = (UShopActivity) getActivity();
        String token=activity.getToken();

        // A loading dialog covers the screen until either callback stops it.
        ShowLoadDialog.showDialog(getActivity(), getResources().getString(R.string.str_requestData_hint));

        OKHttpUitls oKHttpUitls = new OKHttpUitls();

        // Every request carries a timestamp, a device id and the app's certificate SHA-1 as sign.
        // This one also sends index fixed at "2".
        Map<String, String> params = new HashMap<String, String>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark",
                Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        params.put("index", "2");

        oKHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_USHOP],token);
        oKHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {

            @Override
            public void success(String json) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I("居家生活___" + json);
                try {
                    // A parse failure or any other exception falls into the empty catch below,
                    // which leaves the screen as it is apart from the closed dialog.
                    UShopResult bean = FastJsonUtils.getSingleBean(json, UShopResult.class);
                    // Only code 0 goes on to the product list, whose answer ends a swipe refresh.
                    if (bean.getCode() != ConstantUtils.RESULT_SUCCESS) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    switch (bean.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            UShopDetail detail = bean.getData();
                            str_typeId = detail.getTypeId();
                            // A new section reply restarts paging at page 1 with a page count of
                            // 1. As a result, the first product request omits pageCount, and its
                            // reply replaces the grid contents.
                            page = 1;
                            pageCount_position = 1;
                            queryProductList(str_typeId, page, pageCount_position);

                            List<ProductDisplay> displays = detail
                                    .getShufflingList();
                            // The banner changes only when the reply holds at least one display,
                            // so a null or empty list keeps whatever banner is already shown.
                            if (displays != null && displays.size() > 0) {
                                Utils.showBanner(getActivity(), bannerView,
                                        displays, 1);
                            }

                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity(), bean.getMsg());

                            break;
                        // An illegal token and an invalid sign are handled alike: the server
                        // message is shown and the user is sent to login. Codes matching no case
                        // do nothing more after the spinner is stopped.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                            ToastUtils.showToast(getActivity(), bean.getMsg());
                            Utils.toLoginActivity(getActivity());

                            break;
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(getActivity(), bean.getMsg());
                            Utils.toLoginActivity(getActivity());

                            break;

                    }
                }
                catch (Exception ex)  {

                }
            }

            @Override
            public void error(String result) {
                // The spinner and dialog are stopped before the activity check, so they close even
                // when the fragment has been detached.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                ShowLoadDialog.stopDialog();
                if (getActivity() == null) {
                    return;
                }

                // Picks the message in this order: no network, then an empty result or one
                // starting with "Failed" (both shown as server failure), and otherwise the raw
                // result text.
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils
                            .showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else if (result.startsWith("Failed")) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(getActivity(), result);
                }


                // Only the error panel stays visible; the list, no-data panel and footer are
                // hidden.
                layout_dataError.setVisibility(View.VISIBLE);
                layout_noData.setVisibility(View.GONE);
                layout_productList.setVisibility(View.GONE);
                layout_footer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the same common parameters as loadInfo, plus typeId and pageNum. For example, page 1
     * after a section reply sends no pageCount, while page 2 of 3 sends pageCount "3".
     */
    private synchronized void queryProductList(String typeId,
                                               int pageNum, int pageCount) {

        UShopActivity activity = (UShopActivity) getActivity();
        String       token=activity.getToken();

        OKHttpUitls oKHttpUitls = new OKHttpUitls();

        Map<String, String> params = new HashMap<String, String>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark",
                Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(getActivity()));
        params.put("typeId", typeId);
        params.put("pageNum", String.valueOf(pageNum));
        if (pageCount > 1) {

            params.put("pageCount", String.valueOf(pageCount));
        }

        oKHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYPRODUCTLIST],token);
        oKHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void success(String result) {
                LogShowUtils.I("——————居家生活" + result);
                // A reply that arrives after the fragment has left its activity is dropped before
                // any view or resource is touched.
                if (getActivity() == null) {
                    return;
                }
                layout_dataError.setVisibility(View.GONE);
                // A result arriving during a swipe refresh clears the list and resets the footer to
                // its "loading more" state. Page 1, from a reload too, replaces the list.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    loading_bar.setVisibility(View.VISIBLE);
                    loading_text.setText(getActivity().getResources()
                            .getString(R.string.str_LoadinglMore));
                    goodsAdapter.clearList();
                }
                if (pageNum == 1) {
                    goodsAdapter.clearList();
                }

                // Clearing isOneLoad and showing the footer before parsing means that even a reply
                // which fails to parse frees the next load-more.
                isOneLoad = false;
                layout_footer.setVisibility(View.VISIBLE);
                try {
                    GoodsInfoResult bean = FastJsonUtils.getSingleBean(result,GoodsInfoResult.class);
                    if (bean != null) {

                        switch (bean.getCode()) {
                            case ConstantUtils.RESULT_SUCCESS:
                                GoodsList goodsList = bean.getData();
                                if (goodsList != null) {
                                    // The page count is updated from this reply before the
                                    // comparison below. For example, a reply with pageCount 2 for
                                    // page 2 gives 2 >= 2: paging stops, the footer spinner hides
                                    // and the "all loaded" text appears. Page 1 of 3 keeps paging
                                    // on.
                                    pageCount_position = goodsList
                                            .getPageCount();
                                    List<GoodsDetail> displays = goodsList
                                            .getProductList();
                                    if (displays != null && displays.size() > 0) {

                                        layout_noData.setVisibility(View.GONE);
                                        layout_productList
                                                .setVisibility(View.VISIBLE);
                                        if (pageNum >= pageCount_position) {
                                            judgeCanLoadMore = false;
                                            loading_bar.setVisibility(View.GONE);
                                            loading_text.setText(getActivity()
                                                    .getResources()
                                                    .getString(R.string.str_dataHasLoaded));
                                        }
                                        else {
                                            judgeCanLoadMore = true;
                                        }
                                        // addList appends this page to the items already in the
                                        // adapter, and notifyDataSetChanged redraws the grid.
                                        goodsAdapter.addList(displays);
                                        goodsAdapter.notifyDataSetChanged();

                                        // 商品点击监听
                                        commentLv
                                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(
                                                            AdapterView<?> parent,
                                                            View itemView, int position,
                                                            long id) {
                                                        GoodsDetail info = (GoodsDetail) parent
                                                                .getItemAtPosition(position);

                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(
                                                                "info", info);

                                                        Utils.gotoActivityWithBundle(
                                                                getActivity(),
                                                                GoodsWebViewActivity.class,
                                                                bundle);
                                                    }
                                                });
                                    } else {
                                        // A null product list and an empty one are treated the
                                        // same as a missing data object.
                                        setNoData();
                                    }
                                } else {
                                    setNoData();
                                }

                                break;
                            case ConstantUtils.RESULT_ERROR:
                                ToastUtils.showToast(getActivity(),
                                        bean.getMsg());

                                break;
                            // Same handling as in loadInfo: the message is shown and the user is
                            // sent to login.
                            case ConstantUtils.RESULT_TOKENILLEGAL:
                                ToastUtils.showToast(getActivity(),
                                        bean.getMsg());
                                Utils.toLoginActivity(getActivity());

                                break;
                            case ConstantUtils.RESULT_INVALIDSIGN:
                                ToastUtils.showToast(getActivity(),
                                        bean.getMsg());
                                Utils.toLoginActivity(getActivity());

                                break;

                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void error(String result) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // After a product request fails, paging stays off until refresh or reload. The
                // footer is hidden, and the error panel replaces the grid even when earlier pages
                // were already loaded.
                judgeCanLoadMore = false;
                isOneLoad = false;
                layout_footer.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }

                // Uses the same message choice as the section request's error handler.
                if (!NetWorkUtil.isNetworkConnect(getActivity())) {
                    ToastUtils
                            .showToast(getActivity(), getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));

                } else if (result.startsWith("Failed")) {

                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils
                            .showToast(getActivity(), result);
                }

                layout_dataError.setVisibility(View.VISIBLE);
                layout_noData.setVisibility(View.GONE);
                layout_productList.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Acts only while page is 1. An empty reply for a later page leaves the loaded items and the
     * footer on screen.
     */
    private void setNoData() {
        if (page == 1) {
            layout_footer.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
            layout_productList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an analytics page record named "MainScreen"; onPause ends it under the same name,
        // so the two calls stay paired across each resume and pause.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}

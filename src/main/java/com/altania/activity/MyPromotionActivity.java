/*
 * Loads and shows the signed-in user's promotion commission: a total amount, a count of promoted
 * users and a list of entries. getMinePromote shows a loading dialog and posts a signed,
 * token-bearing request. Its callbacks stop the pull-to-refresh spinner and the dialog, then
 * switch between the list, a no-data panel and an error panel. The same request runs on create, on
 * pull-to-refresh and when the reload text on the error panel is tapped.
 */
package com.altania.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.adapter.PromoteAdapter;
import com.altania.caruu.R;
import com.altania.entity.MinePromoteDetail;
import com.altania.entity.MinePromoteInfo;
import com.altania.entity.MinePromoteResult;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的推广
 */

public class MyPromotionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_totalCommission;
    private TextView tv_promotionNumber;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    /**
     * Shown when the server returns an error code or when the data or its list is null or empty.
     */
    private LinearLayout layout_noData;
    /**
     * Shown after a transport failure or an unparsable response; its reload text reissues the
     * request.
     */
    private LinearLayout layout_dataError;
    private TextView tv_reload_handle;

    /**
     * Created once and reused; each successful load with entries replaces its list through
     * setList.
     */
    private PromoteAdapter promoteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minepromote);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_myCommission));
        findViewById(R.id.tv_back).setOnClickListener(this);


        tv_totalCommission = findViewById(R.id.tv_totalCommission);
        tv_promotionNumber = findViewById(R.id.tv_promotionNumber);

        mSwipeRefreshLayout = findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);
        listView = findViewById(R.id.listView);
        // A transparent selector, so tapped rows get no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        promoteAdapter = new PromoteAdapter(this);
        listView.setAdapter(promoteAdapter);

        layout_noData = findViewById(R.id.layout_noData);
        layout_dataError = findViewById(R.id.layout_dataError);
        tv_reload_handle = findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);

        // Pull-to-refresh reuses the full request; both callbacks turn the spinner off again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMinePromote();
            }
        });
        // The first load, which opens the loading dialog before any content is shown.
        getMinePromote();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_reload_handle:
                getMinePromote();
                break;
            default:
                break;
        }
    }

    /**
     * A new OKHttpUitls is made for each call. The response goes to one of two callbacks: error
     * for a failed call, success for any reply, which is then parsed and branched on its result
     * code.
     */
    private void getMinePromote() {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        // posttime, mark and sign are the same three fields NewWebActivity sends with its
        // view-count request.
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEPROMOTE], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String msg) {
                // Only a pull-to-refresh leaves the spinner running; the dialog is closed in every
                // case.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                ShowLoadDialog.stopDialog();
                // Message choice: with no connectivity, the network string. An empty msg or one
                // starting with "Failed" (e.g. "Failed to connect…") gets the generic
                // server-failure string. Any other msg is shown verbatim.
                if (!NetWorkUtil.isNetworkConnect(MyPromotionActivity.this)) {
                    ToastUtils.showToast(MyPromotionActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(MyPromotionActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (msg.startsWith("Failed")) {
                            ToastUtils.showToast(MyPromotionActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(MyPromotionActivity.this, msg);
                        }
                    }
                }
                // The error panel replaces both the list and the empty panel, which leaves the
                // reload text reachable.
                layout_dataError.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String result) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                ShowLoadDialog.stopDialog();
                // Any response hides the error panel before parsing; one that fails to parse
                // shows it again.
                layout_dataError.setVisibility(View.GONE);
                LogShowUtils.I(MyPromotionActivity.this.getLocalClassName() + "____" + result);
                try {
                    // A null bean or a parse failure throws inside this try; the catch below turns
                    // it into the error panel.
                    MinePromoteResult bean = FastJsonUtils.getSingleBean(result, MinePromoteResult.class);
                    switch (bean.getCode()) {
                        // A server-side error shows its message and the empty panel.
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(MyPromotionActivity.this, bean.getMsg());
                            listView.setVisibility(View.GONE);
                            layout_noData.setVisibility(View.VISIBLE);
                            break;
                        // An illegal token or an invalid sign both send the user to login; the
                        // list and panels stay as they were.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(MyPromotionActivity.this, bean.getMsg());
                            Utils.toLoginActivity(MyPromotionActivity.this);
                            break;
                        case ConstantUtils.RESULT_SUCCESS:
                            MinePromoteDetail minePromoteDetail = bean.getData();
                            // Missing data is treated the same as an empty list.
                            if (minePromoteDetail != null) {
                                String totalCommission = minePromoteDetail.getAmount();
                                tv_totalCommission.setText(totalCommission);
                                int promotionNumber = minePromoteDetail.getNum();
                                // Converted to a String because TextView.setText(int) treats an
                                // int as a resource id.
                                tv_promotionNumber.setText(String.valueOf(promotionNumber));
                                List<MinePromoteInfo> promoteInfoList = minePromoteDetail.getPromoteList();
                                // With no entries the adapter keeps its previous list, but the
                                // list view is hidden.
                                if (promoteInfoList == null || promoteInfoList.size() <= 0) {
                                    listView.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    // The list is replaced before notify, so the ListView redraws
                                    // from the new entries.
                                    promoteAdapter.setList(promoteInfoList);
                                    promoteAdapter.notifyDataSetChanged();
                                }
                            } else {
                                listView.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Other codes leave the views as they are, with the error panel hidden.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    layout_dataError.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.GONE);
                }
            }
        });
    }

}

/*
 * Fetches the bank list from the server on opening and on each reload tap, then hands the tapped
 * BankInfo back to the caller. loadInfo posts a signed form with the stored token. Its error
 * callback shows a toast and the error panel. Its success callback hides that panel and shows
 * either the list or the no-data panel, depending on the response code and contents. Tapping a row
 * sets result RESULT_RESULTCODE with the BankInfo serialized under "info" and finishes; the back
 * button finishes without setting a result.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.adapter.SelectBankAdapter;
import com.altania.caruu.R;
import com.altania.entity.BankInfo;
import com.altania.entity.BankList;
import com.altania.entity.BankResult;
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
 * 选择银行的列表
 */
public class SelectBankListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_reload_handle;
    /**
     * The loadInfo callbacks toggle this error panel, the no-data panel and the list together to
     * show how the last request ended.
     */
    private LinearLayout layout_dataError;
    private LinearLayout layout_noData;
    private ListView listview;
    private SelectBankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbanklist);
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.str_bankList));
        layout_noData = (LinearLayout) findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listView);
        adapter = new SelectBankAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's item at the tapped position is cast to BankInfo and passed back
                // whole under "info".
                BankInfo info = (BankInfo) adapterView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The caller must check for RESULT_RESULTCODE to read "info"; finish right after
                // returns to it at once.
                setResult(ConstantUtils.RESULT_RESULTCODE, intent);
                finish();
            }
        });
        // Loading starts only after the adapter is attached, because the success callback fills
        // that adapter.
        loadInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_reload_handle:
                // A reload repeats the whole request with a new dialog and client; whichever
                // callback answers resets the panels.
                loadInfo();
                break;
        }
    }

    private void loadInfo() {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        // The token saved under "token", or "" if none; it is sent apart from the form fields.
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<String, String>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SELECTBANKLIST], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                // The toast is chosen in order: no connection; then an empty message or one
                // starting with "Failed", both shown as the generic server-connection text;
                // otherwise the message itself.
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(SelectBankListActivity.this)) {
                    ToastUtils.showToast(SelectBankListActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(SelectBankListActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(SelectBankListActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(SelectBankListActivity.this, errorMsg);
                }
                // Any failure shows only the error panel, whose tv_reload_handle calls loadInfo
                // again.
                layout_dataError.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String json) {
                LogShowUtils.I(getLocalClassName() + "_____" + json);
                ShowLoadDialog.stopDialog();
                // Hidden first, so a successful answer after an earlier failure clears the error
                // panel whatever code it carries.
                layout_dataError.setVisibility(View.GONE);
                try {
                    BankResult result = FastJsonUtils.getSingleBean(json, BankResult.class);
                    // RESULT_SUCCESS fills the list or shows it empty. RESULT_ERROR shows the
                    // server message with the no-data panel. An illegal token or invalid sign
                    // shows the message and opens login, leaving the panels as they were. Other
                    // codes change nothing more.
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            BankList data = result.getData();
                            // Missing data and a null or empty bankList both end in the no-data
                            // panel; e.g. a list of size 0 fails the size check and hides the
                            // list.
                            if (data == null) {
                                listview.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            } else {
                                List<BankInfo> bankList = data.getBankList();
                                if (bankList == null || bankList.size() <= 0) {
                                    listview.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                } else {
                                    listview.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    // setList hands the new rows to the adapter, and
                                    // notifyDataSetChanged then redraws them.
                                    adapter.setList(bankList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(SelectBankListActivity.this, result.getMsg());
                            listview.setVisibility(View.GONE);
                            layout_noData.setVisibility(View.VISIBLE);
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(SelectBankListActivity.this, result.getMsg());
                            Utils.toLoginActivity(SelectBankListActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}

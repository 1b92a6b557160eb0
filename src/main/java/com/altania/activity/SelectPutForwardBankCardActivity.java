/*
 * Lists the bank cards the server returns for the stored token so one can be picked, and hands the
 * picked BankCardInfo back to the caller. It reuses the activity_my_bank_card layout, retitles it,
 * and turns tv_save into an add button that opens AddBankCardActivity for a result.
 * queryMineBankCardList runs on create, on each reload tap, and when that add screen returns with
 * the expected request and result codes, so a newly added card shows up. An error shows the error
 * panel; a success shows the list or the no-data panel according to code and contents.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altania.adapter.SelectPutForwardBankCardAdapter;
import com.altania.caruu.R;
import com.altania.entity.BankCardInfo;
import com.altania.entity.BankCardList;
import com.altania.entity.MineBankCardeResult;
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
 * 选择提现的银行卡
 */
public class SelectPutForwardBankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_save;
    private SelectPutForwardBankCardAdapter bankCardAdapter;
    /**
     * Cast to RelativeLayout here, so activity_my_bank_card must declare layout_noData and
     * layout_dataError as RelativeLayouts or the casts in onCreate throw.
     */
    private RelativeLayout layout_noData;
    private RelativeLayout layout_dataError;
    private TextView tv_reload_handle;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_selectBanktype));
        // tv_save is reused as the add button: it is made visible, given the str_add text and
        // routed to onClick, which opens AddBankCardActivity.
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.str_add));
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        bankCardAdapter = new SelectPutForwardBankCardAdapter(this);
        listView.setAdapter(bankCardAdapter);
        layout_noData = (RelativeLayout) findViewById(R.id.layout_noData);
        layout_dataError = (RelativeLayout) findViewById(R.id.layout_dataError);
        tv_reload_handle = (TextView) findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);
        // The request starts as soon as the views exist; the item listener set just after only
        // matters once rows are tapped.
        queryMineBankCardList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped item is cast to BankCardInfo and returned whole under "info" with
                // RESULT_RESULTCODE, which the caller has to check; the back button returns
                // without a result.
                BankCardInfo cardInfo = (BankCardInfo) adapterView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", cardInfo);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(ConstantUtils.RESULT_RESULTCODE, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // onActivityResult reloads only when the request code equals RESULT_REQUSECODE and
                // the result code equals RESULT_RESULTCODE; any other return leaves the list as it
                // was.
                Utils.gotoActivityForResult(this, AddBankCardActivity.class);
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_reload_handle:
                queryMineBankCardList();
                break;
        }
    }

    /**
     * Same request shape as the other lists: a fresh OKHttpUitls client, a form of the
     * dateToStamp, getUniquePsuedoID and getCertificateSHA1Fingerprint values, and the stored
     * token ("" when absent) passed separately to ACTION_MINEBANKCARDLIST.
     */
    private void queryMineBankCardList() {
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<String, String>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEBANKCARDLIST], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                ShowLoadDialog.stopDialog();
                // The toast is chosen in order: no connection; an empty or "Failed"-prefixed
                // message as the generic server-connection text; otherwise the message itself.
                // After that, only the error panel stays visible.
                if (!NetWorkUtil.isNetworkConnect(SelectPutForwardBankCardActivity.this)) {
                    ToastUtils.showToast(SelectPutForwardBankCardActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(SelectPutForwardBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (errorMsg.startsWith("Failed")) {
                    ToastUtils.showToast(SelectPutForwardBankCardActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(SelectPutForwardBankCardActivity.this, errorMsg);
                }
                layout_dataError.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String json) {
                LogShowUtils.I(getLocalClassName() + json);
                ShowLoadDialog.stopDialog();
                // Cleared first, so a success after an earlier failure removes the error panel
                // whatever code comes back.
                layout_dataError.setVisibility(View.GONE);
                try {
                    MineBankCardeResult result = FastJsonUtils.getSingleBean(json, MineBankCardeResult.class);
                    // RESULT_SUCCESS shows the cards or the no-data panel. RESULT_ERROR shows a
                    // toast and the no-data panel. An illegal token or invalid sign shows a toast
                    // and opens login, leaving the panels as they were. Other codes change nothing
                    // more.
                    switch (result.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            BankCardList data = result.getData();
                            if (data == null) {
                                listView.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            } else {
                                List<BankCardInfo> bankList = data.getBankList();
                                // Null data or a null or empty list, e.g. zero cards, shows the
                                // no-data panel instead of the list.
                                if (bankList == null || bankList.size() <= 0) {
                                    listView.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    // setList hands the new cards to the adapter, and
                                    // notifyDataSetChanged redraws the rows; after an add, this is
                                    // how the new card appears.
                                    bankCardAdapter.setList(bankList);
                                    bankCardAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(SelectPutForwardBankCardActivity.this, result.getMsg());
                            listView.setVisibility(View.GONE);
                            layout_noData.setVisibility(View.VISIBLE);
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(SelectPutForwardBankCardActivity.this, result.getMsg());
                            Utils.toLoginActivity(SelectPutForwardBankCardActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both codes must match; e.g. a return with RESULT_RESULTCODE for any other request code
        // does not reload.
        if (requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE) {
            queryMineBankCardList();
        }
    }
}

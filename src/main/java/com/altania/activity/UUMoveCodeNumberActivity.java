/*
 * Shows the user's move-car code screen. On creation it fetches the code record from the server,
 * then either offers to apply for a code or shows the phone number and two on/off switches.
 * Tapping a switch posts the flipped flag through setIsAnx or setIsMay. The reply either commits
 * the new flag into the static isAxn or isMay field, or, on an error code or a failed request,
 * restores the checkbox from that field. str_mcCode is filled by the fetch and sent with each
 * switch request and to the phone-change screen, so those actions depend on the fetch having found
 * a record. The apply and phone-change screens are opened for a result, and onActivityResult
 * copies a returned phone number into the display.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.ScanMCCode;
import com.altania.entity.ScanMCInfoResult;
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
import java.util.Map;

/**
 *@描述: 悠悠挪车码显示界面
 */

public class UUMoveCodeNumberActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title,tv_operation,tv_hint,tv_phoneNumber,tv_changePhoneNumber;
    private LinearLayout layout_operation,layout_enable;

    private CheckBox cb_enableMoveCode,cb_enablePrivacyNumber;

    /**
     * Empty until the fetch finds an existing code record. The change-phone and switch listeners
     * are attached in that same branch, so their requests carry the fetched code.
     */
    private String str_mcCode = "";

    /**
     * The last flag values confirmed by the server, 1 meaning on and 0 meaning off. Being static,
     * they are shared by every instance of this activity and kept after it finishes. The error
     * paths read them to put a checkbox back to its confirmed state.
     */
    private static int isAxn,isMay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uumovingcar_code);
        initInfo();
    }

    /**
     * 初次加载界面填充数据
     */
    private void initInfo() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_UUMoveCar));

        findViewById(R.id.tv_back).setOnClickListener(this);

        layout_operation = (LinearLayout) findViewById(R.id.layout_operation);
        tv_operation = (TextView) findViewById(R.id.tv_operation);
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_changePhoneNumber = (TextView) findViewById(R.id.tv_changePhoneNumber);

        layout_enable = (LinearLayout) findViewById(R.id.layout_enable);
        cb_enableMoveCode = (CheckBox) findViewById(R.id.cb_enableMoveCode);
        cb_enablePrivacyNumber = (CheckBox) findViewById(R.id.cb_enablePrivacyNumber);

        // Only back and recharge get listeners here. The apply row, the change-phone text and both
        // checkboxes are wired in the fetch's success callback, depending on whether a code record
        // exists.
        findViewById(R.id.tv_recharge).setOnClickListener(this);

        //获取用户信息中的挪车码信息
        getMineMCInfo();
    }

    @Override
    public void onClick(View v) {
        // The checkbox cases pass the flag value held before the tap. A CheckBox has already
        // toggled itself when its click listener runs, so the box shows the requested state while
        // the request is in flight.
        switch (v.getId()){
            case R.id.cb_enablePrivacyNumber: //开启虚拟隐私码
                setIsAnx(str_mcCode,isAxn);
                break;
            case R.id.cb_enableMoveCode: //打开挪车码
                setIsMay(str_mcCode,isMay);
                break;
            case R.id.layout_operation: //点击跳入申请挪车码界面
                Utils.gotoActivityForResult(UUMoveCodeNumberActivity.this, ApplyUUMovingCodeActivity.class);
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_changePhoneNumber: //点击跳入修改挪车码界面
                Bundle bundle = new Bundle();
                bundle.putString("mcCode",str_mcCode);
                // The current code goes in the "mcCode" extra. A phone number sent back is applied
                // in onActivityResult.
                Utils.gotoActivityForResult(UUMoveCodeNumberActivity.this, ChangePhoneNumberActivity.class, bundle);
                break;
            case R.id.tv_recharge: //点击跳入充值信息
                Utils.gotoActivity(UUMoveCodeNumberActivity.this,RechargeActivity.class);
                break;
        }
    }

    /**
     * 获取用户信息中的挪车码信息
     */
    private void getMineMCInfo() {
        // Posts a token-authenticated request carrying the posttime, mark and sign fields that
        // every request in this document sends. A loading dialog is shown first, and both
        // callbacks close it before doing anything else.
        String token = sp.getString("token","");
        ShowLoadDialog.showDialog(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_requestData_hint));
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEMCINFO], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Network state is checked first, so an offline device gets the not-connected
                // message whatever the error text. Otherwise, an empty error or one starting with
                // "Failed" becomes the generic server-failure message, and any other text is shown
                // as it is.
                if (!NetWorkUtil.isNetworkConnect(UUMoveCodeNumberActivity.this)) {
                    ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this,error);
                        }
                    }
                }
            }
            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "___" + result);
                ShowLoadDialog.stopDialog();
                try {
                    ScanMCInfoResult scanMCInfoResult = FastJsonUtils.getSingleBean(result,ScanMCInfoResult.class);
                    switch(scanMCInfoResult.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            // getData() is dereferenced directly, so a reply without data throws
                            // and ends in the catch below with the request-failure toast. A null
                            // AxnDto is the never-applied case handled next.
                            ScanMCCode scanMCCodes = scanMCInfoResult.getData().getAxnDto();
                            tv_operation.setVisibility(View.VISIBLE);
                            if(scanMCCodes == null){ //为空,没有申请过,不显示手机号,提示申请操作
                                tv_operation.setText(getResources().getString(R.string.str_noApplication));
                                tv_phoneNumber.setText(getResources().getString(R.string.str_application_moveCode));
                                layout_operation.setOnClickListener(UUMoveCodeNumberActivity.this);
                                tv_hint.setText(getResources().getString(R.string.str_noApplication_hint));
                            }else{ //显示申请过的挪车码数据
                                tv_hint.setText(getResources().getString(R.string.str_reminder_hint));
                                tv_phoneNumber.setText(Utils.checkInfosIsEmpty(scanMCCodes.getPhone()));
                                tv_changePhoneNumber.setVisibility(View.VISIBLE);
                                tv_changePhoneNumber.setOnClickListener(UUMoveCodeNumberActivity.this);
                                layout_enable.setVisibility(View.VISIBLE);
                                // These three values are what later switch requests, the
                                // phone-change screen and the error-path restores use.
                                str_mcCode = scanMCCodes.getMcCode();
                                isAxn = scanMCCodes.getIsAxn();
                                isMay = scanMCCodes.getIsMay();
                                //切换两个状态选择界面到正确显示
                                switch(isMay){
                                    case 1:
                                        cb_enableMoveCode.setChecked(true);
                                        break;
                                    case 0:
                                        cb_enableMoveCode.setChecked(false);
                                        break;
                                }

                                // As with isMay above, only 1 and 0 set the box. Any other value
                                // leaves the checkbox as the layout left it.
                                switch(isAxn){
                                    case 1:
                                        cb_enablePrivacyNumber.setChecked(true);
                                        break;
                                    case 0:
                                        cb_enablePrivacyNumber.setChecked(false);
                                        break;
                                }
                                // The switches become clickable only here, so setIsAnx and
                                // setIsMay are reached only after str_mcCode has been filled from
                                // the record.
                                cb_enableMoveCode.setOnClickListener(UUMoveCodeNumberActivity.this);
                                cb_enablePrivacyNumber.setOnClickListener(UUMoveCodeNumberActivity.this);
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, scanMCInfoResult.getMsg());
                            break;
                        // An illegal token and an invalid sign are both handled as a lost session:
                        // the server message is shown and the user is sent to login. Any other
                        // code only closes the dialog.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, scanMCInfoResult.getMsg());
                            Utils.toLoginActivity(UUMoveCodeNumberActivity.this);
                            break;
                    }
                }catch (Exception e){
                    // Parse failures and any exception thrown in the branches above end here with
                    // a generic request-failure toast.
                    ToastUtils.showToast(UUMoveCodeNumberActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The returned Intent replaces the one that getIntent() reports from now on.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching request and result codes are read as carrying a phone number in the
        // "info" extra. Other returns leave the display unchanged.
        if(requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE){
            String str_phone = data.getStringExtra("info");
            tv_phoneNumber.setText(str_phone);
        }
    }

    /**
     * 根据状态取反设置是否开启虚拟隐私号
     */
    private void setIsAnx(String str_mcCode, final int type) {
        // type is the flag value before the tap, and the request asks for its opposite. For
        // example, with isAxn 0 the map gets isAxn "1", and on success the box is checked and
        // isAxn becomes 1. For a type other than 0 or 1, no isAxn field is sent.
        String token = sp.getString("token","");
        ShowLoadDialog.showDialog(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_scan_loading));
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("mcCode",str_mcCode);
        switch(type){
            case 0:
                map.put("isAxn","1");
                break;
            case 1:
                map.put("isAxn","0");
                break;
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SETISANX], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Messages follow the same order as in the fetch's error handler.
                if (!NetWorkUtil.isNetworkConnect(UUMoveCodeNumberActivity.this)) {
                    ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this,error);
                        }
                    }
                }
                // Any failed request puts the box back to the last confirmed flag, undoing the
                // toggle the tap already made.
                cb_enablePrivacyNumber.setChecked(isAxn == 1);
            }
            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "___" + result);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result,ResultCommonMessage.class);
                    switch(resultCommonMessage.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, resultCommonMessage.getMsg());
                            // Success commits the flipped value into isAxn so the next tap flips
                            // it again. For example, type 1 leaves the box unchecked and stores 0.
                            switch(type){
                                case 0:
                                    cb_enablePrivacyNumber.setChecked(true);
                                    isAxn = 1;
                                    break;
                                case 1:
                                    cb_enablePrivacyNumber.setChecked(false);
                                    isAxn = 0;
                                    break;
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, resultCommonMessage.getMsg());
                            // A refusal from the server restores the box, the same as a failed
                            // request.
                            cb_enablePrivacyNumber.setChecked(isAxn == 1);
                            break;
                        // On a lost session the box keeps its toggled look and isAxn is left
                        // unchanged.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(UUMoveCodeNumberActivity.this);
                            break;
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 根据状态取反设置是否打开挪车码
     * @param type
     * @param str_mcCode
     */
    private void setIsMay(String str_mcCode, final int type) {
        // Mirrors setIsAnx for the move-code switch. It sends the opposite of type as isMay, then
        // on the reply commits the new value to the static isMay or restores the box from it.
        String token = sp.getString("token","");
        ShowLoadDialog.showDialog(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_scan_loading));
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("mcCode",str_mcCode);
        switch(type){
            case 0:
                map.put("isMay","1");
                break;
            case 1:
                map.put("isMay","0");
                break;
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_SETISMAY], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Messages follow the same order as in the other requests' error handlers.
                if (!NetWorkUtil.isNetworkConnect(UUMoveCodeNumberActivity.this)) {
                    ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        if (error.startsWith("Failed")) {
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this,getResources().getString(R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this,error);
                        }
                    }
                }
                // A failed request undoes the tap's toggle using the last confirmed isMay.
                cb_enableMoveCode.setChecked(isMay == 1);
            }
            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName() + "___" + result);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(result,ResultCommonMessage.class);
                    switch(resultCommonMessage.getCode()){
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, resultCommonMessage.getMsg());
                            // For example, with isMay 1 the request sent "0", so success unchecks
                            // the box and stores 0.
                            switch(type){
                                case 0:
                                    cb_enableMoveCode.setChecked(true);
                                    isMay = 1;
                                    break;
                                case 1:
                                    cb_enableMoveCode.setChecked(false);
                                    isMay = 0;
                                    break;
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, resultCommonMessage.getMsg());
                            // A refusal from the server puts the box back to the confirmed state.
                            cb_enableMoveCode.setChecked(isMay == 1);
                            break;
                        // On a lost session the box and isMay are left as they are.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(UUMoveCodeNumberActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(UUMoveCodeNumberActivity.this);
                            break;
                    }
                }catch (Exception e){

                }
            }
        });
    }
}

/*
 * Lets the user edit one stored vehicle's details and send them to the server. onCreate reads a
 * VehicleModelInfo from the "info" extra and keeps its uuid and uniacid in fields for the later
 * request. It also fills the form, and the brand and model text is built only for display. The
 * plate field uses a custom on-screen keyboard whose panel takes the save button's place while it
 * is open. Tapping save runs submitVehicleInfo, which checks the fields in a fixed order and posts
 * them with the stored token. On a success code it sets a result and finishes so the calling
 * screen can reload.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.VehicleModelInfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.KeyboardUtil;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PopWinowDrivelicenseUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改车辆信息
 */
public class ModifiyVehicleInfoActivity extends BaseStatusBarActivity implements View.OnClickListener {
    //全局顶部layout
    private View topView;
    /**
     * Panel that holds the custom plate keyboard. Each place that shows it also hides saveButton,
     * and each place that hides it shows saveButton again, so the two swap places.
     */
    private LinearLayout keyboardLayout;
    /**
     * Tapping this hides the keyboard panel and brings back the save button. It changes only
     * visibility, so the plate field keeps focus and keyboardUtil stays alive for reuse.
     */
    private RelativeLayout closeLayout;
    //虚拟键盘
    private KeyboardUtil keyboardUtil;
    //titleView
    private TextView titleView;
    private TextView brandModelsView;
    private ClearEditText licensePlateEdit;
    private ClearEditText mileageEdit;
    private ClearEditText frameNumberEdit;
    private ClearEditText engineNumberEdit;
    private TextView saveButton;
    private TextView buyingTimeView;
    /**
     * 车型唯一标识
     **/
    private String uuid;
    /**
     * Copied from the passed-in vehicle and sent back unchanged as the "uniacid" request
     * parameter. It stays null when no vehicle was passed.
     */
    private String uniacid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicleinfo_modify);
        //顶部提示与导航栏
        topView = findViewById(R.id.view_top);
        topView.setLayoutParams(Utils.setStateBarLayoutParams(this));
        findViewById(R.id.tv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.str_myCar));
        //点击选择日期
        findViewById(R.id.layout_buyingTime).setOnClickListener(this);
        buyingTimeView = (TextView) findViewById(R.id.tv_buyingTime);
        buyingTimeView.setOnClickListener(this);
        brandModelsView = (TextView) findViewById(R.id.tv_brandModels);
        licensePlateEdit = (ClearEditText) findViewById(R.id.ed_licensePlate);
        mileageEdit = (ClearEditText) findViewById(R.id.ed_kilometres);
        frameNumberEdit = (ClearEditText) findViewById(R.id.ed_frameNumber);
        engineNumberEdit = (ClearEditText) findViewById(R.id.ed_engineNumber);
        findViewById(R.id.iv_frameNumber).setOnClickListener(this);
        findViewById(R.id.iv_engineNumber).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.tv_saveData);
        saveButton.setOnClickListener(this);
        // The vehicle arrives as a Serializable under the key "info". When it is null the form
        // stays blank, and uuid and uniacid remain null but are still put into the request map.
        Bundle bundle = getIntent().getExtras();
        VehicleModelInfo info = (VehicleModelInfo) bundle.getSerializable("info");
        if (info != null) {
            uuid = info.getUuid();
            uniacid= info.getUniacid();
            licensePlateEdit.setText(Utils.checkInfosIsEmpty(info.getLicensePlate()));
            // Shown for display only. Brand and model cannot be edited here and are not part of
            // the submitted parameters.
            // Missing names are left out.
            String brandModels = "";
            // Each non-null name is joined to the text with a single space, and only when text is
            // already present. For example, "A", "B", null and "D" give "A B D": there is no
            // leading space and the null leaves no gap.
            for (String name : new String[]{info.getBrandName(), info.getJuniorName(), info.getYearName(), info.getSpecificName()}) {
                if (name != null) brandModels = brandModels.isEmpty() ? name : brandModels + " " + name;
            }
            brandModelsView.setText(brandModels);
            mileageEdit.setText(Utils.checkInfosIsEmpty(info.getMileage()));
            frameNumberEdit.setText(Utils.checkInfosIsEmpty(info.getVin()));
            engineNumberEdit.setText(Utils.checkInfosIsEmpty(info.getEngineNo()));
            buyingTimeView.setText(Utils.checkInfosIsEmpty(info.getBuyDate()));
        }

        // These lookups come before the listeners below, which read keyboardLayout and saveButton
        // when they fire.
        keyboardLayout = (LinearLayout) findViewById(R.id.layout_keyboard);
        closeLayout = (RelativeLayout) findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(this);
        //添加监听事件，获得焦点时弹出软键盘
        licensePlateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The save button is hidden first so it cannot be tapped while the plate keyboard
                // covers the form.
                saveButton.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.VISIBLE);
                //将光标自动移动到文本框文字的末尾
                moveCursorToEnd(licensePlateEdit);
                // The custom keyboard is created once and bound to licensePlateEdit. On this path
                // hideSoftInputMethod runs only when the keyboard is first created.
                if (keyboardUtil == null) {
                    //初始化输入框并添加软键盘监听
                    keyboardUtil = new KeyboardUtil(ModifiyVehicleInfoActivity.this, licensePlateEdit);
                    keyboardUtil.hideSoftInputMethod();
                }
                keyboardUtil.showKeyboard();
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // and can take focus, which also fires the focus listener below.
                return false;
            }
        });
        // Focus gain repeats the touch steps so the keyboard also opens when focus arrives without
        // a touch. Losing focus restores the save button and hides the panel.
        licensePlateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    saveButton.setVisibility(View.GONE);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    //将光标自动移动到文本框文字的末尾
                    moveCursorToEnd(licensePlateEdit);
                    if (keyboardUtil == null) {
                        //初始化输入框并添加软键盘监听
                        keyboardUtil = new KeyboardUtil(ModifiyVehicleInfoActivity.this, licensePlateEdit);
                    }
                    // Unlike the touch path, hideSoftInputMethod runs on every focus gain.
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                    keyboardLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.tv_buyingTime:
            case R.id.layout_buyingTime://选择购买日期
                // The picker writes the chosen date into buyingTimeView. No field holds the buy
                // date, so submitVehicleInfo reads it back from this view's text.
                Utils.showDatePicker(this, buyingTimeView);
                break;
            case R.id.layout_close://关闭键盘
                saveButton.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_frameNumber://车架号
            case R.id.iv_engineNumber://发动机号
                // Both icons open the same PopWinowDrivelicenseUtils, built with titleView.
                // Nothing here writes to the frame or engine number fields.
                new PopWinowDrivelicenseUtils(this, titleView).show();
                break;
            case R.id.tv_saveData://保存信息
                submitVehicleInfo();
                break;
        }
    }

    /**
     * 提交修改车辆信息
     */
    private void submitVehicleInfo() {
        // The checks run in this order: plate, buy date, frame number, engine number, mileage. The
        // first one that fails shows its hint and returns, so each tap gives at most one toast and
        // no request is sent. The trimmed plate must have at least 6 characters: "AB1234" (6)
        // passes and "AB123" (5) fails.
        String licensePlate = licensePlateEdit.getText().toString().trim();
        if (TextUtils.isEmpty(licensePlate)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_plateNumber_hint));
            return;
        }
        if (licensePlate.length() < 6) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_plateNumber_errorHint));
            return;
        }
        String buyDate = buyingTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(buyDate)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_buyingTime_hint));
            return;
        }
        String vin = frameNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(vin)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_frameNumber_hint));
            return;
        }
        String engineNo = engineNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(engineNo)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_engineNumber_hint));
            return;
        }
        String mileage = mileageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mileage)) {
            ToastUtils.showToast(this, getResources().getString(R.string.str_mileage_int));
            return;
        }
        // The token comes from the shared preferences field; when no token is stored, an empty
        // string is sent.
        String token = preferences.getString("token", "");
        // This loading dialog is closed at the start of both the error and the success callback.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_submitData_loading));
        //请求网络
        OKHttpUitls helper = new OKHttpUitls();
        // posttime, mark and sign are the same three common parameters that every request in
        // MyCarActivity also sends.
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        // 车牌
        params.put("licensePlate", licensePlate);
        params.put("uniacid", uniacid);
        // 购买时间
        params.put("buyDate", buyDate);
        // 车架号
        params.put("vin", vin);
        // 发动机号
        params.put("engineNo", engineNo);
        // 车辆里程数
        params.put("mileage", mileage);
        // 车辆唯一标识
        params.put("uuid", uuid);
        helper.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEVEHICLE], token);
        helper.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String data) {
                ShowLoadDialog.stopDialog();
                // The network check comes first. A blank reply or one starting with "Failed" then
                // gets the generic server message, and any other text is shown as it stands.
                if (!NetWorkUtil.isNetworkConnect(ModifiyVehicleInfoActivity.this)) {
                    ToastUtils.showToast(ModifiyVehicleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(data) || data.startsWith("Failed")) {
                    ToastUtils.showToast(ModifiyVehicleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(ModifiyVehicleInfoActivity.this, data);
                }
            }

            @Override
            public void success(String data) {
                LogShowUtils.I(getLocalClassName() + "___" + data);
                ShowLoadDialog.stopDialog();
                try {
                    // If parsing throws, or getSingleBean returns null so that getCode throws, the
                    // catch shows the generic request-failure toast.
                    ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(data, ResultCommonMessage.class);
                    int code = commonMessage.getCode();
                    // A code other than the four cases below only closes the dialog, and the user
                    // stays on the form.
                    switch (code) {
                        case ConstantUtils.RESULT_SUCCESS://数据请求成功
                            ToastUtils.showToast(ModifiyVehicleInfoActivity.this, commonMessage.getMsg());
                            // MyCarActivity's onActivityResult checks for this result code before
                            // it reloads its list.
                            setResult(ConstantUtils.RESULT_RESULTCODE);
                            finish();
                            break;
                        case ConstantUtils.RESULT_ERROR://数据请求失败
                            ToastUtils.showToast(ModifiyVehicleInfoActivity.this, commonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(ModifiyVehicleInfoActivity.this, commonMessage.getMsg());
                            // A rejected token or sign shows the server's message and then goes to
                            // the login screen.
                            Utils.toLoginActivity(ModifiyVehicleInfoActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(ModifiyVehicleInfoActivity.this, getResources().getString(R.string.str_request_failure));
                }
            }
        });
    }

    /**
     * 将光标自动移动到文本框文字的末尾
     */
    private void moveCursorToEnd(EditText mEditText) {
        // setSelection(length) puts the cursor after the last character; for "AB123" the length is
        // 5, so the cursor sits at index 5.
        Editable text = mEditText.getText();
        int length = text.length();
        mEditText.setSelection(length);
    }

}

/*
 * Collects a vehicle's plate, brand, purchase date, frame and engine numbers and mileage, checks
 * them in order, and posts them with the stored token, closing with a result code when the server
 * reports success. Plate entry uses an in-page keyboard that takes the save button's place while
 * shown. The brand is not typed: it arrives as an EventBus event of type 34 from the brand list
 * screen. A recognition flow takes a camera shot or album pick into photoList, uploads it, and
 * fills plate, engine and frame fields from the reply.
 */
package com.altania.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ImageItem;
import com.altania.entity.PlateCards;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.VehicleLicenseInfo;
import com.altania.inteface.OnLubanFinishListener;
import com.altania.inteface.PhotoOperationListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.Bimp;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.FileManager;
import com.altania.utils.KeyboardUtil;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PhotoUtils;
import com.altania.utils.PopWinowDrivelicenseUtils;
import com.altania.utils.PopWinowUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ClearEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能：填写车辆信息
 */

public class FillInVehicleInfoActivity extends BaseStatusBarActivity implements View.OnClickListener {


    private View topView;
    private TextView titleView;

    private ClearEditText carBrandEdit;
    private ClearEditText plateNumberEdit;
    private ClearEditText frameNumberEdit;
    private ClearEditText engineNumberEdit;
    private ClearEditText mileageEdit;
    private TextView buyingTimeView;
    private TextView saveButton;
    private LinearLayout keyboardLayout;
    /**
     * Created lazily on the first touch or focus of the plate field, so it stays null until then;
     * onKeyDown checks for null before using it.
     */
    private KeyboardUtil keyboardUtil;
    private RelativeLayout closeLayout;

    /**
     * Set only by a type 34 EventBus event; while empty, submitVehicleInfo stops at the brand
     * check. It is sent as the "uniacid" parameter.
     */
    private String carBrandId;
    /**
     * Each entry holds one key, "photoPath"; onActivityResult clears and refills it before each
     * recognition upload.
     */
    private ArrayList<HashMap<String, String>> photoList;
    /**
     * Camera output path, built before launching the camera and read back under request code 888,
     * since that result carries no path of its own.
     */
    private String tempPhotoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicleinfo_fillin);

        // Registration must precede the brand screen's event so carBrandId can be filled; it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        photoList = new ArrayList<>();

        topView = findViewById(R.id.view_top);
        // Sizes the top spacer using the layout params from Utils.setStateBarLayoutParams.
        topView.setLayoutParams(Utils.setStateBarLayoutParams(this));
        findViewById(R.id.tv_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.str_vehicleInfo_fillIn));

        findViewById(R.id.iv_recognition).setOnClickListener(this);

        findViewById(R.id.layout_buyingTime).setOnClickListener(this);
        buyingTimeView = (TextView) findViewById(R.id.tv_buyingTime);
        buyingTimeView.setOnClickListener(this);

        carBrandEdit = (ClearEditText) findViewById(R.id.ed_carBrand);
        // Not focusable, so a tap reaches onClick and opens the brand list instead of typing; the
        // text is only ever set from the type 34 event.
        carBrandEdit.setFocusable(false);
        carBrandEdit.setOnClickListener(this);

        plateNumberEdit = (ClearEditText) findViewById(R.id.ed_plateNumber);
        frameNumberEdit = (ClearEditText) findViewById(R.id.ed_frameNumber);
        engineNumberEdit = (ClearEditText) findViewById(R.id.ed_engineNumber);
        mileageEdit = (ClearEditText) findViewById(R.id.ed_mileage);


        findViewById(R.id.layout_carBrand).setOnClickListener(this);
        findViewById(R.id.iv_frameNumber).setOnClickListener(this);
        findViewById(R.id.iv_engineNumber).setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.tv_saveInfo);
        saveButton.setOnClickListener(this);

        keyboardLayout = (LinearLayout) findViewById(R.id.layout_keyboard);

        closeLayout = (RelativeLayout) findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(this);

        // The touch path covers taps on a field that already has focus, where no focus change
        // would fire. Returning false lets the edit text still handle the touch itself.
        plateNumberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                saveButton.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.VISIBLE);
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(FillInVehicleInfoActivity.this, plateNumberEdit);
                    // On this path the system input method is hidden only when the keyboard helper
                    // is first created.
                    keyboardUtil.hideSoftInputMethod();
                }
                keyboardUtil.showKeyboard();
                return false;
            }
        });

        // Gaining focus swaps the save button for the custom keyboard; losing focus swaps them
        // back, so only one is ever visible from this listener.
        plateNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    saveButton.setVisibility(View.GONE);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    if (keyboardUtil == null) {
                        keyboardUtil = new KeyboardUtil(FillInVehicleInfoActivity.this, plateNumberEdit);
                    }
                    // Unlike the touch path, this hides the system input method on every focus
                    // gain, not only on creation.
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                    keyboardLayout.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * 从相机选择照片
     */
    private void takeCameraPhoto() {

        String imagePath = FileManager.getFileManager().createSurpOrderFile();
        // A null directory path stops here with a toast, and the camera is never launched.
        if (imagePath == null) {
            ToastUtils.showToast(this, getResources().getString(R.string.found_not_image_path));

            return;

        }
        // The name is time string + at most the first six characters of the token + "Z.png". The
        // path is kept in a field because the camera result is read back under request code 888
        // using this path.
        String token = preferences.getString("token", "");
        tempPhotoPath = imagePath + Utils.getCurrentFileName() + token.substring(0, Math.min(6, token.length())) + "Z.png";
        Utils.takePicture(this, 888, tempPhotoPath);

    }


    /**
     * 从相册选择照片
     */
    private void pickPhotoFromAlbum() {
        // When the permission is denied, only the permission is requested
        // and the picker is not opened.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Request code 1 is not handled in this class, so the user has to tap again after
            // granting.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            // The picked images come back in Bimp.addPhotoList, not in the result intent.
            // Request code 17 must match onActivityResult.
            ConstantUtils.MAXNUM_PHOTO = 1;
            // ConstantUtils.MAXNUM_PHOTO is a shared static, so the value 1 set here stays in
            // place for any later reader until something else changes it.
            Intent intent = new Intent(FillInVehicleInfoActivity.this, AddPhotoActivity.class);
            intent.putExtra("num", 0);
            startActivityForResult(intent, 17);
        }
    }

    /**
     * 提交车辆信息
     */
    private void submitVehicleInfo() {

        // Checks run in a fixed order and stop at the first failure with that field's toast.
        // Example: "AB123" is non-empty but has 5 characters, so it fails the length check, and
        // brand, date and the rest are not examined.
        String plateNumber = plateNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(plateNumber)) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_plateNumber_hint));
            return;
        }

        if (plateNumber.length() < 6) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_plateNumber_errorHint));
            return;
        }


        if (TextUtils.isEmpty(carBrandId)) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_vehicleType_hint));
            return;
        }

        // The text comes from the date picker opened in onClick, which writes into this view
        // directly.
        String buyingTime = buyingTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(buyingTime)) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_buyingTime_hint));
            return;
        }

        String frameNumber = frameNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(frameNumber)) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_frameNumber_hint));
            return;
        }


        String engineNumber = engineNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(engineNumber)) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_engineNumber_hint));
            return;
        }


        String mileage = mileageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mileage)) {
            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_mileage_int));
            return;
        }


        // An absent token falls back to an empty string, which is passed on to postWithToken as
        // is.
        String token = preferences.getString("token", "");

        // The loading dialog is shown before the request, and both the error and success callbacks
        // stop it.
        ShowLoadDialog
                .showDialog(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_submitData_loading));

        OKHttpUitls okutil = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        // The time stamp, device id and certificate fingerprint are added to every submission
        // alongside the form fields.
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(FillInVehicleInfoActivity.this));
        params.put("licensePlate", plateNumber);
        params.put("uniacid", carBrandId);
        params.put("buyDate", buyingTime);
        params.put("vin", frameNumber);
        params.put("engineNo", engineNumber);
        params.put("mileage", mileage);


        okutil.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_INSERTVEHICLE], token);
        okutil.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String results) {

                ShowLoadDialog.stopDialog();

                // Connectivity is checked first. Otherwise a server message is shown as is, unless
                // it is empty or starts with "Failed", in which case the generic connect failure
                // text is used.
                if (!NetWorkUtil.isNetworkConnect(FillInVehicleInfoActivity.this)) {
                    ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_networkNotConnected));

                } else if (!TextUtils.isEmpty(results) && !results.startsWith("Failed")) {
                    ToastUtils.showToast(FillInVehicleInfoActivity.this, results);

                } else {
                    ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                }

            }

            @Override
            public void success(String results) {

                LogShowUtils.I(getLocalClassName() + "___" + results);

                ShowLoadDialog.stopDialog();

                try {

                    ResultCommonMessage searchResult = FastJsonUtils.getSingleBean(results, ResultCommonMessage.class);

                    // Only the success, error, illegal token and invalid sign codes get a
                    // reaction; any other code leaves the screen open with the dialog already
                    // closed.
                    switch (searchResult.getCode()) {

                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(FillInVehicleInfoActivity.this, searchResult.getMsg());

                            // Type 35 tells other subscribers that a vehicle was added; this class
                            // handles only type 34 itself.
                            EventBusInfo info = new EventBusInfo(35);

                            EventBus.getDefault().post(info);

                            setResult(ConstantUtils.RESULT_RESULTCODE);
                            finish();

                            break;

                        case ConstantUtils.RESULT_ERROR:

                            ToastUtils.showToast(FillInVehicleInfoActivity.this, searchResult.getMsg());

                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(FillInVehicleInfoActivity.this, searchResult.getMsg());

                            // Both the illegal token and the invalid sign cases fall through to
                            // the same toast and send the user to login.
                            Utils.toLoginActivity(FillInVehicleInfoActivity.this);

                            break;
                    }

                } catch (Exception e) {

                }
            }
        });


    }


    /**
     * 上传照片识别行驶证
     */
    private void recognizeVehicleLicense() {

        ShowLoadDialog
                .showDialog(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_identification));
        // Final because the nested upload callback reads it after compression finishes.
        final Map<String, String> params = new HashMap<>();

        params.put("api_key", "YOUR_API_KEY");
        params.put("api_secret", "YOUR_API_SECRET");

        final List<File> picList = new ArrayList<>();

        // Every stored path becomes a File here, synchronously, so clearing Bimp.addPhotoList
        // after this call does not change the list being uploaded.
        if (photoList.size() > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                HashMap<String, String> photoItem = photoList.get(i);

                File fileTemp = new File(photoItem.get("photoPath"));
                picList.add(fileTemp);
            }
        }


        // The upload starts from this callback and uses the files it returns, not picList.
        PhotoUtils.lubanImageList(FillInVehicleInfoActivity.this, picList,  new OnLubanFinishListener() {
            @Override
            public void finish(List<File> files) {

                if (files == null || files.size() == 0) {
                    ShowLoadDialog.stopDialog();
                }

                final OKHttpUitls okutil = new OKHttpUitls();

                // The token argument is null, unlike the submit request.
                okutil.uploadFile(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_RECOGNIZEVEHICLELICENSE], null, files);
                okutil.setOnOKHttpListener(new OKHttpUitls.OKHttpListener() {
                    @Override
                    public void error(String results) {

                        ShowLoadDialog.stopDialog();

                        ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_identification_fail));

                    }

                    @Override
                    public void success(String results) {


                        LogShowUtils.I("成功：" + results);

                        ShowLoadDialog.stopDialog();

                        try {

                            VehicleLicenseInfo searchResult = FastJsonUtils.getSingleBean(results, VehicleLicenseInfo.class);
                            List<PlateCards> cards = searchResult.getCards();
                            LogShowUtils.I("__" + cards.size());
                            // Only the first card is read, and it fills the fields only when its
                            // type is 3; a first card of another type changes nothing and shows no
                            // toast.
                            if(cards != null && cards.size()>0) {
                                PlateCards plateCards = cards.get(0);
                                if (plateCards.getType() == 3) {
                                    ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_identification_success));
                                    // Each value goes through Utils.checkInfosIsEmpty before being
                                    // placed in its field.
                                    plateNumberEdit.setText(Utils.checkInfosIsEmpty(plateCards.getPlate_no()));
                                    engineNumberEdit.setText(Utils.checkInfosIsEmpty(plateCards.getEngine_no()));
                                    frameNumberEdit.setText(Utils.checkInfosIsEmpty(plateCards.getVin()));
                                }

                            }else {
                                // No cards and a parse exception both end with the same "nothing
                                // recognized" toast.
                                ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_identification_null));

                            }

                        } catch (Exception e) {
                            ToastUtils.showToast(FillInVehicleInfoActivity.this, getResources().getString(R.string.str_identification_null));
                        }

                    }
                });

            }
        });



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped here for both request codes, so no recognition runs and
        // photoList keeps its previous contents.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                // Camera result: the single captured file becomes the one entry to recognize.
                case 888:


                    if (resultCode == RESULT_CANCELED) {
                        tempPhotoPath = "";
                        return;
                    }

                    HashMap<String, String> photoMap = new HashMap<>();
                    photoMap.put("photoPath", tempPhotoPath);

                    // The photo replaces any earlier one in the list before recognition, so that
                    // only it is uploaded.
                    photoList.clear();
                    photoList.add(photoMap);
                    recognizeVehicleLicense();


                    break;
                // Album result from AddPhotoActivity: every picked item's path is copied into
                // photoList, replacing earlier entries.
                case 17:
                    if (Bimp.addPhotoList.size() > 0) {
                        photoList.clear();
                        for (ImageItem item : Bimp.addPhotoList) {
                            HashMap<String, String> photoItem = new HashMap<>();
                            photoItem.put("photoPath", item.getImagePath());

                            photoList.add(photoItem);
                        }

                        recognizeVehicleLicense();
                        // Cleared after the paths are copied so that the next pick starts from an
                        // empty list.
                        Bimp.addPhotoList.clear();
                    }

                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_recognition:


                // The popup is anchored to the title view. Its two callbacks route to the camera
                // path or the album path.
                PopWinowUtils popWinowUtils = new PopWinowUtils(FillInVehicleInfoActivity.this, titleView);
                popWinowUtils.show();
                popWinowUtils.setPhotoOperationListener(new PhotoOperationListener() {
                    @Override
                    public void takePhoto() {
                        takeCameraPhoto();
                    }

                    @Override
                    public void pickphoto() {
                        pickPhotoFromAlbum();
                    }
                });
                break;
            case R.id.tv_buyingTime:
            case R.id.layout_buyingTime:

                Utils.showDatePicker(FillInVehicleInfoActivity.this, buyingTimeView);
                break;

            case R.id.ed_carBrand:
            case R.id.layout_carBrand:

                // The brand screen returns its choice through a type 34 EventBus event, not
                // through onActivityResult.
                Utils.gotoActivity(FillInVehicleInfoActivity.this, CarBrandListActivity.class);

                break;

            case R.id.iv_frameNumber:
            case R.id.iv_engineNumber:

                // The frame and engine icons open the same popup.
                PopWinowDrivelicenseUtils popWinowDrivelicenseUtils = new PopWinowDrivelicenseUtils(FillInVehicleInfoActivity.this, titleView);
                popWinowDrivelicenseUtils.show();

                break;

            case R.id.layout_close:

                // Only swaps visibility back; unlike onKeyDown, this does not call
                // keyboardUtil.hideKeyboard.
                saveButton.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);

                break;


            case R.id.tv_saveInfo:

                submitVehicleInfo();
                break;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering ends event delivery to this activity, matching the register call in
        // onCreate.
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus接收消息
     *
     * @param info 消息携带的对象
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo info) {


        // Only type 34 is acted on: it stores the brand id for submission and shows the brand
        // name. Other types are ignored.
        switch (info.getType()) {
            case 34:

                carBrandId = info.getId();
                String carBrand = info.getName();

                carBrandEdit.setText(carBrand);

                break;


        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the custom keyboard if it is showing and restores the save button;
        // only a second back finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (keyboardUtil != null && keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
                keyboardLayout.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
            } else {
                finish();
            }

        }
        // Returns false for every key without calling super.
        return false;
    }
}

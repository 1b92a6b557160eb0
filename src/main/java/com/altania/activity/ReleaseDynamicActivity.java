/*
 * Collects a post's text, photos up to a configured limit and the device position, then uploads
 * them in one request to the publish endpoint. onCreate wires the length watcher and the photo
 * grid, whose last cell opens a camera-or-gallery popup, and it starts a location request. The
 * first usable fix fills str_lat, str_lng and str_city and is saved to shared preferences. Photos
 * come back through onActivityResult and are appended to photoList, which the grid adapter
 * displays. Publishing builds a form map, compresses the photo files, uploads them, and on a
 * success code posts an EventBus event, sets a result and closes.
 */
package com.altania.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.altania.adapter.UploadImageAdapter;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ImageItem;
import com.altania.entity.ResultCommonMessage;
import com.altania.inteface.OnLubanFinishListener;
import com.altania.inteface.PhotoOperationListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.service.LocationService;
import com.altania.utils.Bimp;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.FileManager;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PhotoUtils;
import com.altania.utils.PopWinowUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布动态
 */

public class ReleaseDynamicActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back, tv_save;
    private EditText et_dynamic;
    private UploadImageAdapter uploadImageAdapter;
    /**
     * Each entry holds one photo path under the key photoPath. The same list object is given to
     * the grid adapter, so adding to it and then calling refresh updates the grid. Its size is
     * also passed to the picker as the number of photos already chosen.
     */
    private ArrayList<HashMap<String, String>> photoList;
    private GridView gridview;
    /**
     * Path the camera is told to write to. takePicture sets it before launching the camera, and it
     * is read when request 888 returns.
     */
    private String imagePath;
    /**
     * Request code for the multi-select gallery screen. Camera returns use the literal 888
     * instead.
     */
    private static final int SELECT_PICTURE = 17;
    /**
     * logMsg fills these from the first usable fix. Empty lat and lng mean no fix has arrived yet,
     * and publish then falls back to the values stored in preferences. str_city starts as null and
     * is sent only when it is non-empty.
     */
    private String str_lat = "", str_lng = "", str_city;//经纬度及城市
    /**
     * Holds the last text reported by onTextChanged, which afterTextChanged compares with the
     * length limit. Text over the limit only triggers a warning; it stays in the box and is still
     * published.
     */
    private CharSequence inputText;//输入框当前文本
    /**
     * Read from the launching intent under forumId and added to every publish request, even when
     * it is null.
     */
    private String str_forumId;//板块id
    //定位服务
    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_dynamic);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_back.setCompoundDrawables(null, null, null, null);
        tv_back.setText(getResources().getString(R.string.sys_cancel));
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.str_publish));
        tv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // getExtras() returns null when the intent carries no extras, so the caller has to start
        // this screen with a bundle.
        str_forumId = getIntent().getExtras().getString("forumId");
        et_dynamic = (EditText) findViewById(R.id.et_dynamic);
        et_dynamic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputText.length() > ConstantUtils.NUM_MAXINPUT) {
                    ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_maximum_hint));// 弹出Toast提示输入字数过长
                }
            }
        });
        // Writes this screen's photo limit into a static field of ConstantUtils. Because the field
        // is static, the value remains after this screen closes.
        ConstantUtils.MAXNUM_PHOTO = ConstantUtils.NUM_DYNAMIC_PHOTO;
        gridview = (GridView) findViewById(R.id.gridview);
        photoList = new ArrayList<>();
        uploadImageAdapter = new UploadImageAdapter(this, photoList);
        gridview.setAdapter(uploadImageAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last visible child counts as the add-photo cell. For example, with two
                // photos plus the add cell, only position 2 opens the popup, and taps on photos do
                // nothing here.
                if (position == parent.getChildCount() - 1) {//点击添加图片
                    PopWinowUtils photoPopWinow = new PopWinowUtils(ReleaseDynamicActivity.this, tv_save);
                    photoPopWinow.show();
                    photoPopWinow.setPhotoOperationListener(new PhotoOperationListener() {
                        @Override
                        public void takePhoto() {
                            takePicture();
                        }

                        @Override
                        public void pickphoto() {
                            checkReadPermission();
                        }
                    });
                }
            }
        });
        // Location starts as soon as the screen opens, so a fix can arrive while the user is still
        // writing.
        startLocation();
    }

    /**
     * When read access is denied, this call only requests it with request code 1 and does not open
     * the picker. When access is granted, the picker opens and receives photoList.size() under
     * num.
     */
    private void checkReadPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(ReleaseDynamicActivity.this,AddPhotoActivity.class);
            intent.putExtra("num",photoList.size());
            startActivityForResult(intent, SELECT_PICTURE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save://发表
                String str_dynamic = et_dynamic.getText().toString().trim();
                // Publishing needs either text or at least one photo. Whitespace-only text counts
                // as empty because of the trim above.
                if (TextUtils.isEmpty(str_dynamic) && photoList.size() <= 0) {
                    ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_dynamicInfo_null));
                } else {
                    Utils.hideKeyboard(et_dynamic);
                    ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_uploading));
                    // posttime, mark and sign go into every request and the token is passed
                    // separately. dynamicText, lat, lng and city are added only when they have a
                    // value.
                    final String str_token = sp.getString("token", "");
                    final Map<String, String> map = new HashMap<>();
                    map.put("posttime", Utils.dateToStamp());
                    map.put("mark", Utils.getUniquePsuedoID());
                    map.put("sign", Utils.getCertificateSHA1Fingerprint(ReleaseDynamicActivity.this));
                    if (!TextUtils.isEmpty(str_dynamic))
                        map.put("dynamicText", str_dynamic);
                    // A fix from this session is preferred. Otherwise the stored lat and lng are
                    // copied into the fields, so a later publish reuses them. If both sources are
                    // empty, the request carries no position.
                    if (!TextUtils.isEmpty(str_lat) && !TextUtils.isEmpty(str_lng)) {//定位成功的经纬度
                        map.put("lat", str_lat);
                        map.put("lng", str_lng);
                    } else {
                        str_lat = sp.getString("lat", "");
                        str_lng = sp.getString("lng", "");
                        if (!TextUtils.isEmpty(str_lat) && !TextUtils.isEmpty(str_lng)) {
                            map.put("lat", str_lat);
                            map.put("lng", str_lng);
                        }
                    }
                    if (!TextUtils.isEmpty(str_city))
                        map.put("city", str_city);
                    map.put("forumId", str_forumId);//板块id
                    // A File is built for every photoPath. These files go to the compressor, and
                    // the list it returns is what gets uploaded.
                    final List<File> list = new ArrayList<>();//动态图片集合

                    if (photoList.size() > 0) {
                        for (int i = 0; i < photoList.size(); i++) {
                            HashMap<String, String> imageMap = photoList.get(i);
                            list.add(new File(imageMap.get("photoPath")));
                        }
                    }
                    // The upload runs inside the compression callback, so it starts only after
                    // compression has finished. map, list and str_token are final so the callback
                    // can capture them.
                    PhotoUtils.lubanImageList(ReleaseDynamicActivity.this, list, new OnLubanFinishListener() {
                        @Override
                        public void finish(List<File> files) {
                            if (files == null || files.size() == 0) {
                                ShowLoadDialog.stopDialog();
                            }
                            // A new client object is created for each publish, and its listener
                            // receives either error or success.
                            OKHttpUitls okHttpUitls = new OKHttpUitls();
                            okHttpUitls.uploadFile(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_PUBLISHMESSAGE], str_token, files);
                            okHttpUitls.setOnOKHttpListener(new OKHttpUitls.OKHttpListener() {
                                @Override
                                public void error(String error) {
                                    ShowLoadDialog.stopDialog();
                                    // The error toast is chosen in this order: no network
                                    // connection; then an empty message or one starting with
                                    // Failed, both shown as a server connection failure; otherwise
                                    // the raw message.
                                    if (!NetWorkUtil.isNetworkConnect(ReleaseDynamicActivity.this)) {
                                        ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_networkNotConnected));
                                    } else {
                                        if (TextUtils.isEmpty(error)) {
                                            ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                        } else {
                                            if (error.startsWith("Failed")) {
                                                ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                            } else {
                                                ToastUtils.showToast(ReleaseDynamicActivity.this, error);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void success(String result) {
                                    ShowLoadDialog.stopDialog();
                                    try {
                                        // Any parse failure or thrown exception is swallowed by
                                        // the catch below. The dialog is already closed, and the
                                        // screen stays open.
                                        ResultCommonMessage bean = FastJsonUtils.getSingleBean(result, ResultCommonMessage.class);
                                        switch (bean.getCode()) {
                                            // On success the caller receives RESULT_RESULTCODE and
                                            // EventBus subscribers receive event 21, both before
                                            // this screen finishes.
                                            case ConstantUtils.RESULT_SUCCESS:
                                                ToastUtils.showToast(ReleaseDynamicActivity.this, bean.getMsg());
                                                ReleaseDynamicActivity.this.setResult(ConstantUtils.RESULT_RESULTCODE);
                                                EventBusInfo eventBusInfo = new EventBusInfo(21);
                                                EventBus.getDefault().post(eventBusInfo);
                                                ReleaseDynamicActivity.this.finish();
                                                return;
                                            case ConstantUtils.RESULT_ERROR:
                                                //找不到论坛板块
                                                ToastUtils.showToast(ReleaseDynamicActivity.this, bean.getMsg());
                                                return;
                                            // This case has no break. A token error shows the
                                            // message, continues into the invalid-sign case, shows
                                            // the message a second time and opens the login
                                            // screen.
                                            case ConstantUtils.RESULT_TOKENILLEGAL:
                                                ToastUtils.showToast(ReleaseDynamicActivity.this, bean.getMsg());
                                            case ConstantUtils.RESULT_INVALIDSIGN:
                                                ToastUtils.showToast(ReleaseDynamicActivity.this, bean.getMsg());
                                                Utils.toLoginActivity(ReleaseDynamicActivity.this);
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    });
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result is ignored before the request code is checked, so photoList is left
        // unchanged.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case SELECT_PICTURE://图册多选回来
                // The picker hands back its selection through the static Bimp.addPhotoList rather
                // than through the intent. The list is cleared after copying so the same images
                // are not added again on the next return.
                if (Bimp.addPhotoList.size() > 0) {
                    for (ImageItem imageItem : Bimp.addPhotoList) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("photoPath", imageItem.getImagePath());
                        photoList.add(map);
                    }
                    Bimp.addPhotoList.clear();
                    uploadImageAdapter.refresh();
                }
                break;
            // On a camera return, the path that takePicture chose before opening the camera is
            // added as a new photo.
            case 888://拍照回来
                if (resultCode == RESULT_CANCELED) {
                    imagePath = "";
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("photoPath", imagePath);
                photoList.add(map);
                uploadImageAdapter.refresh();
                break;
        }
    }


    /**
     * 拍照
     */
    private void takePicture() {
        // A null directory path means no folder was available, so the camera is not started.
        String filePath = FileManager.getFileManager().createSurpOrderFile();
        if (filePath == null) {
            ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.found_not_image_path));
            return;
        }
        String token = sp.getString("token", "");
        // Takes at most the first six characters of the token. For example, token "abcdef99" gives
        // dir + current name + "abcdefZ.png", and no token gives dir + current name + "Z.png".
        imagePath = filePath + Utils.getCurrentFileName() + token.substring(0, Math.min(6, token.length())) + "Z.png";
        // 888 is the request code that onActivityResult matches for camera returns.
        Utils.takePicture(this, 888, imagePath);
    }


    /**
     * 第一次进来时开启定位
     */
    private void startLocation() {
        // The location service belongs to the application and outlives this screen, so the screen
        // removes its own listener, both in logMsg and in onDestroy.
        locationService = ((MyApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
        // The from extra selects the options. 0 or a missing extra uses the default option set, 1
        // uses getOption(), and any other value keeps the options the shared service already has.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }

    /**
     * 定位回调
     **/
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Only GPS, network and offline results store a position. Network and criteria
            // exceptions show an error, and any other type is ignored.
            if (location != null) {
                int locType = location.getLocType();
                if (locType == BDLocation.TypeServerError) {
                    //服务端定位失败时不处理
                } else if (locType == BDLocation.TypeGpsLocation) {//GPS
                    logMsg(location);
                } else if (locType == BDLocation.TypeNetWorkLocation) {//网络
                    logMsg(location);
                } else if (locType == BDLocation.TypeOffLineLocation) {//离线（缓存）
                    logMsg(location);
                } else if (locType == BDLocation.TypeServerError) {//服务器定位失败
                    ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_location_error));
                } else if (locType == BDLocation.TypeNetWorkException) {//网络异常
                    ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_location_error));
                } else if (locType == BDLocation.TypeCriteriaException) {//网络不通
                    ToastUtils.showToast(ReleaseDynamicActivity.this, getResources().getString(R.string.str_location_error));
                }
            }
        }
    };

    /**
     * 记录并保存定位结果，然后停止定位
     **/
    public void logMsg(BDLocation location) {
        // Logs the fix and stores it in the fields read at publish time and in preferences, which
        // publish falls back to. It then stops the service and removes the listener, so only the
        // first usable fix is kept.
        LogShowUtils.I("发动态定位结果：" + location.getCity() + location.getLatitude() + "___" + location.getLongitude());
        str_city = Utils.checkInfosIsEmpty(location.getCity());
        str_lat = String.valueOf(location.getLatitude());
        str_lng = String.valueOf(location.getLongitude());
        // commit writes synchronously on the callback thread. locationCity is stored as well,
        // although publish reads only lat and lng back from preferences.
        sp.edit().putString("lat", str_lat).putString("lng", str_lng).putString("locationCity", str_city).commit();
        // Once stopped, later changes in position are not tracked while this screen stays open.
        locationService.stop();
        locationService.unregisterListener(mListener);
    }

    @Override
    protected void onDestroy() {
        // Leaving before a usable fix: stops location and releases this screen's listener from the
        // shared application service.
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onDestroy();
    }
}

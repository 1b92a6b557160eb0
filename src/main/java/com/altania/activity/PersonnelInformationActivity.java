/*
 * Shows one user's profile page: a header with cover image, avatar, name, signature and sex icon,
 * above a paged list of that user's posts that loads more when scrolled to the bottom and reloads
 * on pull-to-refresh. onCreate decides from the stored userId whether the page is the viewer's
 * own, then sends two independent signed requests, one for the header and one for the first page
 * of posts. On the viewer's own page, tapping the cover starts a chain of activity results (camera
 * or gallery, then crop, then decode) that ends in uploading the cropped file as the new cover.
 * Every temporary image path is collected in imageFilePaths so the back key can delete them, and
 * EventBus events refresh, share or replace single posts.
 */
package com.altania.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.master.permissionhelper.PermissionHelper;
import com.umeng.socialize.UMShareAPI;
import com.altania.adapter.FriendCircleAdapter;
import com.altania.caruu.R;
import com.altania.entity.DynamicMessage;
import com.altania.entity.EventBusInfo;
import com.altania.entity.PersonalCircleInfoResult;
import com.altania.entity.PersonalCircleMessage;
import com.altania.entity.PersonalCircleMessageList;
import com.altania.entity.PersonalCrcleInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.inteface.PhotoOperationListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.FileUtil;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PopWinowUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.ImbeddedListView;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 人员信息界面
 */
public class PersonnelInformationActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Cover image at the top of the collapsing header; set from the server, replaced locally after
     * a successful upload, and tappable on the viewer's own page.
     */
    private ImageView backdrop;
    private TextView tv_location, tv_autograph, tv_sendMessage, tv_name, tv_title;
    private ImageView iv_sex, iv_head, iv_introduction;

    private AppBarLayout appbar;
    private NestedScrollView nestedScrollView;
    //动态列表适配器
    private FriendCircleAdapter friendCircleAdapter;

    /**
     * Cleared when the last page has arrived or any list request fails, which stops the
     * bottom-of-scroll listener from asking for more pages until a successful response sets it
     * again.
     */
    private boolean isCanLoadMore = true;
    /**
     * Page currently shown, starting at 1; raised before each load-more request and reset to 1 by
     * refreshes, and compared with pageCount_position in the list response.
     */
    private int pageNum = 1;
    /**
     * Total page count reported by the last list response; starts at 1 and refresh sets it to 0,
     * and it is only sent to the server when it is above 1.
     */
    private int pageCount_position = 1;

    //临时图片文件地址集合
    private List<String> imageFilePaths;
    //是否是自己
    private boolean isOneself = false;
    //权限助手
    private PermissionHelper permissionHelper;
    /**
     * File URI the crop activity is told to write to; set in cropRawPhoto and read back when the
     * crop result arrives, so the two must happen in that order.
     */
    private Uri mUriPath;
    /**
     * External storage root captured when a photo option is chosen; the camera and crop steps
     * build their output files under it.
     */
    private String mExtStorDir;
    private LinearLayout layout_noData, layout_dataError;

    private TextView tv_reload_handle;
    //传递过来的userId
    private String str_userId;
    private ImbeddedListView commentLv;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Binds views first, because the own-profile check below touches tv_sendMessage and
     * iv_introduction, then starts both network loads for the userId passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_information);
        initView();
        str_userId = getIntent().getStringExtra("userId");
        // Matching the logged-in userId from preferences against the intent's userId marks the
        // page as the viewer's own, which hides the message button and enables cover editing;
        // iv_introduction stays hidden in both branches.
        if (TextUtils.equals(sp.getString("userId", ""), str_userId)) {
            tv_sendMessage.setVisibility(View.GONE);
            isOneself = true;
            iv_introduction.setVisibility(View.GONE);
        } else {
            isOneself = false;
            tv_sendMessage.setVisibility(View.VISIBLE);
            iv_introduction.setVisibility(View.GONE);
        }
        // The header request opens the loading dialog; both requests call stopDialog in each of
        // their callbacks, so whichever answers first closes it.
        queryCircleDetail(str_userId);
        loadPersonalDynamicsList(str_userId, pageNum, pageCount_position);

    }

    /**
     * Registers with EventBus here, balanced by the unregister in onDestroy, then wires views,
     * scroll paging, app bar effects, permissions and refresh.
     */
    private void initView() {
        EventBus.getDefault().register(this);
        mSwipeRefreshLayout = findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main), Color.BLUE);
        imageFilePaths = new ArrayList<>();
        iv_introduction = findViewById(R.id.iv_introduction);
        iv_introduction.setOnClickListener(this);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_location = findViewById(R.id.tv_location);
        tv_autograph = findViewById(R.id.tv_autograph);
        tv_title = findViewById(R.id.title_tv);
        tv_sendMessage = findViewById(R.id.tv_sendMessage);
        tv_sendMessage.setOnClickListener(this);
        iv_sex = findViewById(R.id.iv_sex);
        appbar = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.icon_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Swaps the title visibility and icon colours as the header collapses: offset 0 means
        // fully expanded, shown with white icons and a hidden title.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                if (verticalOffset == 0) {
                    tv_title.setAlpha(0);
                    getSupportActionBar().setHomeAsUpIndicator(R.mipmap.icon_back_white);
                    iv_introduction.setBackgroundResource(R.mipmap.ic_report_white);
                } else {
                    // The rounded ratio is an int, so alpha only takes 0 or 1: offset -150 of
                    // range 300 rounds -0.5 to 0 (hidden), offset -200 rounds -0.667 to -1, giving
                    // abs(-10)/10 = 1 (shown).
                    tv_title.setAlpha(Math.abs(Math.round(1f * verticalOffset / totalScrollRange) * 10) / 10);
                    getSupportActionBar().setHomeAsUpIndicator(R.mipmap.icon_back);
                    iv_introduction.setBackgroundResource(R.mipmap.ic_report_black);
                }
            }
        });
        backdrop = findViewById(R.id.backdrop);
        backdrop.setOnClickListener(this);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        // Load-more trigger: fires only when scrollY equals content height minus viewport height,
        // e.g. content 2400 and viewport 1600 triggers at scrollY 800.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 判断ScrollView拉到最底部
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    boolean loading = commentLv.isLoading();
                    if (!loading && isCanLoadMore) {
                        commentLv.startLoading();
                        // pageNum is raised before the request, so the response handler compares
                        // the page just requested with the reported page count.
                        pageNum++;
                        loadPersonalDynamicsList(str_userId, pageNum, pageCount_position);
                    }
                }
            }
        });
        commentLv = findViewById(R.id.commentLv);
        commentLv.setFocusable(false);

        friendCircleAdapter = new FriendCircleAdapter(this, 26);
        commentLv.setAdapter(friendCircleAdapter);
        layout_noData = findViewById(R.id.layout_noData);
        layout_dataError = findViewById(R.id.layout_dataError);
        tv_reload_handle = findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);
        // Requests camera and write-storage access up front with request code 100; results reach
        // the helper through onRequestPermissionsResult.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {

            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {

            }
        });
        // Enables pull-to-refresh only while the app bar is fully expanded (offset 0); any
        // collapse turns it off, so a downward drag first reopens the header.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }
        });
    }

    /**
     * Dispatches taps by view id; the report option receives the viewed userId under the key
     * "info".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Removes the temporary capture and crop files recorded in imageFilePaths.
                Utils.deleteImageFiles(this, imageFilePaths);
                break;
            case R.id.tv_sendMessage://发消息
                // Opens a private chat with the viewed user only when the RongIM instance is
                // available.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(this, str_userId, "");
                }
                break;
            case R.id.iv_introduction://举报
                Bundle bundle = new Bundle();
                bundle.putString("info", str_userId);
                Utils.gotoActivityWithBundle(this, UserReportActivity.class, bundle);
                break;
            case R.id.tv_reload_handle://重新加载数据按钮
                setRefresh();
                break;
            case R.id.backdrop://封面
                // Cover editing is offered only on the viewer's own page; both photo options
                // record the storage root before the permission check, because the later capture
                // and crop steps read mExtStorDir.
                if (isOneself) {
                    PopWinowUtils popWinowUtils = new PopWinowUtils(this, tv_name);
                    popWinowUtils.show();
                    popWinowUtils.setPhotoOperationListener(new PhotoOperationListener() {
                        @Override
                        public void takePhoto() {
                            mExtStorDir = Environment.getExternalStorageDirectory().toString();
                            checkStoragePermission();
                        }

                        @Override
                        public void pickphoto() {
                            mExtStorDir = Environment.getExternalStorageDirectory().toString();
                            checkReadPermission();
                        }

                    });
                }

                break;


        }
    }

    /**
     * 重新加载数据
     */
    private void setRefresh() {
        // Resetting to page 1 makes the list response clear the adapter before adding items, and
        // pageCount_position 0 keeps pageCount out of the request; the header is reloaded too.
        pageNum = 1;
        pageCount_position = 0;
        commentLv.smoothScrollToPosition(0, 0);
        queryCircleDetail(str_userId);
        loadPersonalDynamicsList(str_userId, pageNum, pageCount_position);
    }

    /**
     * A first back-key press (repeat count 0) deletes the temporary images and returns true, so
     * the default back handling in super is not run for it; the toolbar arrow goes through
     * onBackPressed instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Utils.deleteImageFiles(this, imageFilePaths);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查询用户圈子信息
     */
    private void queryCircleDetail(String str_userId) {
        // Shows the loading dialog and posts the signed parameters (timestamp, device mark,
        // certificate fingerprint) plus userNo, with the stored token, to the personal-dynamics
        // endpoint.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("userNo", str_userId);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_PERSONALDYNAMICS], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                // Error text is chosen in order: no network gives the offline message; an empty
                // error or one starting with "Failed" gives the server-failure message; anything
                // else is shown as received.
                if (!NetWorkUtil.isNetworkConnect(PersonnelInformationActivity.this)) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(PersonnelInformationActivity.this, error);
                }
            }

            @Override
            public void success(String notice) {
                ShowLoadDialog.stopDialog();
                LogShowUtils.I(PersonnelInformationActivity.this.getLocalClassName() + "_--" + notice);
                try {
                    PersonalCircleInfoResult circleInfoResult = FastJsonUtils.getSingleBean(notice, PersonalCircleInfoResult.class);
                    // The response code selects the outcome: success fills the header, an error
                    // code shows the server message, and an illegal-token or invalid-sign code
                    // shows the message and sends the user to login; parse failures are caught and
                    // ignored.
                    switch (circleInfoResult.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            PersonalCrcleInfo crcleInfo = circleInfoResult.getData();
                            if (null != crcleInfo) {
                                String forumPricture = crcleInfo.getForumPricture();
                                // An empty cover or avatar path falls back to a bundled image;
                                // otherwise the path is appended to the base URL and PATH_ADD.
                                if (TextUtils.isEmpty(forumPricture)) {
                                    backdrop.setBackgroundResource(R.mipmap.icon_forumpricture_bg);
                                } else {
                                    Utils.showImageView(PersonnelInformationActivity.this, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + forumPricture, backdrop);
                                }
                                String pricture = crcleInfo.getPricture();
                                if (TextUtils.isEmpty(pricture)) {
                                    iv_head.setBackgroundResource(R.mipmap.img_default);
                                } else {
                                    Utils.showHeadPortrait(loader, iv_head, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + pricture);
                                }
                                // An empty name leaves both the title and the name text unchanged.
                                String name = crcleInfo.getName();
                                if (!TextUtils.isEmpty(name)) {
                                    tv_title.setText(name);
                                    tv_name.setText(name);
                                }
                                tv_autograph.setText(crcleInfo.getSignature());
                                // Only "1" and "2" set an icon; any other value leaves iv_sex as
                                // it was.
                                String sex = crcleInfo.getSex();
                                if (!TextUtils.isEmpty(sex)) {
                                    switch (sex) {
                                        case "1":
                                            iv_sex.setBackgroundResource(R.mipmap.ic_man);
                                            break;
                                        case "2":
                                            iv_sex.setBackgroundResource(R.mipmap.ic_woman);
                                            break;
                                    }
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(PersonnelInformationActivity.this, circleInfoResult.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://非法访问
                        case ConstantUtils.RESULT_INVALIDSIGN://无权限操作
                            ToastUtils.showToast(PersonnelInformationActivity.this, circleInfoResult.getMsg());
                            Utils.toLoginActivity(PersonnelInformationActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 查询个人动态
     */
    private void loadPersonalDynamicsList(String str_userId, int pageNum, int pageCount) {
        // Builds the signed parameters plus userNo and pageNum; the callbacks capture the
        // requested pageNum, not the field.
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        String token = sp.getString("token", "");
        String lat = sp.getString("lat", "");
        String lng = sp.getString("lng", "");
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        map.put("userNo", str_userId);
        map.put("pageNum", String.valueOf(pageNum));
        // On the first load and after a refresh pageCount is 0 or 1 and is left out; after a
        // response reporting 3 pages, the page-2 request carries pageCount=3.
        if (pageCount > 1) {
            map.put("pageCount", String.valueOf(pageCount));
        }
        // Location is sent only when both lat and lng are stored; if either is empty, neither is
        // sent.
        if (!(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng))) {
            map.put("lat", lat);
            map.put("lng", lng);
        }
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_FRIENDMESSAGE], token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (!NetWorkUtil.isNetworkConnect(PersonnelInformationActivity.this)) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(PersonnelInformationActivity.this, error);
                }
                // Any failure, including one on a later page, stops paging, shows the error layout
                // with its reload button and hides both the list and the no-data layout.
                isCanLoadMore = false;
                layout_dataError.setVisibility(View.VISIBLE);
                commentLv.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);
            }

            @Override
            public void success(String notice) {
                LogShowUtils.I(PersonnelInformationActivity.this.getLocalClassName() + "好的的_____" + notice);
                ShowLoadDialog.stopDialog();
                if (mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Here pageNum is the requested page, so only a page-1 response clears the
                // adapter, before the new items are parsed.
                if (pageNum == 1) {
                    friendCircleAdapter.clearList();
                }
                layout_dataError.setVisibility(View.GONE);
                try {
                    PersonalCircleMessage personalCircleMessage = FastJsonUtils.getSingleBean(notice, PersonalCircleMessage.class);
                    switch (personalCircleMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS://有数据
                            PersonalCircleMessageList data = personalCircleMessage.getData();
                            if (null != data) {
                                // The reported page count is stored even when the list is empty,
                                // and is sent with the next page request.
                                pageCount_position = data.getPageCount();
                                List<DynamicMessage> dynamicMessageList = data.getDynamicMessageList();

                                if (dynamicMessageList != null && dynamicMessageList.size() > 0) {
                                    commentLv.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);
                                    friendCircleAdapter.addList(dynamicMessageList);
                                    friendCircleAdapter.notifyDataSetChanged();
                                    // Compares the field pageNum with the count: on page 3 of 3
                                    // the list is marked fully loaded and paging stops; on page 2
                                    // of 3 it marks this load finished and keeps paging on.
                                    if (PersonnelInformationActivity.this.pageNum >= pageCount_position) {
                                        commentLv.hasLoaded();
                                        isCanLoadMore = false;
                                    } else {
                                        commentLv.loadComplete();
                                        isCanLoadMore = true;
                                    }
                                } else {
                                    setFirstLoadWithOnData();
                                }
                            } else {
                                setFirstLoadWithOnData();
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(PersonnelInformationActivity.this, personalCircleMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://非法访问
                        case ConstantUtils.RESULT_INVALIDSIGN://无权限操作
                            ToastUtils.showToast(PersonnelInformationActivity.this, personalCircleMessage.getMsg());
                            Utils.toLoginActivity(PersonnelInformationActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 首次逐条无数据时的情况
     */
    private void setFirstLoadWithOnData() {
        // Only when the shown page is the first is the list swapped for the no-data layout; an
        // empty later page leaves the items already shown.
        if (pageNum == 1) {
            commentLv.setVisibility(View.GONE);
            layout_noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从相册中取图片
     */
    private void choseHeadImageFromGallery() {
        // Asks any picker for an image from external media; the chosen URI comes back under
        // CODE_GALLERY_REQUEST.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(openAlbumIntent, ConstantUtils.CODE_GALLERY_REQUEST);
    }

    /**
     * 从相机中获取图片
     */
    private void choseHeadImageFromCameraCapture() {
        // Does nothing when external storage is not mounted; otherwise the capture goes to a fixed
        // file name, so each new photo overwrites the last one.
        String storageDirectory = mExtStorDir;
        if (hasSdcard()) {
            File fileDir = new File(storageDirectory);
            if (!fileDir.exists()) {
                // 创建文件夹，存放拍完的照片
                fileDir.mkdirs();
            }
            // 活动图片保存路徑
            File out = new File(storageDirectory, "temp_head_image.png");
            // The path is recorded so the back key can delete the file; repeated captures add the
            // same path again.
            imageFilePaths.add(out.getPath());
            Uri headUri;
            Intent openCameraIntent;
            // From API 24 the camera is given a content URI from the app's FileProvider; below
            // that it receives a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                headUri = FileProvider.getUriForFile(PersonnelInformationActivity.this, "com.altania.caruu.MyFileProvider", out);
            } else {
                openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                headUri = Uri.fromFile(out);
            }
            // 添加一个輸出位置
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, headUri);
            startActivityForResult(openCameraIntent, ConstantUtils.CODE_CAMERA_REQUEST);
        }

    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI; with no row it inserts one if the file exists, otherwise returns null, and it
     * closes the cursor on every branch.
     */
    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning on a cancel also skips the super call and the share SDK
        // forwarding below.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Each request code is one step of the cover chain: gallery or camera leads to crop, and
        // the crop result leads to decoding and upload.
        switch (requestCode) {
            case ConstantUtils.CODE_GALLERY_REQUEST:
                cropRawPhoto(data.getData());
                break;
            case ConstantUtils.CODE_CAMERA_REQUEST:
                // Only when storage is mounted does the capture go to crop; otherwise a no-storage
                // toast is shown.
                if (hasSdcard()) {
                    // The crop app is given the file handed to the camera through the app's
                    // FileProvider, as the camera was. mExtStorDir is set from the same external
                    // storage directory before capture.
                    cropRawPhoto(FileProvider.getUriForFile(this, "com.altania.caruu.MyFileProvider",
                            new File(Environment.getExternalStorageDirectory(), "temp_head_image.png")));
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_noStorageSpace));
                }
                break;
            case ConstantUtils.CODE_RESULT_REQUEST:
                try {
                    // The crop activity wrote to mUriPath, so the bitmap is decoded from that file
                    // rather than from the result intent; a missing file is logged and the upload
                    // is skipped.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(mUriPath));
                    setImageToHeadView(data, bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

        }

        // Forwards every non-cancelled result to super and to the share SDK as well.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检测相机权限，未授权时申请权限，已授权则打开相机
     */
    private void checkStoragePermission() {
        // From API 23 the camera runs only if CAMERA is already granted; otherwise the permission
        // request goes out with code 222 and the camera is not opened from this call.
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 222);
            } else {
                choseHeadImageFromCameraCapture();
            }
        } else {
            choseHeadImageFromCameraCapture();
        }


    }

    /**
     * Opens the gallery when READ_EXTERNAL_STORAGE is granted; when denied it only requests the
     * permission, with request code 1.
     */
    private void checkReadPermission() {
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_DENIED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1
            );
        } else {
            choseHeadImageFromGallery();
        }
    }


    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {

        // Sends the image to a crop activity with a fixed 1:1 aspect ratio and an output size from
        // ConstantUtils, granting read access to the input URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", ConstantUtils.output_X);
        intent.putExtra("outputY", ConstantUtils.output_Y);

        //自定义裁剪保存路径
        String sname = System.currentTimeMillis() + "bala_crop.png";
        // The output name is the current time in milliseconds followed by bala_crop.png, so each
        // crop gets a new file, recorded for deletion.
        String storageDirectory = mExtStorDir;
        File out = new File(storageDirectory, sname);
        imageFilePaths.add(out.getPath());
        mUriPath = Uri.parse("file://" + "" + out.getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // With return-data false the cropped image is not put in the result extras; it is read
        // from mUriPath instead.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, ConstantUtils.CODE_RESULT_REQUEST);
    }


    /**
     * 保存裁剪之后的图片数据
     */
    private void setImageToHeadView(Intent intent, Bitmap bitmap) {
        try {
            // The save and upload run only when the result intent is non-null; the bitmap is saved
            // again to a new timestamped file, which is also recorded for deletion.
            if (intent != null) {
                long currentTimeMillis = System.currentTimeMillis();
                String sname = currentTimeMillis + "bala_crop.png";

                String storageDirectory = mExtStorDir;
                File file = FileUtil.saveFile(storageDirectory, sname, bitmap);
                imageFilePaths.add(file.getPath());

                // Uploads only if the saved file exists; any exception here is logged and the
                // upload is skipped.
                if (file.exists()) {

                    settingDynamicBackground(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only or missing volume returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 设置背景图片
     */
    private void settingDynamicBackground(File file) {
        // Posts the signed parameters and the single file as an upload to the cover-picture
        // endpoint with the stored token, under a loading dialog.
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_uploadPicture));
        String token = sp.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        List<File> files = new ArrayList();
        files.add(file);
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        okHttpUitls.uploadFile(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEMINEFORUMPIC], token, files);
        okHttpUitls.setOnOKHttpListener(new OKHttpUitls.OKHttpListener() {
            @Override
            public void error(String error) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(PersonnelInformationActivity.this)) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else if (error.startsWith("Failed")) {
                    ToastUtils.showToast(PersonnelInformationActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(PersonnelInformationActivity.this, error);
                }
            }

            @Override
            public void success(String notice) {
                LogShowUtils.I(PersonnelInformationActivity.this.getLocalClassName() + "___" + notice);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(notice, ResultCommonMessage.class);
                    switch (resultCommonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:
                            ToastUtils.showToast(PersonnelInformationActivity.this, resultCommonMessage.getMsg());
                            // On success the cover is shown from the local file rather than
                            // fetched again from the server.
                            Utils.showLocalPicture(PersonnelInformationActivity.this, file.getAbsolutePath(), backdrop);
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(PersonnelInformationActivity.this, resultCommonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL://非法访问
                        case ConstantUtils.RESULT_INVALIDSIGN://无权限操作
                            ToastUtils.showToast(PersonnelInformationActivity.this, resultCommonMessage.getMsg());
                            Utils.toLoginActivity(PersonnelInformationActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }

            }
        });
    }


    /**
     * Passes results on to the helper that made the code-100 request; the helper receives the
     * codes 222 and 1 as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With no threadMode given, EventBus delivers on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(EventBusInfo eventBusInfo) {
        int type = eventBusInfo.getType();
        switch (type) {
            // Reloads only the post list from page 1, which clears the adapter on success; the
            // header is not queried again.
            case 21://刷新
                pageNum = 1;
                pageCount_position = 0;
                loadPersonalDynamicsList(str_userId, pageNum, pageCount_position);
                break;
            case 26://分享
                Utils.toShare(this, eventBusInfo.getInfo());
                break;
            // Replaces the post at the given adapter position with the event's updated copy and
            // redraws the list.
            case 64://更新单条动态
                LogShowUtils.I("------个人圈子详情");
                int position = eventBusInfo.getPosition();
                DynamicMessage dynamicMessage = eventBusInfo.getDynamicMessage();
                friendCircleAdapter.setNewList(position, dynamicMessage);
                friendCircleAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Unregisters before super so the EventBus registration made in initView does not outlive the
     * activity.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Hosts the app's main screen: a bottom radio-button tab bar switches among three fragments kept
 * in one container and an embedded RongIM conversation list, and an EventBus subscriber lets other
 * screens switch tabs, refresh the profile, share, or pass on a scanned code. On creation the
 * activity registers for events, asks for runtime permissions, selects the home tab, and fetches
 * the user profile from the server; the profile is written to SharedPreferences, and event 17 is
 * posted so subscribers can re-read it. A scanned text with http and an mcCode parameter becomes a
 * lookup request; any other text is sent as a referral code. Each network request sends the same
 * posttime, mark and sign fields with the stored token and maps the result code to a toast, a new
 * screen or a forced login. Many public getters read cached profile values from the inherited sp
 * preferences with empty-string or zero defaults.
 */
package com.altania.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.altania.caruu.R;
import com.altania.entity.AppUserInfo;
import com.altania.entity.EventBusInfo;
import com.altania.entity.MCCodeData;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.ScanMCCode;
import com.altania.entity.ScanMCInfoResult;
import com.altania.entity.UserDetailMessage;
import com.altania.entity.UserInfoResult;
import com.altania.fragment.CaruuFragment;
import com.altania.fragment.HomeFragment;
import com.altania.fragment.MineFragment;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.LotteryDrawPopWinowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Each tab fragment is created on its first display and kept afterwards, so switching tabs
     * hides and shows instances instead of rebuilding them; a null field means that tab has never
     * been shown.
     */
    private HomeFragment homeFragment;
    private CaruuFragment caruuFragment;
    private MineFragment mineFragment;
    private RadioGroup mainTab;
    private TextView tv_title;
    private RadioButton rb_home;
    /** android 6.0 以上需要动态申请权限 **/
    private String permissionInfo;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only delegates to
     * super and does not check it.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Container for the message tab; it is made visible only for the message tab and hidden again
     * by every other tab.
     */
    private LinearLayout layout_conversationlist;
    private View view_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // Runs after initView, so the EventBus registration and the home tab are already in place
        // when the profile response arrives and posts event 17.
        queryUserInfo();//获取用户信息
    }

    private void initView() {
        // Registered before anything else so events posted during start-up are received; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        getPersimmions();//判断权限
        view_top=findViewById(R.id.view_top);
        view_top.setLayoutParams(Utils.setStateBarLayoutParams(this));
        findViewById(R.id.tv_back).setVisibility(View.INVISIBLE);
        layout_conversationlist= (LinearLayout) findViewById(R.id.layout_conversationlist);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_message));
        mainTab = (RadioGroup) findViewById(R.id.layout_mainTab);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        // Clicking the radio button that is already checked does not fire the checked-change
        // listener, so this click handler shows the home fragment again, e.g. after event 11
        // switched the content to the caruu fragment while the home tab stayed checked.
        rb_home.setOnClickListener(this);
        mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        layout_conversationlist.setVisibility(View.GONE);
                        showHomeFragment();
                        break;
                    case R.id.rb_caruu:
                        layout_conversationlist.setVisibility(View.GONE);
                        showCaruuFragment();
                        break;
                    case R.id.rb_message:
                        // The message tab makes the status bar translucent; the caruu tab does the
                        // same in showCaruuFragment, while home and mine call Utils.setToolBar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            MainActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        // Marks private conversations as not aggregated when opening the
                        // conversation list, matching the PRIVATE flag set in
                        // setConversationView's URI.
                        Map<String, Boolean> map = new HashMap<>();
                        map.put(Conversation.ConversationType.PRIVATE.getName(),false);
                        RongIM.getInstance().startConversationList(MainActivity.this,map);
                        // Embeds the conversation list fragment into the message layout each time
                        // the tab is chosen, replacing any earlier instance.
                        setConversationView();
                        layout_conversationlist.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_mine:
                        layout_conversationlist.setVisibility(View.GONE);
                        showMineFragment();
                        break;
                }
            }
        });
        // Checking the button fires the listener above, so the home fragment is created and shown
        // as the first content.
        rb_home.setChecked(true);
        Utils.checkVersion(this, 1);
        // Queued on tv_title so the popup is built after the view is attached to the window,
        // giving the popup a usable anchor.
        tv_title.post(new Runnable() {
            @Override
            public void run() {
                showLotteryDrawPopWinow();
            }
        });
    }

    private void showHomeFragment() {
        Utils.setToolBar(this);
        // On first use the fragment is added and then shown in two separate transactions; later
        // calls only run showFragment.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            addFragment(homeFragment);
            showFragment(homeFragment);
        } else {
            showFragment(homeFragment);
        }
    }

    private void showCaruuFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (caruuFragment == null) {
            caruuFragment = new CaruuFragment();
            addFragment(caruuFragment);
            showFragment(caruuFragment);
        } else {
            showFragment(caruuFragment);
        }
    }

    private void showMineFragment() {
        Utils.setToolBar(this);
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            addFragment(mineFragment);
            showFragment(mineFragment);
        } else {
            showFragment(mineFragment);
        }
    }

    /**
     * Adds the fragment to the shared fragment_content container; it is not shown or hidden here,
     * which is why each caller follows it with showFragment.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment_content, fragment);
        transaction.commit();
    }

    public void showFragment(Fragment fragment) {
        // Hides every tab fragment created so far, the target included, then shows the target;
        // transaction operations apply in order, so the target ends up visible and all others
        // hidden.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (caruuFragment != null) {
            transaction.hide(caruuFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Dispatches on the event type: 10 and 11 show the home or caruu fragment without changing the
     * checked tab, 16 and 20 re-fetch the profile, 19 handles a scanned text, 24 hands the event
     * info to Utils.toShare, and any other type is ignored.
     */
    @ Subscribe
    public void onEventMainThread(EventBusInfo eventBusInfo){
        switch (eventBusInfo.getType()){
            case 10:
                showHomeFragment();
                break;
            case 11:
                showCaruuFragment();
                break;
            case 16://刷新用户信息
            case 20:
                queryUserInfo();
                break;
            case 19://扫码结果
                String result=eventBusInfo.getName();
                LogShowUtils.I(result);
                // Any scanned text without http is treated as a referral code and sent as-is to
                // bindReferences.
                if(result.contains("http")){
                    if(result.contains("mcCode=")){
                        String mcCode;
                        // Takes the value after the last mcCode= (7 characters) up to the next &,
                        // or to the end if none follows; for a scan ending in ?a=1&mcCode=AB12&b=2
                        // the result is AB12, and for ?mcCode=AB12 it is also AB12.
                        if(result.indexOf("&", result.lastIndexOf("mcCode="))<0){
                            mcCode=result.substring(result.lastIndexOf("mcCode=")+7);
                        }else{
                            mcCode=result.substring(result.lastIndexOf("mcCode=")+7, result.indexOf("&", result.lastIndexOf("mcCode=")));
                        }
                        getScanMCCode(mcCode);
                    }else{
                        // A scanned link with no mcCode parameter only shows a toast and sends no
                        // request.
                        ToastUtils.showToast(this,getResources().getString(R.string.str_scan_null));
                    }
                }else{
                    bindReferences(eventBusInfo.getName());
                }
                break;
            case 24:
                Utils.toShare(this,eventBusInfo.getInfo());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Cached values are read from sp, the preferences object inherited from the base activity;
     * each getter falls back to an empty string or zero when the key is missing.
     */
    public String getToken() {
        return sp.getString("token","");
    }

    public String getLat() {
        return sp.getString("lat","");
    }

    public String getLng() {
        return sp.getString("lng","");
    }
    public String getSkinVersion() {
        return sp.getString("skinVersion", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rb_home:
                showHomeFragment();
                break;
        }
    }

    /**
     *扶尘易_用户信息
     */
    private void queryUserInfo(){
        // Requests the user profile with the stored token; the same three signing fields built
        // here are sent by bindReferences and getScanMCCode as well.
        String str_token=getToken();
        OKHttpUitls okHttpUitls=new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());//当前时间戳
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINE],str_token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String info) {
                // The device's connectivity is checked first, so an offline device always gets the
                // no-network toast whatever the error text; otherwise an empty text or one
                // starting with Failed gets a generic server-failure toast and any other text is
                // shown as received.
                if (!NetWorkUtil.isNetworkConnect(MainActivity.this)) {
                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if(TextUtils.isEmpty(info)){
                        ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else if(info.startsWith("Failed")){
                        ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else{
                        ToastUtils.showToast(MainActivity.this,info);
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I("主页____:"+result);
                try {
                    // A null parsed result or a result code not handled below leaves everything
                    // unchanged; any exception while parsing or handling is caught and ignored.
                    UserInfoResult userInfoResult= FastJsonUtils.getSingleBean(result,UserInfoResult.class);
                    if(userInfoResult!=null){
                        switch (userInfoResult.getCode()){
                            case ConstantUtils.RESULT_SUCCESS://成功
                                UserDetailMessage userDetailMessage=userInfoResult.getData();
                                if(userDetailMessage!=null){//用户信息不为空
                                    // A success response with no data object leaves the cached
                                    // profile as it was.
                                    saveUserInfo(userDetailMessage);
                                }
                                break;
                            case ConstantUtils.RESULT_ERROR://失败
                                ToastUtils.showToast(MainActivity.this,userInfoResult.getMsg());
                                break;
                            // An illegal token or invalid sign both show the server message and
                            // send the user to login.
                            case ConstantUtils.RESULT_TOKENILLEGAL:
                            case ConstantUtils.RESULT_INVALIDSIGN://需要重新登录
                                ToastUtils.showToast(MainActivity.this,userInfoResult.getMsg());
                                Utils.toLoginActivity(MainActivity.this);
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

    }



    /**
     * 保存用户信息
     */
    public void saveUserInfo(UserDetailMessage detailMessage){
        // Writes the profile into the caruu preferences file and then posts event 17; when the
        // user object is null only dynamicCount is written, and the event is still posted.
        try {
            SharedPreferences preferences=getSharedPreferences("caruu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("dynamicCount",detailMessage.getDynamicCount());
            AppUserInfo user=detailMessage.getUser();
            if(user!=null){
                // Each string value passes through Utils.checkInfosIsEmpty before being stored,
                // while the integer fields are stored directly from the getters.
                editor.putString("userId", Utils.checkInfosIsEmpty(user.getUserId()));
                editor.putString("phone",Utils.checkInfosIsEmpty(user.getPhone()));
                editor.putString("nickName", Utils.checkInfosIsEmpty(user.getNickName()));
                editor.putString("sex", Utils.checkInfosIsEmpty(user.getSex()));
                editor.putString("signature", Utils.checkInfosIsEmpty(user.getSignature()));
                editor.putInt("isRealName",user.getIsRealName());
                editor.putInt("isInitPayPassword",user.getIsInitPayPassword());
                editor.putString("realName", Utils.checkInfosIsEmpty(user.getRealName()));
                editor.putString("idCard", Utils.checkInfosIsEmpty(user.getIdCard()));
                editor.putString("picture", Utils.checkInfosIsEmpty(user.getPicture()));
                editor.putInt("level",user.getLevel());
                editor.putString("expireDate", Utils.checkInfosIsEmpty(user.getExpireDateText()));
                editor.putString("promoteCode", Utils.checkInfosIsEmpty(user.getPromoteCode()));
                // The stored RongIM token and the current nickname and picture are also used right
                // away to connect the chat service, so each profile refresh with a user reconnects
                // it.
                String rongToken= Utils.checkInfosIsEmpty(user.getRongToken());
                editor.putString("rongToken",rongToken);
                Utils.rongYunServiceConnect(this,rongToken, Utils.checkInfosIsEmpty(user.getNickName()), Utils.checkInfosIsEmpty(user.getPicture()));
            }
            // commit writes the values synchronously, so subscribers reacting to event 17 below
            // read the new values; if an exception is thrown earlier, neither the commit nor the
            // event happen.
            editor.commit();
            EventBusInfo eventBusInfo=new EventBusInfo(17);
            EventBus.getDefault().post(eventBusInfo);
        } catch (Exception e) {
        }
    }

    /**
     * 获取UserId
     */
    public String getAppUserId() {
        return sp.getString("userId","");
    }

    /**
     * 获取HeadPicture
     */
    public String getHeadPicture() {
        return sp.getString("picture", "");
    }

    /**
     * 获取手机号码
     */
    public String getPhone() {
        return sp.getString("phone", "");
    }
    /**
     * 获取Caruu动态数量
     */
    public String getDynamicCount() {
        // Returned as text; a missing count gives "0".
        return String.valueOf(sp.getInt("dynamicCount", 0));
    }

    /**
     * 获取是否实名认证
     */
    public int getIsRealName() {
        return sp.getInt("isRealName", 0);
    }

    /**
     * 获取会员等级
     */
    public int getMemberLevel() {
        return sp.getInt("level", 0);
    }

    /**
     * 获取NickName
     */
    public String getNickName() {
        return sp.getString("nickName", "");
    }

    public String getExpireDate() {
        return sp.getString("expireDate", "");
    }

    public String getPromoteCode() {
        return sp.getString("promoteCode", "");
    }

    public String getRongToken() {
        return sp.getString("rongToken", "");
    }

    /**
     * super is not called, so no state is written into outState by this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存实例状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is intercepted; a repeated key event, with repeat count above
        // zero, reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setNotFinishApplication();//返回桌面而不退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回到桌面，不结束程序
     */
    private void setNotFinishApplication() {
        // Launching the home screen moves the user to the launcher while this activity and its
        // task stay alive, so back never finishes it here.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * 融云-群组-聊天列表
     */
    private void setConversationView() {
        ConversationListFragment fragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationList")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .build();
        fragment.setUri(uri);
        // replace swaps any earlier list fragment in the conversationlist container, so repeated
        // visits to the message tab keep a single list.
        getSupportFragmentManager().beginTransaction().replace(R.id.conversationlist, fragment).commit();
    }

    //绑定推荐码
    private void bindReferences(String code){
        // Sends the scanned text as promoteCode; a loading dialog is shown before the request and
        // closed in both the error and success callbacks before any toast appears.
        String token=sp.getString("token", "");
        ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_scan_loading));
        OKHttpUitls okHttpUitls=new OKHttpUitls();
        Map<String,String> map=new HashMap<>();
        map.put("posttime",Utils.dateToStamp());//当前时间戳
        map.put("mark",Utils.getUniquePsuedoID());
        map.put("sign",Utils.getCertificateSHA1Fingerprint(this));
        map.put("promoteCode",code);
        okHttpUitls.postWithToken(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_MERRYREFERRER],token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String info) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(MainActivity.this)) {
                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if(TextUtils.isEmpty(info)){
                        ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else if(info.startsWith("Failed")){
                        ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else{
                        ToastUtils.showToast(MainActivity.this,info);
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName()+"____"+result);
                ShowLoadDialog.stopDialog();
                try {
                    ResultCommonMessage resultCommonMessage=FastJsonUtils.getSingleBean(result,ResultCommonMessage.class);
                    // Success and failure both show only the server message; an illegal token or
                    // invalid sign also sends the user to login, and other codes do nothing.
                    switch (resultCommonMessage.getCode()){
                        case ConstantUtils.RESULT_SUCCESS://成功
                            ToastUtils.showToast(MainActivity.this,resultCommonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_ERROR://失败
                            ToastUtils.showToast(MainActivity.this,resultCommonMessage.getMsg());
                            break;
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN://需要重新登录
                            ToastUtils.showToast(MainActivity.this,resultCommonMessage.getMsg());
                            Utils.toLoginActivity(MainActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Android6.0以上申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // Runs only on API level 23 or higher, where runtime permissions exist; on older versions
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            //如果 API level 是大于等于 23(Android 6.0) 时
            ArrayList<String> permissions = new ArrayList<String>();
            //判断是否开启定位权限
            if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.CAMERA");
            }
            // Storage and phone-state permissions go through addPermission, which adds them to the
            // list only when not granted and no rationale is due; a true result appends a line to
            // permissionInfo.
            if (addPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, "android.permission.READ_PHONE_STATE")) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            // All missing permissions are asked for in a single request, and nothing is requested
            // when the list is empty.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Returns true when the permission is already granted or when the system says a rationale
     * should be shown, and in both cases leaves the list unchanged; it returns false only after
     * adding the permission to the list.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is also passed to UMShareAPI so the share library started by event
        // 24 can finish its flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示抽奖弹窗
     */
    private void showLotteryDrawPopWinow() {
        // The flag key joins the cached phone number with lotterydraw, so the popup shows for each
        // phone number whose flag is still empty; with no cached phone the key is just
        // lotterydraw.
        String phone = getPhone();
        String value = sp.getString(phone + "lotterydraw", "");
        if (TextUtils.isEmpty(value)) {
            LotteryDrawPopWinowUtils lotteryDrawPopWinowUtils = new LotteryDrawPopWinowUtils(this, tv_title);
            lotteryDrawPopWinowUtils.show();
        }
    }

    /**
     * 读取扫码挪车码结果
     */
    private void getScanMCCode(final String mcCode){
        // Looks up the scanned mcCode on the server; like bindReferences, it shows a loading
        // dialog that both callbacks close.
        LogShowUtils.I("挪车码："+mcCode);
        String token=sp.getString("token","");
        ShowLoadDialog.showDialog(this,getResources().getString(R.string.str_requestData_hint));
        OKHttpUitls okHttpUitls=new OKHttpUitls();
        Map<String,String> map=new HashMap<>();
        map.put("posttime",Utils.dateToStamp());//当前时间戳
        map.put("mark",Utils.getUniquePsuedoID());
        map.put("sign",Utils.getCertificateSHA1Fingerprint(this));
        map.put("mcCode",mcCode);
        okHttpUitls.postWithToken(map,NetMarket.NETAPI_URLS[NetMarket.ACTION_SCANMCCODE],token);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String info) {
                ShowLoadDialog.stopDialog();
                if (!NetWorkUtil.isNetworkConnect(MainActivity.this)) {
                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if(TextUtils.isEmpty(info)){
                        ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else if(info.startsWith("Failed")){
                        ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                    }else{
                        ToastUtils.showToast(MainActivity.this,info);
                    }
                }
            }

            @Override
            public void success(String result) {
                LogShowUtils.I(getLocalClassName()+"___"+result);
                ShowLoadDialog.stopDialog();
                try {
                    ScanMCInfoResult scanMCInfoResult= FastJsonUtils.getSingleBean(result,ScanMCInfoResult.class);
                    switch (scanMCInfoResult.getCode()){
                        case ConstantUtils.RESULT_SUCCESS://成功
                            // A success response without data does nothing further.
                            MCCodeData mcCodeData=scanMCInfoResult.getData();
                            if(mcCodeData!=null){
                                ScanMCCode scanMCCode=mcCodeData.getAxnDto();
                                // An isMine value of 0 opens CallMovingCodeActivity with the code
                                // details under the info key, 1 opens UUMoveCodeNumberActivity,
                                // and any other value does nothing.
                                switch (scanMCCode.getIsMine()){
                                    case "0":
                                        Bundle bundle=new Bundle();
                                        bundle.putSerializable("info",scanMCCode);
                                        Utils.gotoActivityWithBundle(MainActivity.this,CallMovingCodeActivity.class,bundle);
                                        break;
                                    case "1":
                                        Utils.gotoActivity(MainActivity.this,UUMoveCodeNumberActivity.class);
                                        break;
                                }
                            }
                            break;
                        case ConstantUtils.RESULT_ERROR://失败
                            ToastUtils.showToast(MainActivity.this,scanMCInfoResult.getMsg());
                            break;
                        // An illegal token or invalid sign shows the server message and then sends
                        // the user to login, as in the other requests.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN://需要重新登录
                            ToastUtils.showToast(MainActivity.this,scanMCInfoResult.getMsg());
                            Utils.toLoginActivity(MainActivity.this);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}

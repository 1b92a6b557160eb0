/*
 * Static helpers shared by the screens, holding no state beyond constants. checkVersion builds its
 * request form from dateToStamp, getUniquePsuedoID and getCertificateSHA1Fingerprint. The generic
 * web helpers all go through openWeb into NewWebActivity, while goNewWebActivity starts it for a
 * result. Money helpers do BigDecimal math rounded half-up to two places. The rest build dialogs,
 * ImageLoader options, photo files and time strings, and expect a live Activity on the main
 * thread.
 */
package com.altania.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altania.activity.GoodsOrderDetailActivity;
import com.altania.activity.ImagePagerActivity;
import com.altania.activity.LoginActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.NewWebActivity;
import com.altania.activity.OrderManagementActivity;
import com.altania.activity.OrderPayDetailActivity;
import com.altania.activity.ScanActivity;
import com.altania.activity.SetPaymentPasswordActivity;
import com.altania.activity.UCircleDetailActivity;
import com.altania.adapter.MapListAdapter;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.entity.AppVersionDetail;
import com.altania.entity.AppVersionInfo;
import com.altania.entity.CityInfo;
import com.altania.entity.DynamicMessage;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ProductDisplay;
import com.altania.inteface.OnItemClickListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.lany.banner.BannerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.smtt.sdk.QbSdk;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * App-wide helpers: request fields, preferences, screen navigation, dialogs, image loading,
 * photos, money and text checks.
 */
public class Utils {

    /**
     * Request code of every screen opened for a result; the callers act on 1000 answered with 1001.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Weights of the first 17 digits of an 18-digit resident ID.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check character by the weighted sum mod 11.
     */
    private static final String ID_CHECK_CODES = "10X98765432";
    /**
     * The first three alternatives are surrogate pairs, so they match supplementary characters;
     * the last is one BMP range. setInputFilter uses it.
     */
    private static final Pattern EMOJI = Pattern.compile(
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]");

    /*************************** 请求公共参数 ***************************/

    /**
     * 当前时间戳（毫秒）
     */
    public static String dateToStamp() {
        // Uses the device clock, so a device set to the wrong time sends a wrong stamp.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 由设备的 Build 信息生成的机器码，同一台设备上不变
     */
    public static String getUniquePsuedoID() {
        // Each Build field adds only its length mod 10, one digit; for example a 7-character BOARD
        // adds "7", so the prefix is "35" plus seven digits.
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10);
        String serial = Build.SERIAL;
        // The two int hash codes are sign-extended into the high and low 64 bits, so the result is
        // stable for a device but is not a random UUID.
        return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * 应用签名证书的 SHA1 指纹（大写十六进制，冒号分隔）；取不到签名时返回 ""
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is fingerprinted.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            CertificateFactory factory = CertificateFactory.getInstance("X509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(info.signatures[0].toByteArray()));
            // SHA-1 over the DER-encoded certificate gives 20 bytes.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(":");
                }
                // & 0xff maps the signed byte to 0..255, so -1 prints as "FF"; 20 bytes give 20
                // pairs joined by 19 colons.
                sb.append(String.format(Locale.US, "%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, from package lookup to hashing, returns the empty fingerprint instead
            // of throwing.
            return "";
        }
    }

    /**
     * 应用唯一的配置文件 "caruu"
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // Every preference read and write in this class, such as the token, goes through this one
        // private file.
        return context.getSharedPreferences("caruu", Context.MODE_PRIVATE);
    }

    /**
     * null 转为 ""
     */
    public static String checkInfosIsEmpty(String info) {
        return info == null ? "" : info;
    }

    /*************************** 页面跳转 ***************************/

    /**
     * 清除登录凭证，回到登录页并关闭其它页面
     */
    public static void toLoginActivity(Activity activity) {
        // commit writes synchronously, so the cleared token is stored before the login screen
        // starts.
        getSharedPreferences(activity).edit().putString("token", "").commit();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from login cannot
        // return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 登录成功进入首页
     */
    public static void toMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public static void gotoActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void gotoActivityForResult(Activity activity, Class<?> cls) {
        // All result-starting helpers share REQUEST_CODE, so callers cannot tell these screens
        // apart by request code.
        activity.startActivityForResult(new Intent(activity, cls), REQUEST_CODE);
    }

    public static void gotoActivityForResult(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void gotoActivityWithBundle(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        gotoActivityWithBundle(activity, cls, bundle);
    }

    public static void gotoActivityWithExtra(Activity activity, Class<?> cls, String key, String value) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivity(intent);
    }

    /**
     * 打开页面并关闭当前页
     */
    public static void gotoActivityWithFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }

    /**
     * 打开页面并关闭其它所有页面
     */
    public static void goActivityAndCloseOther(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 扫一扫，type 决定扫码结果的去向
     */
    public static void gotoScanActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, ScanActivity.class);
        // The scan type is sent as an int under the key "name".
        intent.putExtra("name", type);
        activity.startActivity(intent);
    }

    /**
     * 设置支付密码
     */
    public static void gotoSetPaymentPasswordActivity(Activity activity) {
        Intent intent = new Intent(activity, SetPaymentPasswordActivity.class);
        intent.putExtra(ConstantUtils.EXTRA_PAYMENTPASSWORD_TYPE, ConstantUtils.PAYMENTPASSWORD_SET);
        activity.startActivity(intent);
    }

    /**
     * 我的订单，type 为首先显示的分类
     */
    public static void goToOrderManagementActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, OrderManagementActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * 服务订单详情
     */
    public static void goOrderPayDetailActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, OrderPayDetailActivity.class);
        intent.putExtra(ConstantUtils.EXTRA_ORDERID, orderId);
        activity.startActivity(intent);
    }

    /**
     * 商品订单详情
     */
    public static void goProductOrderDetailActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, GoodsOrderDetailActivity.class);
        intent.putExtra(ConstantUtils.EXTRA_ORDERID, orderId);
        activity.startActivity(intent);
    }

    /**
     * 圈子详情
     */
    public static void goTOCircleDetail(Activity activity, String forumId) {
        Intent intent = new Intent(activity, UCircleDetailActivity.class);
        intent.putExtra(ConstantUtils.EXTRA_INFO, forumId);
        activity.startActivity(intent);
    }

    /**
     * 查看大图
     */
    public static void goImagePagerActivity(Activity activity, ArrayList<String> list, int position) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putStringArrayListExtra(ConstantUtils.EXTRA_LIST, list);
        // position picks the image shown first in the list.
        intent.putExtra(ConstantUtils.PARAM_POSITION, position);
        activity.startActivity(intent);
    }

    /**
     * 资讯详情，返回时列表刷新
     */
    public static void goNewWebActivity(Activity activity, String title, String newsId) {
        Intent intent = new Intent(activity, NewWebActivity.class);
        intent.putExtra(ConstantUtils.INTENT_TIELT, title);
        intent.putExtra(ConstantUtils.PARAM_NEWSID, newsId);
        // Unlike openWeb, which starts NewWebActivity without a result, this uses REQUEST_CODE so
        // the caller learns when the page closes.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The web helpers from here to gotoWebX5Activity differ only by name; each opens url with
     * title in NewWebActivity.
     */
    public static void goToActivityDetail(Activity activity, String url, String title) {
        openWeb(activity, url, title);
    }

    public static void goServiceWebActivity(Activity activity, String url, String title) {
        openWeb(activity, url, title);
    }

    /**
     * 违章查询，url 已由调用方拼好
     */
    public static void goPeccancyActivity(Activity activity, String url, String title) {
        openWeb(activity, url, title);
    }

    public static void goRoadRescueActivity(Activity activity, String url, String title) {
        openWeb(activity, url, title);
    }

    public static void goWebActivity(Activity activity, String url, String title) {
        openWeb(activity, url, title);
    }

    public static void gotoWebX5Activity(Activity activity, String url, String title) {
        openWeb(activity, url, title);
    }

    /**
     * 抽奖转盘页面，带上登录凭证
     */
    public static void goToLotteryDraw(Activity activity) {
        String token = getSharedPreferences(activity).getString("token", "");
        // The stored token is appended unencoded to the end of the lottery URL.
        openWeb(activity, OKHttpUitls.getBaseUrl() + ConstantUtils.URL_LOTTERYDRAW + token,
                activity.getResources().getString(R.string.str_utils_lotteryDraw));
    }

    private static void openWeb(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, NewWebActivity.class);
        intent.putExtra(ConstantUtils.INTENT_URL, url);
        intent.putExtra(ConstantUtils.INTENT_TIELT, title);
        activity.startActivity(intent);
    }

    /**
     * 本应用的系统设置页（权限等）
     */
    public static void goToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page in system settings.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 打开拨号界面
     */
    public static void goToPhone(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
        // places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void callCustomerService(Activity activity, String phone) {
        goToPhone(activity, phone);
    }

    /**
     * 带JS桥的商城页面只加载本地商城页面（任意#路由），其它链接交给系统打开
     */
    public static void openShopLink(Activity activity, android.webkit.WebView view, String url) {
        // Only the part before the first # is compared, so URL_COMMODITYDETAILS + "#/x" stays in
        // the WebView; other links go to any app for ACTION_VIEW, and with none the tap does
        // nothing.
        if (url.split("#")[0].equals(ConstantUtils.URL_COMMODITYDETAILS)) {
            view.loadUrl(url);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException e) {
            }
        }
    }

    /*************************** 分享 ***************************/

    /**
     * 用系统分享发送文字
     */
    public static void toShare(Activity activity, String info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        activity.startActivity(Intent.createChooser(intent,
                activity.getResources().getString(R.string.str_utils_shareTo)));
    }

    /**
     * 生成动态的分享内容，以事件 type 交给当前页面分享
     */
    public static void setShareInfo(Activity activity, DynamicMessage info, int type) {
        String url = ConstantUtils.URL_SHARE + info.getForumPostsId();
        String text = info.getDynamicText();
        EventBusInfo eventBusInfo = new EventBusInfo(type);
        // With no text the share body is just the link; otherwise it is the text, a newline, then
        // the link.
        eventBusInfo.setInfo(TextUtils.isEmpty(text) ? url : text + "\n" + url);
        // The current screen receives this EventBusInfo, and its type tells the screen which share
        // action to run.
        EventBus.getDefault().post(eventBusInfo);
    }

    /*************************** 版本检测 ***************************/

    /**
     * 检测新版本，服务器版本比当前版本新时弹框提示下载
     */
    public static void checkVersion(final Activity activity, int type) {
        final String versionName;
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the app's own version name there is nothing to compare, so the check is
            // skipped.
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("posttime", dateToStamp());
        map.put("mark", getUniquePsuedoID());
        map.put("sign", getCertificateSHA1Fingerprint(activity));
        map.put(ConstantUtils.UPDATE_VERSIONVALUE, versionName);
        map.put(ConstantUtils.PARAM_PLATFORM, ConstantUtils.SYSTEMTYPE_ANDROID);
        map.put(ConstantUtils.PARAM_CHANNEL, ConstantUtils.CHANNEL_CARUU);
        OKHttpUitls okHttpUitls = new OKHttpUitls();
        okHttpUitls.post(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_CHECKVERSION]);
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String error) {
                LogShowUtils.I("版本检测___" + error);
            }

            @Override
            public void success(String result) {
                LogShowUtils.I("版本检测___" + result);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Any code other than RESULT_SUCCESS ends the check with no dialog.
                    if (object.getIntValue("code") != ConstantUtils.RESULT_SUCCESS) {
                        return;
                    }
                    AppVersionDetail detail = FastJsonUtils.getSingleBean(object.getString("data"), AppVersionDetail.class);
                    AppVersionInfo version = detail == null ? null : detail.getVersion();
                    // Prompts only for a strictly newer server version and only while the activity
                    // is not finishing, since the answer can arrive after the screen closed.
                    if (version != null && compareVersion(version.getVersionValue(), versionName) > 0
                            && !activity.isFinishing()) {
                        showUpdateDialog(activity, version);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a non-numeric version part lands here and is only logged.
                    LogShowUtils.I("版本检测___" + e.getMessage());
                }
            }
        });
    }

    /**
     * 逐段比较 "1.2.10" 这样的版本号
     */
    private static int compareVersion(String server, String local) {
        String[] serverParts = server.split("\\.");
        String[] localParts = local.split("\\.");
        for (int i = 0; i < Math.max(serverParts.length, localParts.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so at
            // the third part of "1.2.10" against "1.2.9", 10 > 9 returns 1.
            int serverPart = i < serverParts.length ? Integer.parseInt(serverParts[i].trim()) : 0;
            int localPart = i < localParts.length ? Integer.parseInt(localParts[i].trim()) : 0;
            if (serverPart != localPart) {
                return serverPart > localPart ? 1 : -1;
            }
        }
        return 0;
    }

    private static void showUpdateDialog(final Activity activity, final AppVersionInfo version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.str_utils_newVersion) + checkInfosIsEmpty(version.getVersionNo()))
                .setMessage(checkInfosIsEmpty(version.getVersionDesc()))
                .setPositiveButton(R.string.str_utils_updateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download link is handed to ACTION_VIEW; the dialog closes after the
                        // tap.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getVersionUrl())));
                    }
                });
        // 强制更新不能取消
        if ("1".equals(version.getVersionForce())) {
            // With cancel off and no negative button, the update button is the only way to close
            // the dialog.
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.str_utils_updateLater, null);
        }
        builder.show();
    }

    /*************************** 第三方初始化 ***************************/

    /**
     * 初始化腾讯 X5 内核
     */
    public static void initWebX5(Context context) {
        // The application context is passed, so the callback holds no activity.
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                LogShowUtils.I("X5内核加载___" + isX5);
            }
        });
    }

    /**
     * 连接融云聊天服务，成功后设置当前用户的昵称和头像（只在主进程连接）
     */
    public static void rongYunServiceConnect(Context context, String token, final String name, final String picture) {
        // Connects only when the process name equals the package name, which is the main process;
        // any other process of the app returns at once.
        if (!context.getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(context.getApplicationContext()))) {
            return;
        }
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogShowUtils.I("融云连接___token无效");
            }

            @Override
            public void onSuccess(String userId) {
                // The avatar Uri is the base URL, PATH_ADD and the picture path joined as plain
                // strings.
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, name,
                        Uri.parse(OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + picture)));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogShowUtils.I("融云连接___" + errorCode);
            }
        });
    }

    /*************************** 状态栏与屏幕 ***************************/

    /**
     * 状态栏占位控件的布局参数：宽度铺满，高度为状态栏高度（父布局须为 LinearLayout）
     */
    public static LinearLayout.LayoutParams setStateBarLayoutParams(Activity activity) {
        // When the platform has no status_bar_height dimen the height is 0, so the placeholder
        // collapses.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
    }

    /**
     * 同 setStateBarLayoutParams，用于 view_top
     */
    public static LinearLayout.LayoutParams getTopViewParams(Activity activity) {
        return setStateBarLayoutParams(activity);
    }

    private static int getStatusBarHeight(Context context) {
        // The dimen is looked up by name in the framework's "android" package.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 透明状态栏，页面内容画到状态栏下面
     */
    public static void setToolBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // From Lollipop on, content is laid out under a status bar drawn transparent;
            // LAYOUT_STABLE keeps the layout insets fixed when system bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 屏幕宽、高（像素）
     */
    public static int[] getScreenSize(Context context) {
        return new int[]{context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels};
    }

    /*************************** 校验与金额 ***************************/

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNumber(String phone) {
        // Only the leading 1 and the length are checked: "1" plus ten digits passes, while a "+86"
        // prefix or a leading 2 fails.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * 身份证号：15 位数字，或 17 位数字加校验位
     */
    public static boolean isLegalId(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == ConstantUtils.LENGTH_IDNUMBER_15) {
            // A 15-digit number has no check character, so only the digits are checked.
            return id.matches("\\d{15}");
        }
        // Any other length fails, as does a letter anywhere but the last place.
        if (id.length() != ConstantUtils.LENGTH_IDNUMBER_18 || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // If the weighted sum of the first 17 digits is 190, 190 % 11 = 3, so the last character
        // must be ID_CHECK_CODES.charAt(3), '9'; a lowercase x is accepted through toUpperCase.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    public static String moneyAdd(String a, String b) {
        // Both strings must parse as decimals or BigDecimal throws NumberFormatException; "3" +
        // "4" gives "7.00" and "1.005" + "0" gives "1.01".
        return new BigDecimal(a).add(new BigDecimal(b)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String moneySub(String a, String b) {
        // Same rules; a negative result is kept, e.g. "1" - "2.5" gives "-1.50".
        return new BigDecimal(a).subtract(new BigDecimal(b)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 会员折扣价：level 2 金卡，3 钻石，其它为普通会员
     */
    public static String setCalculation(int level, String money) {
        String discount;
        switch (level) {
            case 2:
                discount = ConstantUtils.DISCOUNT_GOLDMEMBER;
                break;
            case 3:
                discount = ConstantUtils.DISCOUNT_DIAMONDMEMBER;
                break;
            default:
                discount = ConstantUtils.DISCOUNT_ORDINARY;
                break;
        }
        // The discount constant is a decimal multiplier; with a factor of 0.9, "99.99" becomes
        // 89.991 and rounds to "89.99".
        return new BigDecimal(money).multiply(new BigDecimal(discount))
                .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /*************************** 对话框 ***************************/

    /**
     * 列出已安装的地图应用，选择后导航到目的地；一个都没有时提示
     */
    public static void showMapList(final Activity activity, TextView anchor, final String address,
                                   final String lat, final String lng) {
        // Only installed apps are listed, in the order of the three checks; the dialog position
        // indexes this list.
        final List<Integer> types = new ArrayList<>();
        if (isInstalled(activity, ConstantUtils.PACKNAME_BAIDU)) {
            types.add(ConstantUtils.PACKNAME_BAIDU_TYPE);
        }
        if (isInstalled(activity, ConstantUtils.PACKNAME_GAODE)) {
            types.add(ConstantUtils.PACKNAME_GAODE_TYPE);
        }
        if (isInstalled(activity, ConstantUtils.PACKNAME_TENGXUN)) {
            types.add(ConstantUtils.PACKNAME_TENGXUN_TYPE);
        }
        if (types.isEmpty()) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.str_utils_noMap));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.str_utils_selectMap)
                .setAdapter(new MapListAdapter(activity, types), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address and app name are URL-encoded for the query strings, while
                        // lat and lng are inserted as given.
                        String name = setURLEncoder(address);
                        String appName = setURLEncoder(activity.getResources().getString(R.string.app_name));
                        Intent intent;
                        switch (types.get(which)) {
                            case ConstantUtils.PACKNAME_BAIDU_TYPE:
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:"
                                        + lat + "," + lng + "|name:" + name + "&mode=driving"));
                                // setPackage pins each intent to its own map app, so no other
                                // handler of the scheme is chosen.
                                intent.setPackage(ConstantUtils.PACKNAME_BAIDU);
                                break;
                            case ConstantUtils.PACKNAME_GAODE_TYPE:
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication="
                                        + appName + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + name + "&dev=0&t=0"));
                                intent.setPackage(ConstantUtils.PACKNAME_GAODE);
                                break;
                            // The third type is the only other value the list can hold.
                            default:
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&to="
                                        + name + "&tocoord=" + lat + "," + lng + "&referer=" + appName));
                                intent.setPackage(ConstantUtils.PACKNAME_TENGXUN);
                                break;
                        }
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 显示客服电话，确认后拨号
     */
    public static void showCustomerServiceDialog(final Activity activity, final String phone) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.str_utils_customerService)
                .setMessage(phone)
                .setNegativeButton(R.string.str_utils_cancel, null)
                .setPositiveButton(R.string.str_utils_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToPhone(activity, phone);
                    }
                })
                .show();
    }

    /**
     * 单选列表：选中项写入 textView，并回调其位置
     */
    public static void showPickerDialog(Activity activity, final List<String> list, final TextView textView,
                                        String title, int selected, final OnItemClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(list.toArray(new String[list.size()]), selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is set before the callback, so the listener sees the new value
                        // in the view; the dialog closes after one pick.
                        textView.setText(list.get(which));
                        listener.onClick(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 日期选择框（从今天开始），选中的日期以 yyyy-MM-dd 写入 textView
     */
    public static void showDatePicker(Activity activity, final TextView textView) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, so month 0 is written as "01" and single-digit
                // days get a leading zero.
                textView.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 提示信息对话框
     */
    public static void showHintDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.str_utils_hint)
                .setMessage(message)
                .setPositiveButton(R.string.str_utils_confirm, null)
                .show();
    }

    /*************************** 图片 ***************************/

    /**
     * 圆形头像
     */
    public static void showHeadPortrait(ImageLoader loader, ImageView imageView, String url) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; results are cached
        // in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer())
                .build();
        loader.displayImage(url, imageView, options);
    }

    /**
     * 圆角图片（商户 logo 等）
     */
    public static void showImageLoader(ImageLoader loader, ImageView imageView, String url) {
        // Radius 20 px, showing the color_showstub colour while loading, for an empty URL and on
        // failure.
        loader.displayImage(url, imageView, setRoundBitmapInfo(20));
    }

    /**
     * 按默认配置加载网络图片
     */
    public static void showImageView(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * 原样加载图片，不用占位图，保留透明
     */
    public static void showImageViewNormal(Activity activity, String url, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // ARGB_8888 keeps transparency, at 4 bytes per pixel.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * 圆角图片的显示参数
     *
     * @param radius 圆角半径（像素）
     */
    public static DisplayImageOptions setRoundBitmapInfo(int radius) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.color_showstub)
                .showImageForEmptyUri(R.color.color_showstub)
                .showImageOnFail(R.color.color_showstub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    public static DisplayImageOptions setRoundBitmap() {
        return setRoundBitmapInfo(10);
    }

    /**
     * 大图查看的显示参数
     */
    public static DisplayImageOptions setDefaultImageOptions() {
        // EXACTLY scales the image to the target size, and EXIF orientation is applied so rotated
        // camera photos show upright.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 显示本地图片文件
     */
    public static void showLocalPicture(Activity activity, String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }

    /**
     * 全屏查看本地照片，点击关闭
     */
    public static void showLocationPicture(Context context, Uri uri) {
        // A fullscreen black dialog holding one ImageView; a tap on the image closes it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        ImageLoader.getInstance().displayImage(uri.toString(), imageView, setDefaultImageOptions());
        dialog.show();
    }

    /**
     * 按名称取 mipmap 资源 id
     */
    public static int getDrawResourceID(Context context, String name) {
        // Returns 0 when no mipmap has that name.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * 轮播图：type 1 圆角，2 直角铺满
     */
    public static void showBanner(Activity activity, BannerView bannerView, List<ProductDisplay> list, final int type) {
        bannerView.setViewFactory(new BannerView.ViewFactory<ProductDisplay>() {
            @Override
            public View create(ProductDisplay item, int position, ViewGroup container) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Type 1 uses 20 px round corners; any other type uses the plain default options.
                ImageLoader.getInstance().displayImage(item.getShufflingPhoto(), imageView,
                        type == 1 ? setRoundBitmapInfo(20) : setDefaultImageOptions());
                return imageView;
            }
        });
        // The factory must be set before the data, since it builds each page view.
        bannerView.setDataList(list);
        bannerView.start();
    }

    /**
     * 点赞图标的缩放动画
     */
    public static void showLikeAnim(Activity activity, ImageView imageView) {
        // Scales from 1 to 1.3 about the centre over 150 ms, then one reverse repeat brings it
        // back, 300 ms in total.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }

    /*************************** 拍照与文件 ***************************/

    /**
     * 调用相机拍照，照片写到 path
     */
    public static void takePicture(Activity activity, int requestCode, String path) {
        File file = new File(path);
        Uri uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file Uri passed in an Intent throws, so a FileProvider Uri with
            // grant flags is used; FILEPROVIDER_INFO must match the provider's authority.
            uri = FileProvider.getUriForFile(activity, ConstantUtils.FILEPROVIDER_INFO, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The photo is written to path and not returned in the result Intent, so the caller reads
        // path after RESULT_OK.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 删除临时图片文件并关闭页面
     */
    public static void deleteImageFiles(Activity activity, List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                // Missing files are skipped, and a failed delete is ignored.
                file.delete();
            }
        }
        // The activity finishes even when some files could not be removed.
        activity.finish();
    }

    /**
     * 以当前时间命名的文件名前缀
     */
    public static String getCurrentFileName() {
        // Gives 14 digits at second precision, so two calls in the same second produce the same
        // name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static boolean isSdcardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 把控件画成图片
     */
    public static Bitmap loadBitmapFromView(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存图片到系统相册
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ConstantUtils.SAVE_FILE);
        dir.mkdirs();
        File file = FileUtil.saveFile(dir.getPath(), getCurrentFileName() + ".png", bitmap);
        if (file != null) {
            // 通知相册收录新图片
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        // The toast depends only on whether saveFile returned a file.
        ToastUtils.showToast(context, context.getResources().getString(
                file == null ? R.string.str_utils_saveFail : R.string.str_utils_saveSuccess));
    }

    /**
     * 读取 assets 下的文本文件
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without line breaks, which suits JSON but loses the lines of
                // plain text.
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the text read so far is returned.
            LogShowUtils.I("读取" + fileName + "___" + e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 城市列表，来自 assets/city.json：[{"name":"北京"},...]
     */
    public static List<CityInfo> getCityList(Context context) {
        // The assets file is parsed by fastjson into CityInfo objects.
        return JSON.parseArray(getJson(context, "city.json"), CityInfo.class);
    }

    /*************************** 键盘与输入 ***************************/

    public static void hideKeyboard(EditText editText) {
        // Uses the field's own context, so no Activity is needed.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 关闭该输入框的系统键盘
     */
    public static void turnOffKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 禁止输入表情
     */
    public static InputFilter setInputFilter(final Activity activity) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted part is checked; returning "" drops the whole insertion and
                // null keeps it, so pasting text with one emoji drops all of it.
                if (EMOJI.matcher(source.subSequence(start, end)).find()) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.str_utils_noEmoji));
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * UTF-8 URL 编码
     */
    public static String setURLEncoder(String str) {
        try {
            // Form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /*************************** 时间 ***************************/

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒，格式不对时为 0
     */
    public static long convertTimeToLong(String time) {
        try {
            // Parsed in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            // Any unparsable time gives 0.
            return 0;
        }
    }

    /**
     * 聊天式时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，一周内 "星期X HH:mm"，今年 "M月d日 HH:mm"，更早带年份
     */
    public static String getNewChatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        // Any other calendar year gets the full date, even when the time was only yesterday.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(date);
        }
        // Day-of-year difference within one year; a future time gives a negative value and falls
        // through to the "M月d日" form.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return hourMinute;
        } else if (days == 1) {
            return "昨天 " + hourMinute;
        } else if (days > 1 && days < 7) {
            String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the array from Sunday; only 2
            // to 6 days back get a weekday name.
            return weeks[then.get(Calendar.DAY_OF_WEEK) - 1] + " " + hourMinute;
        }
        return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
    }
}

/*
 * Sets up the app's SDKs and shared services when its process starts, and gives other code a
 * static handle to the instance. onCreate runs the steps in a fixed order: web engine, MultiDex,
 * RongIM chat, Umeng analytics and sharing with keys for each platform, the image loader, a
 * StrictMode VM policy, and then the location service, vibrator and Baidu map SDK. initImageLoader
 * builds the global ImageLoader setup that later image calls depend on. getCurProcessName finds
 * this process's name from its pid.
 */
package com.altania.caruu;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.altania.service.LocationService;
import com.altania.utils.FileManager;
import com.altania.utils.Utils;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;

public class MyApplication extends MultiDexApplication {

    /**
     * Vibrator system service, fetched once in onCreate; null until then.
     */
    public Vibrator mVibrator;
    /**
     * Set to this in onCreate and null before that; each process that runs this Application holds
     * its own value.
     */
    public static MyApplication myApp;
    /**
     * Built in onCreate from the application context rather than from an activity, so it holds no
     * screen.
     */
    public LocationService locationService;
    @Override
    public void onCreate() {
        super.onCreate();
            myApp = this;
            //腾讯X5内核配置
            Utils.initWebX5(this);
            MultiDex.install(this);
            RongIM.init(this);
            //友盟初始化
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            //友盟交互设置
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            //崩溃错误收集
            MobclickAgent.setCatchUncaughtExceptions(true);
            //(Push) 加密加签开关设置
            UMConfigure.setEncryptEnabled(true);
            //友盟登录
            UMShareAPI.get(this);
            //微信设置
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            //QQ设置
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            //微博
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET","http://sns.whalecloud.com");
            //图片加载
            initImageLoader(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            /**
             * 获取全局Application Context，使用locationService.registerListener，
             * 注册监听函数 */
            locationService = new LocationService(getApplicationContext());
            // VIBRATOR_SERVICE returns a Vibrator, which matches the cast. Reading it through the
            // application context ties the object to no activity.
            mVibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
            /***
             * 初始化地图sdk，建议在Application中创建 */
            SDKInitializer.initialize(getApplicationContext());

    }

    /**
     * Builds one DisplayImageOptions and one disk cache, wraps them in a configuration and
     * installs it on the ImageLoader singleton. onCreate calls this once, and ImageLoader display
     * calls only work after it has run.
     */
    public void initImageLoader(Context context) {
        //图片缓存目录
        String imgDir = FileManager.getFileManager().createSurpOrderFile();
        File cacheDir = new File(imgDir);

        // One color resource stands in while loading, for an empty URI and on failure. RGB_565
        // uses 2 bytes per pixel against 4 for ARGB_8888, so a 1000 x 1000 image takes 2,000,000
        // bytes instead of 4,000,000. EXACTLY_STRETCHED scales the image to the target size and
        // may enlarge it.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.color_showstub)
                .showImageForEmptyUri(R.color.color_showstub)
                .showImageOnFail(R.color.color_showstub)
                .cacheInMemory(true)
				.cacheOnDisk(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // 80 * 1024 * 1024 is 83,886,080 bytes, or 80 MB, and at most 200 files. The cache in
        // cacheDir keeps to both; should it fail to open, the loader's own cache keeps to them.
        // Up to 8 threads load images at the same time.
        DiskCache diskCache = null;
        try {
            // The null argument gives no reserve directory. The loader's default file name
            // generator maps the same URI to the same file name on every run.
            diskCache = new LruDiskCache(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), 80 * 1024 * 1024, 200);
        } catch (IOException e) {
            // The error is only printed, and setup goes on with diskCache left null.
            e.printStackTrace();
        }
        // These settings are global: any later display call that passes no options of its own uses
        // the options built above.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCacheFileCount(200)
                .diskCache(diskCache)
                .diskCacheSize(80 * 1024 * 1024)
                .threadPoolSize(8)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Loops over the running processes and returns the name of the one whose pid equals this
     * process's pid, or null if none matches. For example, with pid 1234 and entries 1200 and
     * 1234, the second entry's name is returned.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}

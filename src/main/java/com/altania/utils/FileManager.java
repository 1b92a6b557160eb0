/*
 * Builds a directory path for supervision files by stacking folders: createSurpOrderFile asks
 * createSecondFile for a base path, which in turn asks createBaseDir for a cache root. The root is
 * the external cache at Android/data/<package>/cache under the storage root when the card is
 * writable and the write permission is granted. Otherwise it is the app's own cache dir, and
 * failing that a fixed /data/data path. createSecondFile and createSurpOrderFile each create their
 * folder if it is absent and return its absolute path with a trailing slash, so the caller can
 * append the next name directly.
 */
package com.altania.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.altania.caruu.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * 文件管理类
 */
public class FileManager {
    private static final String SUPERVISION_FILE = "supervision";
    private static final String SECOND_FILE = "/second";
    private final static String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static FileManager fileManager;

    private FileManager() {

    }

    public static FileManager getFileManager() {
        if (fileManager == null) {
            return new FileManager();
        }
        return fileManager;
    }


    /*-------------------------------------------监管单创建文件-----------------------------------------------------------------*/

    /**
     * 创建监管单文件夹
     *
     * @return file path
     */
    public final String createSurpOrderFile() {
        // A null or empty base makes this return "" instead of a path; otherwise the result looks
        // like <root>/second/supervision/.
        String secondRecord = createSecondFile();
        if (TextUtils.isEmpty(secondRecord)) {
            return "";
        }
        secondRecord += SUPERVISION_FILE;
        File file = new File(secondRecord);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }

    private final String createSecondFile() {
        String baseDir = createBaseDir();
        if (baseDir == null) {
            return null;
        }
        // getAbsolutePath gives no trailing slash, which is why SECOND_FILE starts with one.
        baseDir += SECOND_FILE;
        File file = new File(baseDir);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }


    private final static String createBaseDir() {
        File result = null;
        // Both checks must pass before the shared-storage folder is tried; otherwise result stays
        // null and the next fallback is used.
        if (Utils.isSdcardWritable() && hasExternalStoragePermission(MyApplication.myApp.getApplicationContext())) {
            result = getExternalCacheDir(MyApplication.myApp.getApplicationContext());
        }
        // getExternalCacheDir returns null when it cannot create its folder, which also lands
        // here.
        if (result == null) {
            result = MyApplication.myApp.getCacheDir();
        }
        if (result == null) {
            String cacheDirPath = "/data/data/" + MyApplication.myApp.getPackageName() + "/cache/";
            result = new File(cacheDirPath);
        }
        return result.getAbsolutePath();
    }

    private static boolean hasExternalStoragePermission(Context context) {
        // Checks the permission for either the calling process or this app itself.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取sd卡的缓存文件：path `/sdcard/Android/data/<application package>/cache/ <br/>
     * 这就是应用外部的缓存目录了，路径 /sdcard/Android/data/<application
     * package>/cache。<br/>
     * 1、获取sd卡根目录：File sdRoot = Environment.getExternalStorageDirectory();<br/>
     * 2、设置缓存文件夹：File dir = new File(sdRoot, "Android/data/" + packageName
     * + "/cache");<br/>
     * 3、新建目录时在其中添加一个.nomedia的空文件。<br/>
     *
     * @param context
     * @return 目录创建失败时返回null
     */
    private static File getExternalCacheDir(Context context) {
        File sdRoot = Environment.getExternalStorageDirectory();// 这里没有采用Environment.getExternalStorageDirectory().getAbsolutePath()
        File dir = new File(sdRoot, "Android");
        dir = new File(dir, "data");

        String packageName = context.getPackageName();
        dir = new File(dir, packageName);

        dir = new File(dir, "cache");
        // The .nomedia marker is written only when this call creates the folder; if writing it
        // throws, the error is ignored and the folder is still returned.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
            File nomediaFile = new File(dir, ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
            }
        }
        return dir;
    }

}

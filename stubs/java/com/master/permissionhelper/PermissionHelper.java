/*
 * Stand-in for the PermissionHelper library (not served by any registry): a small replacement over
 * ContextCompat / ActivityCompat. request() answers onPermissionGranted at once when every
 * permission is already held, otherwise asks the system for the missing ones under the request
 * code; the screen passes the answer on through onRequestPermissionsResult, which calls
 * onPermissionGranted (all granted), onIndividualPermissionGranted (some granted),
 * onPermissionDeniedBySystem (none granted and the system will not ask again) or
 * onPermissionDenied (none granted).
 */
package com.master.permissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionHelper {

    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private PermissionCallback callback;

    /**
     * 权限申请结果
     */
    public interface PermissionCallback {
        /** 全部授予 */
        void onPermissionGranted();

        /** 只授予了其中一部分 */
        void onIndividualPermissionGranted(String[] grantedPermission);

        /** 全部被拒绝 */
        void onPermissionDenied();

        /** 全部被拒绝，且系统不会再询问（"不再询问"） */
        void onPermissionDeniedBySystem();
    }

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void request(PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        boolean askAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                askAgain = true;
            }
        }
        // An empty answer means the request was interrupted: nothing was granted or refused for good.
        if (permissions.length > 0 && granted.size() == permissions.length) {
            callback.onPermissionGranted();
        } else if (!granted.isEmpty()) {
            callback.onIndividualPermissionGranted(granted.toArray(new String[0]));
        } else if (askAgain || permissions.length == 0) {
            callback.onPermissionDenied();
        } else {
            callback.onPermissionDeniedBySystem();
        }
    }
}

package com.jalvavio.dera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Checks a permission and asks for it when it isn't granted; the answer comes to the activity's
 * onRequestPermissionsResult (code 1 for storage, 3 for calls).
 */
public class PermissionRequest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean verifyStoragePermission(Activity activity) {
        return verify(activity, STORAGE, Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }

    public static boolean verifyCallPermission(Activity activity) {
        return verify(activity, new String[]{Manifest.permission.CALL_PHONE}, 3);
    }

    static boolean verify(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}

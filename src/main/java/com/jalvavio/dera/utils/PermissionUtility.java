package com.jalvavio.dera.utils;

import android.app.Activity;
import android.content.Context;

public class PermissionUtility {

    /**
     * Storage permission for picking a picture; asked for when it isn't granted.
     */
    public static boolean checkPermission(Context context) {
        return PermissionRequest.verifyStoragePermission((Activity) context);
    }
}

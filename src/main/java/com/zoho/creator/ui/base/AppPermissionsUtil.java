/*
 * Requests permissions through a static map from request code to callback. checkAppPermission
 * stores the callback before asking Android, and onRequestPermissionsResult removes and answers it
 * when the result comes back. Because the map is static, it holds each callback beyond any single
 * activity until its result arrives.
 */
package com.zoho.creator.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the Android permissions behind a permission type (103: writing downloads to shared
 * storage, which needs no permission from Android 10 on). Missing ones are requested, and the
 * callback hears the answer through ZCBaseActivity.
 */
public final class AppPermissionsUtil {

    private static final int STORAGE_PERMISSION = 103;
    /**
     * Holds one entry per outstanding request code. A second request with the same code replaces
     * the first callback, so only the later one is answered.
     */
    private static final Map<Integer, AppPermissionRequestCallback> PENDING_CALLBACKS = new HashMap<>();

    private AppPermissionsUtil() {
    }

    /**
     * Returns true when every permission is already granted; otherwise requests the missing ones
     * and returns false.
     */
    public static boolean checkAppPermission(Activity activity, Fragment fragment, int permissionType, int requestCode, boolean showRationale,
                                             boolean isMandatory, String rationaleMessage, AppPermissionRequestCallback callback) {
        List<String> missingPermissions = new ArrayList<>();
        // An unknown permission type throws IllegalArgumentException here, before anything is
        // stored or requested.
        for (String permission : getPermissions(permissionType)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // From Android 10 on the storage list is empty, so this returns true at once. Nothing is
        // stored and the callback is not called; the caller goes on from the return value.
        if (missingPermissions.isEmpty()) {
            return true;
        }
        // Stored before the request, so the callback is already in place whenever the result is
        // delivered.
        PENDING_CALLBACKS.put(requestCode, callback);
        String[] permissions = missingPermissions.toArray(new String[0]);
        // Only missing permissions are asked for. A fragment's request delivers its result to the
        // fragment, otherwise the result goes to the activity.
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return false;
    }

    static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // remove makes each stored callback fire at most once, and an unknown or already answered
        // code is ignored.
        AppPermissionRequestCallback callback = PENDING_CALLBACKS.remove(requestCode);
        if (callback == null) {
            return;
        }
        // The first refused permission ends in onPermissionRequestDenied. onPermissionGranted runs
        // only when none is refused.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionRequestDenied();
                return;
            }
        }
        callback.onPermissionGranted();
    }

    private static String[] getPermissions(int permissionType) {
        if (permissionType != STORAGE_PERMISSION) {
            throw new IllegalArgumentException("Unknown permission type " + permissionType);
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];
    }
}

/*
 * Told whether a permission request was granted or denied.
 */
package com.zoho.creator.ui.base.interfaces;

public interface AppPermissionRequestCallback {

    void onPermissionGranted();

    void onPermissionRequestDenied();
}

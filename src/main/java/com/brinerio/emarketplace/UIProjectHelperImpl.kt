/*
 * Builds the version and device text that goes with a feedback form, one line per item, and is
 * registered under UIProjectHelper in ZCreatorApplication.onCreate.
 */
package com.brinerio.emarketplace

import android.app.Activity
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

class UIProjectHelperImpl : UIProjectHelper {

    /**
     * App version and device lines; a code-signed build also names its package, as each portal has its own.
     */
    override fun getAppDetailsForFeedbackForm(activity: Activity, isCodeSignedApp: Boolean, isSignInError: Boolean, logMessage: String?): String {
        // Flags 0 ask for no extra package data; PackageInfoCompat returns the long version code
        // on every API level, for example "2.1 (42)".
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        val details = StringBuilder("\n App Version: ").append(packageInfo.versionName)
            .append(" (").append(PackageInfoCompat.getLongVersionCode(packageInfo)).append(')')
        if (isCodeSignedApp) {
            details.append("\n Package: ").append(activity.packageName)
        }
        // Every line starts with "\n ", so the result itself opens with a line break, e.g. "\n App
        // Version: 2.1 (42)\n Device: …\n OS: Android 14 (API 34)".
        return details.append("\n Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
            .append("\n OS: Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')')
            .toString()
    }
}

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

/** Hands the page's location requests to the screen showing it. */
class CustomWebChromeClient(private val helper: WebChromeClientHelper) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        if (origin != null && callback != null) {
            helper.onGeolocationPermissionsShowPrompt(origin, callback)
        }
    }

    interface WebChromeClientHelper {
        fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback)
    }
}

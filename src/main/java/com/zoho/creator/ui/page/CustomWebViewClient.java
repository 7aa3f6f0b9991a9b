/*
 * Routes web view resource requests by URL prefix. Those on the creator server domain go to
 * ZCBaseUtil.shouldInterceptRequestMethod, and the rest get the default loading.
 */
package com.zoho.creator.ui.page;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zoho.creator.ui.base.ZCBaseUtil;

/** Loads requests to the server (such as images in rich text) through the app, which signs them. */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Only the single-URL overload is overridden. The platform's default for the
     * WebResourceRequest overload calls this one.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null url, or any other host, falls through to the default.
        if (url != null && url.startsWith(ZCBaseUtil.getCreatorServerDomainWithPrefix())) {
            return ZCBaseUtil.shouldInterceptRequestMethod(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }
}

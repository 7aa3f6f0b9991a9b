package com.zoho.creator.ui.page;

import android.content.Context;
import android.webkit.WebView;

/** Evaluates scripts in an off-screen WebView. */
class JsEvaluator {

    private WebView webView;

    JsEvaluator(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}

/*
 * Exposes openURL to page script. The call arrives on a WebView background thread and is posted to
 * the activity's UI thread before ZCBaseUtil.openUrl runs with the page fragment's user.
 */
package com.zoho.creator.ui.page;

import android.webkit.JavascriptInterface;

import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

/** Bridge "ZCAndroid" of rich text in ZML pages: its links call ZCAndroid.openURL(href). */
public class JavaScriptInterface {

    private final ZCBaseActivity activity;
    private final ZMLPageFragment pageFragment;

    public JavaScriptInterface(ZCBaseActivity activity, ZMLPageFragment pageFragment) {
        this.activity = activity;
        this.pageFragment = pageFragment;
    }

    /**
     * Only annotated methods are visible to script.
     */
    @JavascriptInterface
    public void openURL(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZCBaseUtil.openUrl(url, activity, pageFragment.getZohoUser(), "Same window", "", 2701, false, null, true, pageFragment, null, false);
            }
        });
    }
}

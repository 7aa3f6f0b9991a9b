/*
 * Connects a ZML page fragment to the page builder. It turns page actions into URL opens, builds
 * embedded form, report, page and record-summary views or fragments from PageEmbed models or embed
 * URLs, relays web-view JS widget requests to async tasks and posts their results back into the
 * page's JavaScript, and runs printing. The constructor registers the instance as an activity
 * lifecycle listener so that onDestroy can cancel pending widget tasks. loadZMLPage must run
 * first, because getZMLPageView and printing rely on the builder and the page it creates. Printing
 * shares its stored arguments and the inline-fragment list with onIntialLoadingFinished, which
 * starts a deferred print once every inline fragment has finished loading.
 */
package com.zoho.creator.ui.page;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest;
import com.zoho.creator.framework.model.components.page.ZCJSWidgetResponse;
import com.zoho.creator.framework.model.components.report.ReportProperties;
import com.zoho.creator.framework.network.NetworkUtil;
import com.zoho.creator.framework.utils.JSONParserKt;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.OpenUrlValueHolder;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.zml.android.ZMLPageBuilder;
import com.zoho.creator.zml.android.interfaces.ZMLHelper;
import com.zoho.creator.zml.android.model.PageAction;
import com.zoho.creator.zml.android.model.PageEmbed;
import com.zoho.creator.zml.android.model.PageSnippet;
import com.zoho.creator.zml.android.model.ZMLPage;
import com.zoho.creator.zml.android.util.CustomWebChromeClient;
import com.zoho.creator.zml.android.util.CustomWebView;
import com.zoho.creator.zml.android.util.PrintCallback;
import com.zoho.creator.zml.android.util.ZMLException;
import com.zoho.creator.zml.android.util.ZMLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * One instance serves one page fragment. It acts as the builder's helper, receives inline-fragment
 * notifications and gets activity lifecycle callbacks.
 */
public class ZMLHelperImpl implements ZMLHelper, InlineFragment.InlineComponentPrintHelper, ZCBaseActivity.ActivityLifecycleListener {

    /**
     * Maps the key "owner/appLinkName" to that app's fetched sections. It is created lazily and
     * written only by performPageActionsAfterSectionsFetch.
     */
    private HashMap<String, List<ZCSection>> sectionsMap = null;
    private final ZCComponent zmlPageComponent;
    private ZCBaseActivity mActivity;
    private final ZMLPageFragment zmlPageFragment;
    /**
     * JS widget tasks still in flight. The list is created on the first task, each task is removed
     * when its callback fires, and any remaining tasks are cancelled in onDestroy.
     */
    private List<AsyncTask> asyncTasks = null;
    private ZMLPageBuilder pageComponentsBuilder;
    /**
     * Every inline fragment reported through onInlineViewAdded. Printing waits until all of them
     * report that their initial loading has finished.
     */
    private List<InlineFragment> inlineFragments;
    private ProgressDialog progressDialog;
    /**
     * isPrintStarted stops a second print for the same request. isFromPagePrint allows the
     * deferred print in onIntialLoadingFinished. isPrintAction chooses between "print" and "pdf"
     * output.
     */
    private boolean isPrintStarted = false, isFromPagePrint = false, isPrintAction = true;
    private ZMLPage zmlPage;
    /**
     * root and printCallback are kept from the public printZMLPage call so a delayed retry can
     * reuse them.
     */
    private View root;
    private PrintCallback printCallback;

    public ZMLHelperImpl(ZCBaseActivity activity, ZCComponent zmlPageComponent, ZMLPageFragment pageFragment) {
        this.mActivity = activity;
        this.zmlPageFragment = pageFragment;
        this.zmlPageComponent = zmlPageComponent;
        // Registration makes the activity call onDestroy here, which cancels outstanding widget
        // tasks.
        activity.addActivityLifecycleListener(this);
    }

    @Override
    public Picasso getPicassoInstance() {
        return ZCBaseUtil.getPicassoInstance();
    }

    @Override
    public CustomWebChromeClient.WebChromeClientHelper getChromeClientHelper() {
        // The page fragment itself serves as the web chrome client helper.
        return zmlPageFragment;
    }


    @Override
    public void executePageAction(PageAction action) {
        int actionType = action.getActionType();
        // Type 200 returns before the parameter map is read.
        if(actionType==200){
            return;
        }

        HashMap<String, String> valuesMap = action.getParamsMap();
        switch (action.getActionType()) {
            case 201:
                // Custom-function actions are dropped when no fragment is attached.
                if(zmlPageFragment!=null){
                    zmlPageFragment.executeCustomFunction(action);
                }
                break;
            // When "zc_url" is empty and compType is form, report or page, a URL is built from the
            // component fields. Example: owner "o", app "a", compType "form", link "f", parameters
            // "x=1" give "/o/a/#form:f?x=1". The built URL is stored back into the action's map.
            case 202:
            case 203:
            case 205:
                String openUrlPattern = valuesMap.get("zc_url");
                String target = valuesMap.get("target");
                target = getWindowTypeFromPageConstant(target);
                if (TextUtils.isEmpty(openUrlPattern)) {
                    String componentType = valuesMap.get("compType");
                    String compLinkName = valuesMap.get("componentLinkName");
                    String parameters = valuesMap.get("parameters");
                    if (componentType.equalsIgnoreCase("form") || componentType.equalsIgnoreCase("report") || componentType.equalsIgnoreCase("page")) {
                        String appLinkName = zmlPageComponent.getAppLinkName();
                        String appOwner = zmlPageComponent.getAppOwner();
                        // The page's own app link name is overridden only by a non-empty
                        // "appLinkName" parameter.
                        if (valuesMap.containsKey("appLinkName") && valuesMap.get("appLinkName") != null && !valuesMap.get("appLinkName").isEmpty()) {
                            appLinkName = valuesMap.get("appLinkName");
                        }
                        openUrlPattern = "/" + appOwner + "/" + appLinkName + "/#" + componentType + ":" + compLinkName;
                        if (!TextUtils.isEmpty(parameters))
                            openUrlPattern += "?" + parameters;
                        valuesMap.put("zc_url", openUrlPattern);
                    }
                }

                // Every open passes the page fragment, and the target has already been mapped to a
                // window type by getWindowTypeFromPageConstant.
                ZCBaseUtil.openUrl(openUrlPattern, mActivity, null, target, "", 2701, false, null, true, zmlPageFragment, null,false);

                break;
            case 204:
                // The URL is percent-decoded once, so "a%20b" becomes "a b". A null or empty value
                // is passed on unchanged.
                String urlString = valuesMap.get("url");
                if (urlString != null && urlString.length() != 0) {
                    try {
                        urlString = URLDecoder.decode(urlString, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // not going to happen - UTF-8 is always available
                    }
                }
                target = valuesMap.get("target");
                target = getWindowTypeFromPageConstant(target);
                ZCBaseUtil.openUrl(urlString, mActivity, null, target, "", 2701, false, null, true, zmlPageFragment, null,false);
                break;
            case 207:
                // Search action. The app defaults to the page's own app and the result component
                // defaults to "report".
                String appLinkName = valuesMap.get("appLinkName");
                if (TextUtils.isEmpty(appLinkName)) {
                    appLinkName = zmlPageComponent.getAppLinkName();
                }
                String resultComponentType = valuesMap.get("resultComponent");
                if (TextUtils.isEmpty(resultComponentType)) {
                    resultComponentType = "report";
                }
                String linkName = valuesMap.get("linkName");
                String queryString = "";
                // For a report, the query is the optional searchString plus the search text.
                // Example: "s=1" and "abc" give "s=1&ZCPageSearchText=abc".
                if (resultComponentType.equals("report")) {
                    String searchString = valuesMap.get("searchString");
                    if (!TextUtils.isEmpty(searchString))
                        queryString = searchString + "&";
                    queryString += "ZCPageSearchText=" + valuesMap.get("ZCPageSearchText");
                } else if (resultComponentType.equals("page")) {
                    // For a page, every "input.search.value" in the parameters is replaced by the
                    // search text. quoteReplacement keeps any "$" or "\" in the text literal.
                    String parameter = valuesMap.get("parameters");
                    String searchString = valuesMap.get("ZCPageSearchText");
                    queryString = parameter.replaceAll("input\\.search\\.value", Matcher.quoteReplacement(searchString));
                }
                // Example: owner "o", app "a", report "r" and query "ZCPageSearchText=x" give
                // "/o/a/#report:r?ZCPageSearchText=x".
                String uri = "/" + zmlPageComponent.getAppOwner() + "/" + appLinkName + "/#" + resultComponentType + ":" + linkName + "?" + queryString;
                target = valuesMap.get("target");
                target = getWindowTypeFromPageConstant(target);
                ZCBaseUtil.openUrl(uri, mActivity, null, target, "", 2701, false, null, true, zmlPageFragment, null,false);
                break;
            default:
                break;
        }
    }

    @Override
    public String getGalleryImageDownloadURL(String imageName) {
        return ZOHOCreatorPageUtil.INSTANCE.getMyLibraryImageSourceDownloadUrlForPage(this.zmlPageComponent, imageName);
    }

    @Override
    public String transformImageUrl(String imageUrl) {
        String url = "";
        if(!TextUtils.isEmpty(imageUrl)){
            if((imageUrl.contains("/mobileapi/v2/") || imageUrl.contains("/api/v2/")) && imageUrl.contains("/pageImage")){
                url = imageUrl;
            }else{
                url = JSONParserKt.INSTANCE.getUrlForCreatorImage(imageUrl);
            }
            if (!TextUtils.isEmpty(url)) {
                url = NetworkUtil.INSTANCE.getURLWithEncodedQuery(url);
            }
        }
        return url;
    }

    @Override
    public View getHTMLSnippetView(PageSnippet pageSnippet, int position) {
        return HTMLPageFragment.getHtmlFragmentForZMLDsp(this.mActivity, pageSnippet, position, this.zmlPageFragment, this);
    }

    @Override
    public View getEmbedView(PageEmbed pageEmbed) {
        String appOwner = pageEmbed.getAppOwnerName();
        String appLinkName = pageEmbed.getAppLinkName();
        String queryParams = pageEmbed.getQueryParams();
        String linkName = pageEmbed.getLinkName();

        // Empty owner or app names fall back to those of the page being shown.
        if (TextUtils.isEmpty(appOwner)) {
            appOwner = zmlPageComponent.getAppOwner();
        }
        if (TextUtils.isEmpty(appLinkName)) {
            appLinkName = zmlPageComponent.getAppLinkName();
        }

        ZCHtmlTag htmlTag = ZCPageUtil.getHtmlTagParamsForInlineTags(queryParams, true);
        // A value of -1 means no custom height. Otherwise the custom height is treated as dp and
        // converted to pixels.
        int minHeight = -1;
        if (pageEmbed != null && pageEmbed.getCustomHeight() >= 0) {
            minHeight = ZCBaseUtil.dp2px(pageEmbed.getCustomHeight(), mActivity);
        }

        String type = pageEmbed.getType();
        // A second height hint, derived from the link name through getIntegerValueForString, is
        // passed to every builder.
        int minimumHeight = ZMLUtil.INSTANCE.getIntegerValueForString(linkName);
        View embedView = null;

        if (type.equals("form")) {
            ZCComponent formComponent = new ZCComponent(appOwner, appLinkName, ZCComponentType.FORM, linkName, linkName, -1);
            embedView = ZCPageUtil.getViewForEmbedZCForm(mActivity, formComponent, htmlTag, this.zmlPageFragment, true, null, minimumHeight, pageEmbed != null ? pageEmbed.getElementId() : null);
        } else if (type.equals("report") || type.equals("page")) {
            // Reports and pages are looked up in the current section list. A component that is not
            // found is created without a type, and a typeless component is rendered as a report.
            ZCComponent component = ZCBaseUtil.getComponentFromSections(ZOHOCreator.INSTANCE.getCurrentSectionList(), appOwner, appLinkName, linkName, true);
            if (component == null) {
                component = new ZCComponent(appOwner, appLinkName, null, linkName, linkName, -1);
            }

            if (type.equals("report") || component.getType() == null) {
                ReportProperties properties = null;
                if (this.zmlPageFragment != null && this.zmlPageFragment.isAutoScrollingEnabledForEmbedReport()) {
                    properties = new ReportProperties();
                    properties.setAutoScrollingEnabled(true);
                }
                embedView = ZCPageUtil.getViewForEmbedZCView(mActivity, component, htmlTag, minHeight, minimumHeight, this.zmlPageFragment, null, true, this, properties, pageEmbed != null ? pageEmbed.getElementId() : null);
                if (embedView != null) {
                    // Report embeds get a floor of 70% of the display's height in portrait or its
                    // width otherwise. For example, a 2000 px tall portrait display gives 1400 px.
                    Display display = mActivity.getWindowManager().getDefaultDisplay();
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        embedView.setMinimumHeight((int) (display.getHeight() * 0.7));
                    } else {
                        embedView.setMinimumHeight((int) (display.getWidth() * 0.7));
                    }
                }
            } else if (type.equals("page")) {
                embedView = ZCPageUtil.getViewForEmbedPage(mActivity, component, htmlTag, minHeight, minimumHeight, null, true, this, this.zmlPageFragment);
            }
        } else if (type.equals("record_summary")) {
            ZCComponent component = new ZCComponent(appOwner, appLinkName, ZCComponentType.REPORT, linkName, linkName, -1);
            embedView = ZCPageUtil.getViewForEmbedRecordSummary(mActivity, component, htmlTag, minimumHeight, null, true, pageEmbed.getRecLinkId());
            // Record summaries get a 300 dp floor, which a custom height can override below.
            embedView.setMinimumHeight(ZCBaseUtil.dp2px(300, mActivity));
        }

        // A custom height overrides any floor set above and also fixes the layout height, creating
        // MATCH_PARENT/WRAP_CONTENT params first if the view has none.
        if (embedView != null && minHeight >= 0) {
            embedView.setMinimumHeight(minHeight);
            ViewGroup.LayoutParams params = embedView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                embedView.setLayoutParams(params);
            }
            params.height = minHeight;
        }
        return embedView;
    }

    @Override
    public View getEmbedView(String src, int width, int height) {
        // URLs that do not parse as embed URLs return null. Otherwise the given height becomes the
        // embed's custom height, in dp.
        PageEmbed pageEmbed = this.getEmbedModelFromURL(src);
        if (pageEmbed != null) {
            pageEmbed.setHeightType("custom");
            pageEmbed.setCustomHeight(height);
            return getEmbedView(pageEmbed);
        }
        return null;
    }

    // Parses a Creator embed URL into owner, app, component link name, type, query params and record id
    public PageEmbed getEmbedModelFromURL(String src){

        if(!ZCPageUtil.isCreatorEmbedUrl(src)){
            return null;
        }

        String srcWithoutHTTP = "";
        String appOwnerName = "";
        String appLinkName = "";
        String linkName = "";
        String embedType = "";
        String queryParams = "";
        String recLinkId = "";

        if(src.startsWith("http")){
            srcWithoutHTTP =  src.substring(8);
        }else{
            srcWithoutHTTP = src;
        }

        String[] split = ZOHOCreator.INSTANCE.splitUrl(srcWithoutHTTP);
        // At least five segments are needed, and the first must not contain "public". Index 1 is
        // the owner, 2 is the app, 3 is the embed kind and 4 is the link name.
        if (split.length > 4 && !split[0].toLowerCase().contains("public")) {

            String actionUrl = "";
            String type = "";
            appOwnerName = split[1];
            appLinkName = split[2];

            linkName = split[4];

            embedType = split[3].toLowerCase();

            // Embed kinds map to form, report (both report-embed and view-embed), page, or the
            // record branch below. An unrecognised kind leaves type empty, and the URL is
            // rejected.
            if (embedType.equals("form-embed")) {
                type = "form";
            } else if (embedType.equals("report-embed") || embedType.equals("view-embed")) {
                type = "report";
            } else if (embedType.equals("page-embed")) {
                type = "page";
            } else if (embedType.equals("record-summary") || split[4].toLowerCase().equals("record-edit")) {
                if (embedType.contains("summary")) {
                    type = "record_summary";
                    if (split.length > 5) {
                        recLinkId = split[5];
                        if (recLinkId.contains("?")) {
                            queryParams = recLinkId.substring(recLinkId.indexOf("?") + 1);
                            recLinkId = recLinkId.substring(0, recLinkId.indexOf("?"));
                        } else {
                            if (split.length > 6) {
                                queryParams = split[6];
                                if (queryParams.startsWith("?"))
                                    queryParams = queryParams.substring(1);
                            }
                        }
                    }
                } else {
                    // The record-edit form: segment 3 is the form link name, segment 5 the view
                    // link name and segment 6 the record ID. Example: view "v", record "9?x=1"
                    // give "viewLinkName=v&recLinkID=9&x=1".
                    type = "form";
                    linkName = split[3];
                    if (split.length > 6) {
                        actionUrl = split[6];
                        if (actionUrl.contains("?")) {
                            queryParams = actionUrl.substring(actionUrl.indexOf("?") + 1);
                            actionUrl = actionUrl.substring(0, actionUrl.indexOf("?"));
                        } else {
                            if (split.length > 7) {
                                queryParams = split[7];
                                if (queryParams.startsWith("?"))
                                    queryParams = queryParams.substring(1);
                            }
                        }
                        queryParams = "viewLinkName=" + split[5] + "&recLinkID=" + actionUrl + (!TextUtils.isEmpty(queryParams) ? "&" + queryParams : "");
                    }
                }
            }

            // The owner, app, type and link name are all required. Any empty one rejects the URL.
            if(appOwnerName.isEmpty() || appLinkName.isEmpty() || type.isEmpty() || linkName.isEmpty()){
                return null;
            }

            // A query attached to the link name is moved into queryParams. Example: "rep?a=1"
            // gives link "rep" and adds "a=1". Without one, segment 5 (minus a leading "?") is
            // appended with "&".
            int paramStart = linkName.indexOf("?");
            if (paramStart != -1) {
                if (!queryParams.isEmpty())
                    queryParams += "&";
                queryParams += linkName.substring(paramStart + 1);
                linkName = linkName.substring(0, paramStart);
            } else {
                if (split.length > 5) {
                    if (!queryParams.isEmpty())
                        queryParams += "&";
                    String sourceParams = split[5];
                    if (sourceParams.startsWith("?")) {
                        sourceParams = sourceParams.substring(1);
                    }
                    queryParams += sourceParams;
                }
            }

            return new PageEmbed(appOwnerName, appLinkName, linkName, type, queryParams, recLinkId);
        }
        return null;
    }

    @Override
    public void refreshEmbedView(String tag) {

        // An empty tag, or a fragment that is not attached, does nothing. Otherwise the child
        // fragment with that tag is refreshed through ReportModuleUIHelper, if a helper is
        // registered.
        if (!TextUtils.isEmpty(tag)) {
            if (zmlPageFragment == null || !zmlPageFragment.isAdded()) {
                return;
            }

            Fragment embedFragment =zmlPageFragment.getChildFragmentManager().findFragmentByTag(tag);
            ReportModuleUIHelper reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
            if(embedFragment != null && reportModuleUIHelper!=null){
                reportModuleUIHelper.refreshReportOnRelatedElementChangeInPage(embedFragment);
            }
        }
    }

    @Override
    public boolean handleWidgetJSRequest(final CustomWebView view, String postData) {
        final ZCJSWidgetRequest request = ZCJSWidgetRequest.Companion.getInstance(postData);
        if (request == null) {
            return false;
        }

        if ("upload".equals(request.getOperationType())) {
            // The request ID is escaped because it is placed inside a double-quoted JS string.
            String jsEval = "getFileFromRequest(\"" + escapeJSStringLiteral(request.getRequestId()) + "\")";
            view.evaluateJS(jsEval, new CustomWebView.JSEvaluationListener() {
                @Override
                public void onJSEvaluationFinished(String response) {
                    request.setFileData(response);
                    executeJSWidgetRequest(view, request);
                }
            });
        } else {
            executeJSWidgetRequest(view, request);
        }
        return true;
    }

    /**
     * The task is tracked from the start so onDestroy can cancel it. On completion it is removed,
     * and the result goes to responseForDownloadRequest or responseForRequest with the request ID,
     * the response and the error description.
     */
    private void executeJSWidgetRequest(final WebView view, final ZCJSWidgetRequest request) {
        JSWidgetRequestTask task = JSWidgetRequestTask.getResponseForJSWidgetRequest(request, new JSWidgetRequestTask.JSWidgetRequestCallback() {
            @Override
            public void onRequestCompleted(JSWidgetRequestTask task, ZCJSWidgetResponse response) {
                onAsyncTaskCompleted(task);

                String jsFunction;
                if ("download".equals(request.getOperationType())) {
                    jsFunction = "javascript:responseForDownloadRequest(\"" + escapeJSStringLiteral(request.getRequestId()) + "\",\"" + response.getWidgetResponse() + "\",\"" + response.getErrorDescription(true) + "\")";
                } else {
                    jsFunction = "javascript:responseForRequest(\"" + escapeJSStringLiteral(request.getRequestId()) + "\",\"" + response.getWidgetResponse() + "\",\"" + response.getErrorDescription(true) + "\")";
                }
                // evaluateJavascript is used from KitKat onward. Older releases run the
                // "javascript:" URL through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(jsFunction, null);
                } else {
                    view.loadUrl(jsFunction);
                }
            }
        });
        onAsyncTaskStarted(task);
    }

    @Override
    public boolean doChangesAndLoadRichTextData(final CustomWebView view, String data) {
        CustomWebViewClient webViewClient = new CustomWebViewClient();
        view.setWebViewClient(webViewClient);

        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        JavaScriptInterface interfaceObj = new JavaScriptInterface(mActivity, zmlPageFragment);
        view.addJavascriptInterface(interfaceObj, "ZCAndroid");

        // Background image URLs are rewritten in the raw HTML before parsing. Other image URLs are
        // rewritten on the parsed document after the anchors.
        String html = JSONParserKt.INSTANCE.replaceHtmlBgURLForCreatorImage(data);

        Document document = Jsoup.parse(html);
        Elements elements = document.select("a");
        for (Element eleA : elements) {
            // Escaped so the link cannot break out of the JS string literal
            String href = eleA.attr("href").replace("\\", "\\\\").replace("\"", "\\\"");
            // The href becomes a no-op so that the onclick handler alone decides what happens.
            eleA.attr("href", "javascript:void();");
            eleA.attr("onclick", "ZCAndroid.openURL(\"" + href + "\")");
        }

        JSONParserKt.INSTANCE.findElementAndReplaceUrlForCreatorImage(document);

        html = document.toString();

        view.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), html, "text/html", "utf-8", "");
        return true;
    }

    @Override
    public void onDestroy() {
        if (asyncTasks == null) {
            return;
        }

        for (AsyncTask task : asyncTasks) {
            task.cancel(true);
        }
        asyncTasks.clear();
    }

    /**
     * Null passes through unchanged. Backslashes are escaped first so that later escapes are not
     * doubled: a"b becomes a\"b. U+2028 and U+2029 are escaped because they end lines in
     * JavaScript string literals.
     */
    private static String escapeJSStringLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private void onAsyncTaskStarted(AsyncTask task) {
        // Null tasks are ignored, so completion never needs to remove them.
        if (task == null) {
            return;
        }

        if (asyncTasks == null) {
            asyncTasks = new ArrayList<>(1);
        }
        asyncTasks.add(task);
    }

    private void onAsyncTaskCompleted(AsyncTask task) {
        if (asyncTasks != null) {
            asyncTasks.remove(task);
        }
    }

    /**
     * Maps the target parameter to a window-type label. Null, empty and unknown values all give
     * "Same window".
     */
    private static String getWindowTypeFromPageConstant(String pageConstant) {
        if (TextUtils.isEmpty(pageConstant)) {
            return "Same window";
        }

        switch (pageConstant) {
            case "popup":
                return "Popup window";
            case "new-window":
                return "New window";
            case "same-window":
                return "Same window";
        }
        return "Same window";
    }

    /**
     * Looks for the link name among each section's components, then its hidden components, taking
     * the component's name and type when found. With an empty link name nothing opens. If no name
     * is found, the link name is used as the name. The new activity is chosen by component type.
     */
    private static void openComponent(List<ZCSection> sectionList, AppCompatActivity activityObj, String appOwner, String appLinkName, String compLinkName, String queryString, ZCComponentType type, String openWindowType) {
        ZCComponentType compType = type;
        String compName = "";
        boolean foundComponent = false;
        if (sectionList != null) {

            for (int i = 0; i < sectionList.size(); i++) {
                ZCSection sectionObj = sectionList.get(i);

                List<ZCComponent> componentList = sectionObj.getComponents();
                for (int j = 0; j < componentList.size(); j++) {
                    ZCComponent componentObject = componentList.get(j);
                    if (componentObject.getComponentLinkName().equals(compLinkName)) {
                        compName = componentObject.getComponentName();
                        compType = componentObject.getType();
                        foundComponent = true;
                        break;
                    }
                }

                if (!foundComponent) {
                    List<ZCComponent> hiddenComponetList = sectionObj.getHiddenComponents();
                    for (int j = 0; j < hiddenComponetList.size(); j++) {
                        ZCComponent componentObject = hiddenComponetList.get(j);
                        if (componentObject.getComponentLinkName().equals(compLinkName)) {
                            compName = componentObject.getComponentName();
                            compType = componentObject.getType();
                            foundComponent = true;
                            break;
                        }
                    }
                }
            }
        }

        if (compLinkName != null && !compLinkName.isEmpty()) {

            if (compName.equals("")) {
                compName = compLinkName;
            }

            ZCComponent component = new ZCComponent(appOwner, appLinkName, compType, compName, compLinkName, -1, queryString);
            // The component is set as current and also sent in the intent bundle under
            // "ZCCOMPONENT".
            ZOHOCreator.INSTANCE.setCurrentComponent(component);
            Bundle bundleData = new Bundle();
            bundleData.putParcelable("ZCCOMPONENT", component);
            Intent intent = new Intent(activityObj, ZCBaseUtil.chooseActivity(compType));
            intent.putExtras(bundleData);
            activityObj.startActivity(intent);

            // The calling activity is finished only when the window type is exactly "same-window".
            if ("same-window".equals(openWindowType)) {
                activityObj.finish();
            }
        }
    }

    public void performPageActionsAfterSectionsFetch(final AppCompatActivity activityObj, List<ZCSection> sectionList, final OpenUrlValueHolder valueHolder) {
        // Does nothing without sections or a value holder. Otherwise it caches the sections under
        // "owner/appLinkName" and opens the component described by the holder.
        if (sectionList == null || valueHolder == null) {
            return;
        }
        if (sectionsMap == null) {
            sectionsMap = new HashMap<>();
        }
        sectionsMap.put(valueHolder.getAppOwnerName() + "/" + valueHolder.getAppLinkName(), sectionList);
        openComponent(sectionList, activityObj, valueHolder.getAppOwnerName(), valueHolder.getAppLinkName(), valueHolder.getCompLinkName(),
                valueHolder.getQueryString(), valueHolder.getComponentType(), valueHolder.getOpenUrlOtherAppWindowType());
    }

    /**
     * Fragment counterpart of getEmbedView, following the same type rules. Here the custom height
     * is converted to pixels and passed as a maximum, with no display-based floor. An unknown type
     * returns null.
     */
    public Fragment getEmbedFragment(PageEmbed pageEmbed) {
        String appOwner = pageEmbed.getAppOwnerName();
        String appLinkName = pageEmbed.getAppLinkName();
        String queryParams = pageEmbed.getQueryParams();
        String linkName = pageEmbed.getLinkName();

        if (TextUtils.isEmpty(appOwner)) {
            appOwner = zmlPageComponent.getAppOwner();
        }
        if (TextUtils.isEmpty(appLinkName)) {
            appLinkName = zmlPageComponent.getAppLinkName();
        }

        ZCHtmlTag htmlTag = ZCPageUtil.getHtmlTagParamsForInlineTags(queryParams, true);
        int maxHeight = -1;
        if (pageEmbed != null && pageEmbed.getCustomHeight() >= 0) {
            maxHeight = ZCBaseUtil.dp2px(pageEmbed.getCustomHeight(), mActivity);
        }

        String type = pageEmbed.getType();

        Fragment embedFragment = null;
        if (type.equals("form")) {
            ZCComponent formComponent = new ZCComponent(appOwner, appLinkName, ZCComponentType.FORM, linkName, linkName, -1);
            embedFragment = ZCPageUtil.getFragmentForEmbedZCForm(formComponent, htmlTag, this.zmlPageFragment, true);
        } else if (type.equals("report") || type.equals("page")) {
            ZCComponent component = ZCBaseUtil.getComponentFromSections(ZOHOCreator.INSTANCE.getCurrentSectionList(), appOwner, appLinkName, linkName, true);
            if (component == null) {
                component = new ZCComponent(appOwner, appLinkName, null, linkName, linkName, -1);
            }

            if (type.equals("report") || component.getType() == null) {
                ReportProperties properties = null;
                if (this.zmlPageFragment != null && this.zmlPageFragment.isAutoScrollingEnabledForEmbedReport()) {
                    properties = new ReportProperties();
                    properties.setAutoScrollingEnabled(true);
                }
                embedFragment = ZCPageUtil.getFragmentForEmbedZCView(component, htmlTag, maxHeight, this.zmlPageFragment, true, this, properties);
            } else if (type.equals("page")) {
                embedFragment = ZCPageUtil.getFragmentForEmbedPage(component, htmlTag, maxHeight, true, this, this.zmlPageFragment);
            }
        } else if (type.equals("record_summary")) {
            ZCComponent component = new ZCComponent(appOwner, appLinkName, ZCComponentType.REPORT, linkName, linkName, -1);
            embedFragment = ZCPageUtil.getFragmentForEmbedRecordSummary(component, htmlTag, true, pageEmbed.getRecLinkId());
        }
        return embedFragment;
    }

    public void loadZMLPage() throws ZCException, CloneNotSupportedException {
        // Fetches the ZML text and builds the page with a builder whose helper is this instance,
        // so the builder's callbacks come back here. Parse failures become ZCException; state 501
        // gets the generic error text plus the parse details.
        String response = ZOHOCreatorPageUtil.INSTANCE.getZMLStringForPage(zmlPageComponent, false);
        pageComponentsBuilder = new ZMLPageBuilder(mActivity);
        pageComponentsBuilder.setZMLHelper(this);
        try {
            zmlPage = pageComponentsBuilder.getZMLPage(response);
        } catch (ZMLException e) {
            if (e.getState() == 501) {
                throw new ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "\nUnable to parse ZML response \n" + e.getExceptionMessage());
            }
            throw new ZCException(e.getExceptionMessage());
        }
        List<String> externalElementIds = zmlPage.getExternalDataElementIds();
        // External data is fetched only for the element IDs the page reports, and only when there
        // is at least one.
        if (!externalElementIds.isEmpty()) {
            pageComponentsBuilder.parseAndSetExternalData(zmlPage.getExternalDataElements(), ZOHOCreatorPageUtil.INSTANCE.getDisplayDataForPage(zmlPageComponent, externalElementIds));
        }
    }

    public View getZMLPageView(ZCBaseActivity activity, ZMLPage zmlPage) {
        // A null page yields an empty placeholder View. A single snippet is flagged before
        // building, so the builder can lay it out as the whole page.
        if (zmlPage == null) {
            return new View(activity);
        }
        PageSnippet snippet = ZMLUtil.INSTANCE.getSingleSnippet(zmlPage);
        if (snippet != null) {
            snippet.setSingleSnippet(true);
        }
        return pageComponentsBuilder.getPageView(zmlPage);
    }

    public ZMLPage getZmlPage() {
        return zmlPage;
    }

    /**
     * Stores the arguments for a possible deferred retry, resets isPrintStarted so this request
     * can print, and tries to print at once.
     */
    public void printZMLPage(View root, PrintCallback callback, final ProgressDialog progressDialog, boolean isPrintAction) {
        this.root = root;
        printCallback = callback;
        this.progressDialog = progressDialog;
        this.isPrintAction = isPrintAction;
        isPrintStarted = false;
        printZMLPage(root, callback, progressDialog, false, isPrintAction);
    }

    private void printZMLPage(View root, final PrintCallback callback, final ProgressDialog progressDialog, boolean isLastCall, boolean isPrintAction) {
        // Runs only once per request, and only when there are no inline fragments or all have
        // finished loading. Otherwise nothing happens now, and onIntialLoadingFinished triggers
        // the retry.
        if (!isPrintStarted &&
                (inlineFragments == null || inlineFragments.isEmpty() || isInlineFragmentsLoaded())) {
            isPrintStarted = true;
            try {
                ZOHOCreator.INSTANCE.addJAnalyticsEvent(10007);
                // A page shown as a single HTML snippet is printed by its HTMLPageFragment, as
                // "print" or "pdf", after which the callback is told the print has finished. Any
                // other page is printed by the builder from the view tagged "ZML-Layout".
                if (ZMLUtil.INSTANCE.getSingleSnippet(zmlPage) != null &&
                        this.mActivity.getSupportFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") instanceof HTMLPageFragment) {

                    HTMLPageFragment htmlPageFragment = (HTMLPageFragment) this.mActivity.getSupportFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT");
                    htmlPageFragment.doHtmlContentPrint(isPrintAction ? "print" : "pdf");

                    if (callback != null) {
                        callback.onPrintFinish();
                    }

                } else {
                    // The error text passed to the builder depends on whether this is a print or a
                    // PDF action.
                    pageComponentsBuilder.printPage(this.mActivity.getPrimaryBaseContext(), root.findViewWithTag("ZML-Layout"), callback, isPrintAction ? this.mActivity.getString(R.string.permissions_errormessage_printnotsupported) : this.mActivity.getString(R.string.permissions_errormessage_pdfnotsupported), zmlPageComponent.getComponentName());
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (ZMLException e) {
                // On a ZMLException the dialog is still dismissed and the callback still told the
                // print has finished, so callers are not left waiting.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (callback != null) {
                    callback.onPrintFinish();
                }
            }

        }
    }

    public void setFromPagePrint(boolean isFromPagePrint) {
        this.isFromPagePrint = isFromPagePrint;
    }

    @Override
    public void onInlineViewAdded(InlineFragment fragment) {
        // The list is created lazily. Each reported fragment must finish loading before a print
        // can start.
        if (inlineFragments == null) {
            inlineFragments = new ArrayList<>();
        }
        inlineFragments.add(fragment);
    }

    @Override
    public void onIntialLoadingFinished() {

        // Called as inline fragments finish their first load. A deferred print runs only for a
        // page print that has not started, has stored a root and has every inline fragment loaded.
        if (!isPrintStarted &&
                isFromPagePrint &&
                inlineFragments != null &&
                root != null &&
                isInlineFragmentsLoaded()) {

            int size = inlineFragments == null ? 0 : inlineFragments.size();
            // The delay grows by 1 s per inline fragment, capped at 5 s: three fragments wait 3000
            // ms, and eight wait 5000 ms.
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    printZMLPage(root, printCallback, progressDialog, isPrintAction);
                }
            }, Math.min(5000, size * 1000));
        }
    }

    private boolean isInlineFragmentsLoaded() {
        // Returns true when no fragments are registered, and false as soon as any one has not
        // finished its initial loading.
        if (inlineFragments != null) {
            for (int i = 0; i < inlineFragments.size(); i++) {
                if (!inlineFragments.get(i).isInitialLoadingFinished()) {
                    return false;
                }
            }
        }
        return true;
    }
}

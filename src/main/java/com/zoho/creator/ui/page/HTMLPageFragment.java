/*
 * Shows a page component as web content inside a fragment, with forms, reports and other
 * components embedded natively. ZCAsyncTask calls back into doInBackground and onPostExecute, and
 * the integer `state` field picks the work: 2 fetches the HTML (or takes snippet or cached HTML)
 * and moves on to 4, 4 parses and rewrites it with Jsoup, 1 looks the component up again by name,
 * and 4003 loads sections for an open-url request. Parsing turns component divs, iframes, anchors
 * and openWindowTask scripts into buttons, inline markers or calls into the JavaScriptInterface
 * bridge. The button index table, the URL-to-component cache and the per-app section cache are
 * filled while parsing and read later by the bridge. Rendering uses either one WebView, or a
 * vertical stack of WebViews alternating with native embed containers when inline components
 * exist.
 */
package com.zoho.creator.ui.page;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.page.ZCHtmlView;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.JSONParserKt;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.AccessTokenFetchTask;
import com.zoho.creator.ui.base.AppPermissionsUtil;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.OpenUrlValueHolder;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCBaseUtilKt;
import com.zoho.creator.ui.base.ZCCustomEditText;
import com.zoho.creator.ui.base.ZCCustomTextStyle;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.base.ZCToast;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.zml.android.model.PageSnippet;
import com.zoho.creator.zml.android.util.CustomNestedScrollView;
import com.zoho.creator.zml.android.util.CustomWebChromeClient;
import com.zoho.creator.zml.android.util.CustomWebView;
import com.zoho.creator.zml.android.util.ZMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class HTMLPageFragment extends PageBaseFragment implements ZCTaskInvoker
{
    /**
     * Root view inflated in onCreateView; the progress bar, network-error layout and the
     * FrameLayout containers of named iframes (found by tag) are all looked up under it.
     */
    private View fragmentView;

    /**
     * Set in both onCreate and onCreateView; getContext returns it, so callbacks that arrive after
     * the fragment is detached still have an activity to finish or show dialogs on.
     */
    private ZCBaseActivity mActivity;

    /**
     * Snippet this fragment renders when it is part of a ZML page; supplies background colour,
     * single-snippet mode and the snippet HTML or URL.
     */
    private PageSnippet pageSnippet;

    /**
     * Holds the alternating WebViews and native embed containers built in onPostExecute when the
     * page has inline components; it sits inside scrollView.
     */
    private LinearLayout inlineLinearLayout;
    private CustomNestedScrollView scrollView;
    /**
     * Always true in this class, so getInlineView builds real containers for div and iframe
     * elements.
     */
    private boolean isNewEmbedFlow = true;
    /**
     * Maps the index passed to Component.loadComp by a generated button to the element the button
     * replaced; named iframes are also stored here under the index written into their zc_mobile_id
     * attribute. Cleared on every parse, because the indexes restart at 0.
     */
    private HashMap<Integer, Element> hashMapForTagElements = new HashMap<Integer, Element>();

    private ZOHOUser zohoUser = null;
    /**
     * Work selector shared by doInBackground and onPostExecute: 1 re-resolve by name, 2 fetch then
     * parse, 4 parse only, 4003 open-url sections. Starts at 2 so the first task fetches the page.
     */
    private int state = 2;
    /**
     * Set by doInBackground in state 1 when a page with the same name is found; onPostExecute
     * reads it and resets it before starting the load.
     */
    private boolean isZCComponentObtained = false;
    private boolean isAccessedComponent = false;

    private List<ZCSection> zcSections = null;

    /**
     * Raw page HTML. After a parse without inline components it holds the rewritten document; with
     * inline components it keeps the text as it was before Jsoup parsing, which doHtmlContentPrint
     * loads into a fresh WebView.
     */
    private String htmlContent = "";
    private WebView htmlView = null;

    private ZCComponent zcCurrentComponent = null;
    private boolean isLoadingUrl = false;

    /**
     * Static id counter for ZML snippet containers on API 17 and above; shared by all instances so
     * ids from several snippets do not collide.
     */
    private static int viewID = 2000;
    private ZCHtmlView zcHtmlView;
    private ZCAsyncTask htmlViewTask;

    /**
     * Fallback view id source below API 17; getErrorViewForInline also advances it.
     */
    private int fragmentViewId = 1000;

    /**
     * True while the page header is hidden for printing; onResume shows the header again and
     * clears the flag.
     */
    private boolean isPrintOrPDFActionPerformed = false;
    private OpenUrlValueHolder openUrlValueHolder;

    /**
     * Section lists per app, keyed "owner/appLinkName"; filled by getSectionList and read when
     * resolving component names, types and permissions.
     */
    private HashMap<String, List<ZCSection>> sectionsMap = new HashMap<String, List<ZCSection>>();

    /**
     * True when the page is essentially a single inline component; getEmbedFragment then gives the
     * embedded fragment this fragment's measured height instead of 0.
     */
    private boolean isNeedToFillLayout = false;
    
    /**
     * Parsed component info keyed by the raw URL string as it appears in src or href;
     * getComponentParams fills it and returns cached entries, and the bridge methods read it when
     * a link is clicked. Cleared on every parse.
     */
    private HashMap<String, HtmlEmbedComponentInfo> creatorComponentsElementsMapping = new HashMap<String, HTMLPageFragment.HtmlEmbedComponentInfo>();
    private Document doc;

    private ZCApplication zcCurrentApplication = null;

    /**
     * Percentage passed to WebView.setInitialScale when zc_mobileviewport is present; computed in
     * doInBackground from densityRatio.
     */
    private int webviewScaleValue = 100;
    private float scale = 1.0f;

    private boolean hasInlineDivComponent;
    private JsEvaluator jsEvaluator;

    private int reloadPageId;
    private int progressBarId;

    /**
     * Created lazily in getInlineIframeLayout; maps an iframe name to the pixel size of its
     * container so later loads into that iframe can reuse the height.
     */
    private HashMap<String, IframeTargetInfo> iframeTargetInfoHashMap;
    /**
     * Pivot fetches started while parsing; cancelCurrentTask interrupts them and doInBackground
     * clears the list once they are done.
     */
    List<PivotViewFetchThread> pivotViewFetchThreads = new ArrayList<HTMLPageFragment.PivotViewFetchThread>();
    /**
     * "#rrggbb" form of the app theme colour, used by getComponentBtn to colour component buttons.
     */
    private String themeColor = "";

    /**
     * Display density divided by 4; for density 2.0 this is 0.5, which feeds the initial-scale
     * calculation.
     */
    private float densityRatio = 1.0f;

    /**
     * Document-ordered pieces of a page with inline components: String entries are HTML chunks
     * rendered in their own WebView, Element entries are inline components rendered natively.
     */
    private List<Object> seperatedHtmlObjects = new ArrayList<Object>();
    private boolean isZMLDsp = false;
    private String zmlDspString = null;
    private List<String> targetNamesList;
    /**
     * True when the page contains a zc_mobileviewport tag; enables wide-viewport mode and the
     * initial scale, and makes component buttons larger.
     */
    private boolean isViewportEnabled = false;
    /**
     * Read from the pullToRefresh attribute of the last zc_mobileview tag; handed to the parent
     * ZMLPageFragment after rendering a single snippet.
     */
    private boolean isPullToRefreshEnabledInParentPage = false;
    private String fontIconCSSFileUrl = "";
    private boolean adjustContainerHeight = false;
    /**
     * Pixel height from the zc_mobileview height attribute of a snippet that is not alone on its
     * ZML page; -1 means no fixed height.
     */
    private int snippetHeight = -1;
    /**
     * True when any pivot report was found while parsing; onPostExecute then shows the WebView
     * immediately.
     */
    private boolean isPageHasPivotReport = false;

    /**
     * Key of the PageSnippet stored by ZCBaseUtil for a page that was already fetched;
     * onDestroyView removes the stored object under this key.
     */
    private String dataKey = null;
    private boolean isPageAlreadyFetched = false;

    /**
     * Restarts the app from the splash screen when its process state was lost; onCreateView
     * repeats the call and acts on the result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivity = (ZCBaseActivity)getActivity();

        ZCBaseUtil.startAppFromSplashIfAppKilled(mActivity);
    }

    /**
     * Inflates the layout, validates the global current component and application, prepares the
     * loading state and starts the first ZCAsyncTask.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = (ZCBaseActivity)getActivity();

        fragmentView = inflater.inflate(R.layout.layout_htmlview_fragment, container, false);
        htmlView = fragmentView.findViewById(R.id.htmlView);
        scrollView = fragmentView.findViewById(R.id.inline_scrollview);
        // A ZML snippet that is not alone on its page wraps its content so the parent page can
        // stack several snippets; a single snippet keeps the layout's full-size parameters.
        if (isZMLDsp) {
            if (pageSnippet == null || !pageSnippet.isSingleSnippet()) {
                fragmentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                htmlView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // Without a current component or application, or for an inline view without its dummy
        // component, there is nothing to render: the activity finishes and the inflated view is
        // still returned as the fragment's view.
        boolean isLoginInvoked = ZCBaseUtil.startAppFromSplashIfAppKilled(mActivity);
        if(isLoginInvoked || ZOHOCreator.INSTANCE.getCurrentComponent() == null || ZOHOCreator.INSTANCE.getCurrentApplication() == null ||
                (isInlineView && dummyZCComponent == null )){
            mActivity.finish();

            return fragmentView;
        }
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        // Density feeds both densityRatio (initial WebView scale) and the pixel-to-CSS conversion
        // used when reloading a named iframe.
        scale = displayMetrics.density;
        densityRatio = (scale / 4);
        zohoUser = mActivity.getIntent().getParcelableExtra("ZOHOUSER");
        isAccessedComponent = mActivity.getIntent().getBooleanExtra("isAccessedComponent", false);

        if (ZCTheme.INSTANCE.getSectionListingType() == 100) {
            htmlView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        inlineLinearLayout = fragmentView.findViewById(R.id.inline_linearlayout);
        
        scrollView.setNeedToAvoidHorizontalScroll(true);

        if(ZOHOCreator.INSTANCE.getCurrentComponent() != null && ZOHOCreator.INSTANCE.getCurrentApplication() != null){
            zcCurrentComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
            // An inline view renders the dummy component handed in by its parent instead of the
            // global one, shows the tag's loading message (or a default text) and suppresses the
            // global loader.
            if (isInlineView) {
                zcCurrentComponent = dummyZCComponent;
                isAccessedComponent = false;
                ZCCustomTextView loadingTextView = fragmentView.findViewById(R.id.inlineview_loading_msg);
                if (zcHtmlTag != null && zcHtmlTag.getLoadingMessage() != null && !zcHtmlTag.getLoadingMessage().isEmpty()) {
                    loadingTextView.setText(zcHtmlTag.getLoadingMessage());
                } else {
                    loadingTextView.setText(getString(R.string.htmlpage_loadingview) + "...");
                }
                loadingTextView.setVisibility(View.VISIBLE);
                ZCBaseUtil.setShowLoading(false);
            } else if (!isZMLDsp){
            	ZCCustomTextView actionBarTitle = mActivity.findViewById(R.id.actionBarTitle);
            	actionBarTitle.setText(zcCurrentComponent.getComponentName());
            }
            
            zcCurrentApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
            setProgressBarId(R.id.relativelayout_progressbar);
            setReloadPageId(R.id.networkerrorlayout);
            // ZML snippet HTML is already known, so only the progress bar is shown while the task
            // parses it.
            if (isZMLDsp) {
                ZCBaseUtil.showProgressBar(getContext(), getFragmentView().findViewById(getProgressBarId()));
                htmlContent = zmlDspString;
            }
            // When the caller passes IS_PAGE_ALREADY_FETCHED, the HTML comes from a PageSnippet
            // stored under PAGE_DATA_KEY and isPageAlreadyFetched makes doInBackground skip the
            // network fetch; any other stored object leaves the normal fetch in place.
            Bundle args = getArguments();
            if (args != null && args.getBoolean("IS_PAGE_ALREADY_FETCHED", false)) {
                dataKey = args.getString("PAGE_DATA_KEY");
                if (dataKey != null) {
                    Object userObject = ZCBaseUtil.getUserObject(dataKey);
                    if (userObject instanceof PageSnippet) {
                        PageSnippet snippet = (PageSnippet) userObject;
                        htmlContent = snippet.getHtmlContent();
                        isPageAlreadyFetched = true;
                    }
                }
            }
            
            
            // The first run uses state 2; with dismissLoading off the loader stays up until
            // onPageFinished or the inline rendering hides the progress bar.
            htmlViewTask = new ZCAsyncTask(this, state);
            if (state == 2) {
                htmlViewTask.setDismissLoading(false);
            }
            htmlViewTask.execute();
		}else{
			mActivity.finish();
		}

        // Masking with 0xffffff drops the alpha byte and %06x pads to six digits, so 0xFF3366CC
        // gives "#3366cc" and 0xFF00FF00 gives "#00ff00".
        String color = "#".concat(String.format("%06x", ZCBaseUtil.getThemeColor(mActivity) & 0xffffff));
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        themeColor = color;

        return fragmentView;
    }

    /**
     * Swaps in a new snippet and reruns the fetch-parse-render cycle without the loading
     * indicator; a null snippet keeps the previous snippet HTML.
     */
    public void refreshSingleSnippet(PageSnippet pageEmbed) {
        this.pageSnippet = pageEmbed;
        if (pageEmbed != null) {
            setZmlDspString(pageEmbed);
        }

        state = 2;
        htmlViewTask = new ZCAsyncTask(this, state);
        htmlViewTask.setShowLoading(false);
        htmlViewTask.execute();
    }

    /**
     * Looks for a container for the named iframe anywhere under the root page, which may be
     * another HTMLPageFragment, and loads the URL there using this fragment's cached component
     * info (null info loads the URL as a plain iframe). With forceReload an uncached URL is parsed
     * first. Returns false when there is no root page or no such container, so the caller can open
     * the URL another way.
     */
    public boolean findIframeAndLoadComponent(String urlString, String target, boolean forceReload) {
        PageBaseFragment rootPage = getRootPage(this);
        if (rootPage == null) {
            return false;
        }
        boolean iframeContainerFound = false;
        if (forceReload && !creatorComponentsElementsMapping.containsKey(urlString)) {
            getComponentParams(urlString);
        }
        HTMLPageFragment htmlFragment = rootPage.getTargetIframeContainer(rootPage, target);
        if (htmlFragment != null) {
            iframeContainerFound = true;
            htmlFragment.loadComponentIntoIframe(urlString, target, creatorComponentsElementsMapping.get(urlString));
        }
        return iframeContainerFound;
    }
    
    /**
     * True when any page under the root page has a container for an iframe with this name.
     */
    public boolean isPageHasIframe(String targetName) {
    	PageBaseFragment rootPage = getRootPage(this);
    	if (rootPage == null) {
    		return false;
    	}
    	HTMLPageFragment targetIframeContainer = rootPage.getTargetIframeContainer(rootPage, targetName);
    	return targetIframeContainer != null;
    }

    /**
     * With inline components the visible content is spread over several WebViews, so the whole
     * HTML is loaded into a fresh off-screen WebView and printed once it finishes loading;
     * otherwise the displayed htmlView is printed directly. The fresh view is posted to the main
     * looper because a WebView must be created on the UI thread.
     */
    public void doHtmlContentPrint(final String actionType) {
        if (hasInlineDivComponent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final WebView webView = new WebView(getContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebChromeClient(new CustomWebChromeClient(HTMLPageFragment.this));
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            performPrintOrPDF(actionType, view);
                        }
                    });
                    // Same base URL as the displayed page, so relative resources resolve the same
                    // way in the printed copy.
                    webView.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), htmlContent, "text/html", "UTF-8", "");
                }
            });
        } else {
            performPrintOrPDF(actionType, htmlView);
        }
    }

    /**
     * "print" and "pdf" (case-insensitive) both hide the zc-htmlpage-header element first and
     * start PrintOrPDFHelper only in the script callback, so the header is already hidden when the
     * page is captured. doPrint(false) prints and doPrint(true) produces a PDF. Any other action
     * type does nothing; below KitKat an alert explains the action is not supported.
     */
    public void performPrintOrPDF(String actionType, final WebView webViewToRender) {
        if (actionType.equalsIgnoreCase("print")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void run() {
                        // Recorded before printing so onResume, which runs when the print UI
                        // closes, makes the header visible again.
                        isPrintOrPDFActionPerformed = true;
                        webViewToRender.evaluateJavascript("document.getElementById(\"zc-htmlpage-header\").style.display = \"none\"", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                PrintOrPDFHelper helper = new PrintOrPDFHelper(mActivity, webViewToRender);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    helper.doPrint(false);
                                }

                            }
                        });
                    }
                });
            } else {
                String alertMessage = getResources().getString(R.string.permissions_errormessage_printnotsupported);
                ZCBaseUtil.showAlertDialog(mActivity, alertMessage, "");
            }
        } else if (actionType.equalsIgnoreCase("pdf")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void run() {
                        isPrintOrPDFActionPerformed = true;
                        webViewToRender.evaluateJavascript("document.getElementById(\"zc-htmlpage-header\").style.display = \"none\"", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                PrintOrPDFHelper helper = new PrintOrPDFHelper(mActivity, webViewToRender);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    helper.doPrint(true);
                                }
                            }
                        });
                    }
                });

            } else {
                String alertMessage = getResources().getString(R.string.permissions_errormessage_pdfnotsupported);
                ZCBaseUtil.showAlertDialog(mActivity, alertMessage, "");
            }
        }
    }

    /**
     * Runs on the UI thread after doInBackground and branches on the state that doInBackground
     * left behind; a state-2 run has already moved to 4 there, so a normal load renders here.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPostExecute()
    {
        // The fragment is detached, so the stored activity is finished instead of touching views.
        if(getActivity() == null){
			mActivity.finish();
			return;
		}
        // A component re-resolved by name is loaded (state 2; state 0 only refreshed the sections
        // and never showed the page found). Without a match the user gets an alert, and the
        // activity closes when it is dismissed.
        if(state == 1){
            if(isZCComponentObtained){
                zcCurrentComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
                // The new task is built while state is still 1, but state is set to 2 before
                // execute, and doInBackground reads the field, so the found page is fetched and
                // parsed.
                htmlViewTask = new ZCAsyncTask(this, state);
                isZCComponentObtained = false;
                state = 2;
                htmlViewTask.execute();
            }
            else{
                final AlertDialog alertDialog = ZCBaseUtil.showAlertDialog(mActivity, getString(R.string.generalinfo_errormessage_linkname) + " " + zcCurrentComponent.getComponentName(), "");
                Button neutralButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        alertDialog.dismiss();
                        mActivity.finish();
                    }
                });
            }
        } else if(state == 4) {

            // Inline and ZML snippet fragments size themselves from their parent: a wrap-content
            // parent gets fragmentHeightTofill when it is positive, any other parent height is
            // copied as is.
            if (isInlineView || isZMLDsp) {
                fragmentView.findViewById(R.id.inlineview_loading_msg).setVisibility(View.GONE);
                ViewGroup fragmentContainer = (ViewGroup) fragmentView.getParent();
                if (fragmentContainer.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                    if (fragmentHeightTofill > 0) {
                        fragmentView.getLayoutParams().height = fragmentHeightTofill;
                    }
                } else {
                    fragmentView.getLayoutParams().height = fragmentContainer.getLayoutParams().height;
                }
            }

            // Previous rendering is cleared first, so a refresh does not stack new WebViews, view
            // interfaces or embedded fragments on top of the old ones.
            inlineLinearLayout.removeAllViews();
            clearZCViewInterfaces();
            clearInlineFragments();
            if (!hasInlineDivComponent) {
                // With a pivot report or a wrap-content fragment the WebView is shown right away;
                // otherwise onPageFinished of getWebViewClient hides the progress bar and reveals
                // it.
                if (isPageHasPivotReport || (fragmentView.getLayoutParams() != null && fragmentView.getLayoutParams().height == LayoutParams.WRAP_CONTENT)) {
                    fragmentView.findViewById(getProgressBarId()).setVisibility(View.GONE);
                    htmlView.setVisibility(View.VISIBLE);
                }
                addInlineWebViewToLayout(htmlContent);
            } else {
                if (adjustContainerHeight) {
                    fragmentView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
                fragmentView.findViewById(getProgressBarId()).setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                htmlView.setVisibility(View.GONE);
                // Height changes of the inline stack are reported to onContentHeightChanged, only
                // for ZML snippets and inline views whose parent sizes around them.
                inlineLinearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (HTMLPageFragment.this.isZMLDsp || isInlineView) {
							int oldHeight = oldBottom - oldTop;
							int currentHeight = bottom - top;
							if (Math.abs(oldHeight - currentHeight) > 0) {
								onContentHeightChanged(currentHeight - oldHeight);
							}
						}
					}
				});
                // Pieces are added in document order: Node entries become native embed containers,
                // String entries become their own WebViews.
                for (Object object : seperatedHtmlObjects) {
                    if (object instanceof Node) {
                        View inlineView = getInlineView((Element)object, false);
                        if (inlineView != null) {
                            inlineLinearLayout.addView(inlineView);
                        }
                    } else {
                        addInlineWebViewToLayout((String)object, null, false, inlineLinearLayout, false, false);
                    }
                }
                setInitialLoadingFinished(true);
            }
            // Only a full-screen page asks for location, two seconds after rendering, and only if
            // the fragment is still attached by then.
            if (!isInlineView && !isZMLDsp) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        askLocationIfNeeded(true);
                    }
                }, 2000);
            }
            if (getParentPageFragment() instanceof ZMLPageFragment && isSingleSnippetInZMLPage()) {
                ((ZMLPageFragment) getParentPageFragment()).enablePullToRefresh(isPullToRefreshEnabledInParentPage);
            }
            // URLs recorded from openWindowTask scripts during parsing are opened now that the
            // page is shown, with request code 25.
            if (zcCurrentComponent != null && (zcCurrentComponent.getOpenUrlList().size() > 0)) {
                ZCBaseUtil.openUrl("", mActivity, this, zohoUser, "", "", 25, zcCurrentComponent.getOpenUrlList());
            }
        } else {
            ZCBaseUtil.setCurrentComponentForOpenUrlOtherApps(zcSections,mActivity,openUrlValueHolder);
            openUrlValueHolder = null;
        }

    }

    /**
     * Returns the stored activity instead of the host lookup, so helpers called after detach still
     * receive a context.
     */
    @Override
    public Context getContext()
    {
        return mActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void doInBackground() throws ZCException
    {
        // For an accessed component the current section list is refreshed from the server
        if(isAccessedComponent && zcCurrentApplication != null && zcCurrentApplication.getAppLinkName() != null && zcCurrentApplication.getAppOwner() != null && zcCurrentApplication.getAppLinkName().length() > 0 && zcCurrentApplication.getAppOwner().length() > 0){
                List<ZCSection> sectionList = ZOHOCreator.getSectionList(zcCurrentApplication, false);
                ZOHOCreator.INSTANCE.setCurrentSectionList(sectionList);
        } else if (isAccessedComponent) {
            mActivity.getSharedPreferences("BAIHUI", 0).getBoolean("ISBAIHUI", false);
        }
        // State 1: the cached section-list meta file is deleted so the application details come
        // fresh from the server, then the first PAGE component whose display name equals the
        // current one becomes the global current component. Without a match isZCComponentObtained
        // stays false and onPostExecute shows an alert.
        if(state == 1){
            File sectionListMetaFile = ZCFileUtil.INSTANCE.getSectionListMetaFile(zcCurrentApplication.getAppOwner(), zcCurrentApplication.getAppLinkName());
            if(sectionListMetaFile.exists()){
                sectionListMetaFile.delete();
            }
                List<ZCSection> zcSections = ZOHOCreator.getSelectedApplicationDetails(zcCurrentApplication, false);
                for(int i=0; i<zcSections.size(); i++){
                    List<ZCComponent> zcComponents = zcSections.get(i).getComponents();
                    String componentName = zcCurrentComponent.getComponentName();
                    for(int j=0; j<zcComponents.size(); j++){
                        ZCComponent component = zcComponents.get(j);
                        if(component.getType().equals(ZCComponentType.PAGE)){
                            if(component.getComponentName().equals(componentName)) {
                                ZOHOCreator.INSTANCE.setCurrentComponent(component);
                                isZCComponentObtained = true;
                                return;
                            }
                        }
                    }
                }
        } else if (state == 2 || state == 4) {

            // State 2 gets the HTML (network fetch unless it was handed in, or the ZML snippet
            // string) and moves to 4, so the parse below runs in the same background pass and
            // onPostExecute renders.
            if (state == 2) {
                if (!isZMLDsp) {
                    if (!isPageAlreadyFetched || htmlContent == null) {
                        zcHtmlView = ZOHOCreatorPageUtil.INSTANCE.getHtmlView(zcCurrentComponent);
                        ZOHOCreator.INSTANCE.setCurrentHtmlView(zcHtmlView);
                        htmlContent = zcHtmlView.getHtmlContent();
                    }
                } else {
                    htmlContent = zmlDspString;
                }
                state = 4;
            }

            // Button indexes restart at 0 and URLs are re-parsed on every pass, so both tables are
            // emptied before the document is rebuilt.
            hashMapForTagElements.clear();
            creatorComponentsElementsMapping.clear();
            htmlContent = JSONParserKt.INSTANCE.replaceHtmlBgURLForCreatorImage(htmlContent);
            // Done on the text before parsing: the HTML parser ignores the slash on non-void
            // elements such as iframe, so "<iframe .../>" would otherwise swallow the markup that
            // follows it.
            htmlContent = findAndReplaceSelfClosedTags(htmlContent);
            doc = Jsoup.parse(htmlContent, "", Parser.htmlParser());
            // Pretty printing is off so the serialized document keeps the authored whitespace and
            // renders as it was written.
            Document.OutputSettings outputSettings = new Document.OutputSettings();
            outputSettings.prettyPrint(false);
            doc.outputSettings(outputSettings);

            JSONParserKt.INSTANCE.findElementAndReplaceUrlForCreatorImage(doc);

            // Every viewport meta tag is removed and one new tag is appended to head; its content
            // is filled only from zc_mobileviewport width or height below.
            Elements metaTags = doc.select("[name=viewport]");
            for (Element element : metaTags) {
                if ("meta".equals(element.tagName())) {
                    element.remove();
                }
            }

            ArrayList<Element> headElementList = doc.select("head");
            Element metaTag = new Element(Tag.valueOf("meta"), "");
            if (headElementList.size() > 0) {
                metaTag.attr("name", "viewport");
                headElementList.get(0).appendChild(metaTag);
                // The font-icon stylesheet given for ZML snippets is linked into head so icon
                // fonts render inside the WebView.
                if (!TextUtils.isEmpty(fontIconCSSFileUrl)) {
                    Element linkElement = new Element(Tag.valueOf("link"), "");
                    linkElement.attr("rel", "stylesheet");
                    linkElement.attr("type", "text/css");
                    linkElement.attr("href", fontIconCSSFileUrl);
                    headElementList.get(0).appendChild(linkElement);
                }
            }

            ArrayList<Element> elements = doc.select("body");
            if (elements.size() > 0) {
                Element bodyElement = elements.get(0);
                // A page-supplied dir attribute wins; otherwise the text direction follows the
                // app's layout direction.
                if (!bodyElement.hasAttr("dir")) {
                    bodyElement.attr("dir", ZCBaseUtil.getLayoutDirectionForWebView(mActivity));
                }
                
                // A body without its own style or class gets zero margin so content reaches the
                // WebView edges.
                if ((!elements.get(0).hasAttr("style")) && (!elements.get(0).hasAttr("class"))) {
                    elements.get(0).attr("style", "margin:0;");
                }
            }

            ArrayList<Element> zcViewPortElements = doc.select("zc_mobileviewport");
            isViewportEnabled = false;

            // Example: density 2.0 gives densityRatio 0.5 and 100 * 0.5 * 2 = 100 percent.
            webviewScaleValue = (int)((100 * densityRatio) * 2);            //Default scale used when the zc_mobileViewport tag has no scale value.

            if(zcViewPortElements.size() > 0){
                // The last zc_mobileviewport tag wins. With scale="3" and densityRatio 0.5 the
                // initial scale becomes 100 * 0.5 * 3 = 150 percent.
                Element viewportElement = zcViewPortElements.get(zcViewPortElements.size() - 1);
                isViewportEnabled = true;
                if (viewportElement.hasAttr("scale")) {
                    String scaleValue = viewportElement.attr("scale");
                    webviewScaleValue = (int)((100 * densityRatio) * getWebviewScaleValue(scaleValue));
                }
                String width = viewportElement.attr("width");
                String height = viewportElement.attr("height");
                // width="device-width" alone yields content "width=device-width,"; the trailing
                // comma is kept.
                if (!width.isEmpty() || !height.isEmpty()) {
                    StringBuilder builder = new StringBuilder("");
                    if (!width.isEmpty()) {
                        builder.append("width=" + width + ",");
                    }
                    if (!height.isEmpty()) {
                        builder.append("height=" + height + ",");
                    }
                    metaTag.attr("content", builder.toString());
                }
            }

            // Both values are reset on every parse, so an attribute removed from the page stops
            // applying after a refresh.
            isPullToRefreshEnabledInParentPage = false;
            snippetHeight = -1;
            ArrayList<Element> snippetElements = doc.select("zc_mobileview");
            if (isSingleSnippetInZMLPage()) {
                if (snippetElements.size() > 0) {
                    isPullToRefreshEnabledInParentPage = Boolean.parseBoolean(snippetElements.get(snippetElements.size() - 1).attr("pullToRefresh"));
                }
            } else if (isZMLDsp) {
                if (snippetElements.size() > 0) {
                    Element element = snippetElements.get(snippetElements.size() - 1);
                    if (element.hasAttr("height")) {
                        String heightValue = element.attr("height");
                        // A px value is used as is and a pt value is multiplied by 4/3 (30pt
                        // becomes 40) before dpToPx; anything else keeps -1.
                        snippetHeight = convertAttrToPixel(heightValue, snippetHeight);
                    }
                }
            }

            // The lists are selected before any element is replaced, so the loops below still
            // visit elements after earlier ones have been swapped out of the tree.
            ArrayList<Element> divElements = doc.select("div");
            ArrayList<Element> iframeElements = doc.select("iframe");
            ArrayList<Element> anchorElements = doc.select("a");

            // Each invitation tag with a referral code gets a click handler calling the Invitation
            // bridge; the code is escaped for a double-quoted script string.
            Elements inviteButtonsElements = doc.select("zc_mobile_invitation");
            for (Element element : inviteButtonsElements) {
                String referralCode = element.attr("referralCode");
                if (referralCode != null && !referralCode.isEmpty()) {
                    element.attr("onClick", "Invitation.mobile_action_app_invite(\"" + escapeJsString(referralCode) + "\")");
                }
            }

            // Pivot state is reset before the loops, so it only reflects reports found in this
            // pass.
            pivotViewFetchThreads.clear();
            isPageHasPivotReport = false;
            int currentIndex = 0;
            ZCComponentType compType = ZCComponentType.UNKNOWN;
            // For each zc-component div the link name comes from formlinkname, viewlinkname or
            // reportlinkname, in that order; owner and app default to the current component's.
            // getSectionList may call the server so that getComponentType can find the component.
            for (Element element : divElements) {
                if ("zc-component".equals(element.attr("elname"))) {
                    String compLinkName = "";
                    if (element.hasAttr("formlinkname")) {
                        compLinkName = element.attr("formlinkname");
                    } else if (element.hasAttr("viewlinkname")) {
                        compLinkName = element.attr("viewlinkname");
                    } else if (element.hasAttr("reportlinkname")) {
                        compLinkName = element.attr("reportlinkname");
                    }
                    String displayName = "";
                    if (element.hasAttr("displayname")) {
                        displayName = element.attr("displayname");
                    }

                    String appOwnerName = element.attr("sharedby");
                    String appLinkName = element.attr("applinkname");

                    if (appOwnerName.isEmpty()) {
                        appOwnerName = zcCurrentComponent.getAppOwner();
                    }
                    if (appLinkName.isEmpty()) {
                        appLinkName = zcCurrentComponent.getAppLinkName();
                    }

                    getSectionList(appOwnerName, appLinkName, compLinkName);

                    compType = getComponentType(appOwnerName, appLinkName, compLinkName);

                    // A pivot report is fetched by PivotViewFetchThread.run and drawn inside the
                    // web content, never as a native inline view.
                    if (ZCComponentType.PIVOT_CHART.equals(compType) || ZCComponentType.PIVOT_TABLE.equals(compType)) {
                        PivotViewFetchThread pivotViewFetchThread = new PivotViewFetchThread(element, appOwnerName, appLinkName, compLinkName, compType);
                        pivotViewFetchThreads.add(pivotViewFetchThread);
                        isPageHasPivotReport = true;
                        pivotViewFetchThread.run();
                        element.removeAttr("zc_mobileview");
                        continue;
                    }

                    // A supported component marked inline stays in the document with its
                    // zc_mobileview attribute; splitHtmlForInlineView later cuts the page around
                    // it.
                    if (("inline".equals(element.attr("zc_mobileview").toLowerCase())) && isSupportedInlineViewType(compType)) {
                        continue;
                    }

                    if (removeElementIfParentHasSameComponent(element, appOwnerName, appLinkName, compLinkName)) {
                        continue;
                    }

                    // Any other component becomes a button: the original element is kept under
                    // currentIndex and the button calls Component.loadComp with that index.
                    element.removeAttr("zc_mobileview");
                    hashMapForTagElements.put(currentIndex, element);
                    if (displayName.isEmpty()) {
                        displayName = getComponentDisplayName(appLinkName, appOwnerName, compLinkName);
                    }
                    Element componentButton = getComponentBtn(displayName, currentIndex);
                    element.replaceWith(componentButton);
                    currentIndex++;
                } else {
                    // Plain divs lose zc_mobileview so they are never treated as inline split
                    // points.
                    element.removeAttr("zc_mobileview");
                }
            }
            // Names of all named iframes on this page; an anchor targeting one of them loads its
            // link into that iframe.
            if (targetNamesList == null) {
                targetNamesList = new ArrayList<String>();
            } else {
                targetNamesList.clear();
            }
            // A named iframe is forced to render inline as a native container, and its index is
            // written into zc_mobile_id; an unnamed iframe loses any empty name attribute.
            for (Element element : iframeElements) {
                String iframeName = element.attr("name");
                boolean hasIframeName = false;
                if (!iframeName.isEmpty()) {
                    hasIframeName = true;
                    targetNamesList.add(iframeName);
                    hashMapForTagElements.put(currentIndex, element);
                    element.attr("zc_mobileview", "inline");
                    element.attr("zc_mobile_id", currentIndex + "");
                    currentIndex++;
                } else {
                    element.removeAttr("name");
                }

                if (element.hasAttr("src")) {
                    String srcValue = element.attr("src");
                    // A creator image in an iframe is fetched through the download helper on the
                    // UI thread instead of being parsed as a component URL.
                    if (!isCreatorImageUrl(srcValue)) {
                        HtmlEmbedComponentInfo componentInfo = getComponentParams(srcValue);
                        compType = ZCComponentType.UNKNOWN;
                        String mobileViewValue = element.attr("zc_mobileview").toLowerCase();
                        if (componentInfo != null) {
                            getSectionList(componentInfo);
                            compType = getComponentType(componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName());
                            componentInfo.setComponentType(compType);
                        }
                        // For a named iframe the info is stored even when the src is not a
                        // component URL, so later lookups by this src find the same entry.
                        if (hasIframeName) {
                            creatorComponentsElementsMapping.put(srcValue, componentInfo);
                        } else if (componentInfo != null) {
                            // An unnamed iframe showing a pivot report is filled by
                            // PivotViewFetchThread.run and stays in the web content.
                            if (componentInfo != null && (ZCComponentType.PIVOT_CHART.equals(compType) || ZCComponentType.PIVOT_TABLE.equals(compType))) {
                                PivotViewFetchThread pivotViewFetchThread = new PivotViewFetchThread(element, componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName(), componentInfo.getComponentType());
                                pivotViewFetchThreads.add(pivotViewFetchThread);
                                isPageHasPivotReport = true;
                                pivotViewFetchThread.run();
                                element.removeAttr("zc_mobileview");
                                continue;
                            }
                            // An unnamed component iframe that cannot render inline (print or
                            // export URL, not marked inline, or unsupported type) becomes a
                            // component button, with its report actions reset to allowed.
                            if (componentInfo != null && (isUnsupportedUrlInInline(srcValue) || !"inline".equals(mobileViewValue) || !isSupportedInlineViewType(componentInfo.getComponentType()))) {
                                if (removeElementIfParentHasSameComponent(element, componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName())) {
                                    continue;
                                }
                                String displayName = "";
                                if (element.hasAttr("displayname")) {
                                    displayName = element.attr("displayname");
                                } else {
                                    displayName = getComponentDisplayName(componentInfo.getAppLinkName(), componentInfo.getAppOwnerName(), componentInfo.getComponentLinkName());
                                }
                                element.removeAttr("zc_mobileview");
                                resetMobileRelatedParams(componentInfo.getZcHtmlTag());
                                hashMapForTagElements.put(currentIndex, element);
                                creatorComponentsElementsMapping.put(srcValue, componentInfo);
                                Element componentButton = getComponentBtn(displayName, currentIndex);
                                element.replaceWith(componentButton);
                                currentIndex++;
                            }
                        } else {
                            // An unnamed iframe whose src is not a component URL stays a plain
                            // iframe in the web content.
                            element.removeAttr("zc_mobileview");
                        }
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZCBaseUtil.downloadCreatorImage(mActivity, srcValue, true, false);
                            }
                        });
                    }
                } else if (!hasIframeName) {
                    element.removeAttr("zc_mobileview");
                }
            }
            // Each anchor is checked in this order: tel/mailto/geo/maps links, creator image
            // links, #script: links, then component and iframe-target handling.
            for (Element element : anchorElements) {
                element.removeAttr("zc_mobileview");
                String href = element.attr("href");
                if (isClickToOptionsUrl(href)) {
                    element.attr("href", "javascript:void();");
                    element.attr("onclick", "Component.handleClickToOptions(\"" + escapeJsString(href) + "\")");
                    continue;
                }
                if (isCreatorImageUrl(href)) {
                    element.attr("href", "javascript:void();");
                    element.attr("onclick", "Component.downloadCreatorImage(\"" + escapeJsString(href) + "\")");
                    continue;
                }
                if (href.toLowerCase().contains("#script:")) {
                    element.attr("href", "javascript:void();");
                    element.attr("onclick", "Component.loadUrl(\"" + escapeJsString(href) + "\",\"\",\"\")");
                    continue;
                }
                boolean isIframeLink = false;
                String target = element.attr("target");
                String loweCaseTargetName = target.toLowerCase();
                // An anchor counts as an iframe link when its target is a name other than _blank,
                // _self, _parent or _top, or when it has no target while this page is itself shown
                // inside an iframe; in that case the target becomes that iframe's container name.
                if (((!loweCaseTargetName.isEmpty()) && (!loweCaseTargetName.equals("_blank")) && (!loweCaseTargetName.equals("_self")) && (!loweCaseTargetName.equals("_parent")) && (!loweCaseTargetName.equals("_top"))) || ((loweCaseTargetName.isEmpty()) && isEmbedInIframe())) {
                    isIframeLink = true;
                    if (loweCaseTargetName.isEmpty()) {
                        target = getIframeContainerName();
                    }
                }
                if (!href.startsWith("mailto:")) {
                    HtmlEmbedComponentInfo componentInfo = getComponentParams(href);
                    if (componentInfo != null) {
                        creatorComponentsElementsMapping.put(href, componentInfo);
                    }
                    // A link to a named iframe on this page loads into that iframe through the
                    // bridge instead of navigating.
                    if (!isInlineViewElement(element) && isIframeLink && targetNamesList.contains(target)) {
                        element.attr("onclick", "Component.loadComponentInInlineIframe(\"" + escapeJsString(href) + "\",\"" + escapeJsString(target) + "\")");
                        element.attr("href", "javascript:void();");
                    } else if (componentInfo != null) {
                        getSectionList(componentInfo);
                        compType = getComponentType(componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName());
                        componentInfo.setComponentType(compType);
                        // A component link that cannot render inline opens through
                        // Component.loadUrl with "Same window" or "New window" derived from the
                        // target.
                        if (isUnsupportedUrlInInline(href) || !"inline".equalsIgnoreCase(element.attr("zc_mobileview")) || !isSupportedInlineViewType(componentInfo.getComponentType())) {
                            element.removeAttr("zc_mobileview");
                            String windowType = getHrefUrlWindowType(loweCaseTargetName);
                            element.removeAttr("zc_mobileview");
                            resetMobileRelatedParams(componentInfo.getZcHtmlTag());
                            element.attr("href", "javascript:void();");
                            element.attr("onclick", "Component.loadUrl(\"" + escapeJsString(href) + "\",\"" + windowType + "\", \"" + escapeJsString(target) + "\")");
                            continue;
                        } else if (ZCComponentType.PIVOT_CHART.equals(compType) || ZCComponentType.PIVOT_TABLE.equals(compType)) {
                            element.removeAttr("zc_mobileview");
                            PivotViewFetchThread pivotViewFetchThread = new PivotViewFetchThread(element, componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName(), componentInfo.getComponentType());
                            pivotViewFetchThreads.add(pivotViewFetchThread);
                            isPageHasPivotReport = true;
                            pivotViewFetchThread.run();
                        }
                    } else {
                        element.removeAttr("zc_mobileview");
                        element.attr("href", "javascript:void();");
                        if (isIframeLink) {
                            element.attr("onclick", "Component.loadUrl(\"" + escapeJsString(href) + "\",\"\", \"" + escapeJsString(target) + "\")");
                        } else {
                            element.attr("onclick", "Component.loadUrl(\"" + escapeJsString(href) + "\",\"" + getHrefUrlWindowType(loweCaseTargetName) + "\", \"\")");
                        }
                    }
                }
            }

            // Print and PDF buttons inside the page header are rewired to the MobileZCView bridge.
            Element headerElem = doc.getElementById("zc-htmlpage-header");
            if (headerElem != null) {
                replaceOnClickValueForPrintPdf(headerElem.children());
            }
            Elements script = doc.select("script");
            // Every script that calls openWindowTask( is rewritten. Each call's URL and window
            // type are recorded on the current component, the script body is emptied so the
            // WebView never runs it, and onPostExecute opens the recorded URLs after rendering
            // (opening them here, before rendering, would also race with that list).
            for (Element ele : script) {
                String html = ele.toString();
                if (html.contains("openWindowTask(")) {
                    int parseIndex = 0;
                    String eleNodeValue = "";
                    String urlString = "";
                    String windowType = "";
                    String target_window = "";
                    while (true) {
                        int origin = html.indexOf("openWindowTask(", parseIndex);
                        if (origin == -1) {
                            break;
                        }
                        // The argument list ends at the first ')' after the call; a call without
                        // one is not recorded. origin + 15 below skips the 15 characters of
                        // "openWindowTask(".
                        int i = 0;
                        for (int index = origin; index < html.length() && html.charAt(index) != ')'; index++) {
                            i++;
                        }
                        // Index of the closing bracket of this openWindowTask call
                        parseIndex = i + origin;
                        if (parseIndex >= html.length()) {
                            break;
                        }
                        String openURLParamList = html.substring(origin + 15, parseIndex);
                        // Arguments are split on every comma, so a URL containing commas arrives
                        // in several pieces. The pieces are joined back until the first one ends
                        // with a quote, and urlStartIndex then points at the window type, if any
                        // (else it is empty). Example:
                        // 'a,b','New window' splits into "'a", "b'", "'New window'"; joining gives
                        // "'a,b'", the URL a,b and the window type New window. The URL is expected
                        // in single quotes.
                        String paramArray[] = openURLParamList.split(",");
                        int urlStartIndex = 1;
                        while ((urlStartIndex < paramArray.length) && (!paramArray[0].endsWith("'"))) {
                            paramArray[0] = paramArray[0].concat(",");
                            paramArray[0] = paramArray[0].concat(paramArray[urlStartIndex]);
                            urlStartIndex++;
                        }
                        urlString = paramArray[0].substring(1, paramArray[0].length() - 1);
                        windowType = (urlStartIndex < paramArray.length) ? paramArray[urlStartIndex] : "";
                        windowType = windowType.trim();
                        if (windowType.startsWith("'")) {
                            windowType = windowType.substring(1);
                        }

                        if (windowType.endsWith("'")) {
                            windowType = windowType.substring(0, windowType.length() - 1);
                        }
                        if (paramArray.length > 2) {
                            if (paramArray[2] != null) {
                                target_window = paramArray[2];
                                if (target_window.startsWith("'")) {
                                    target_window = target_window.substring(1);
                                }

                                if (target_window.endsWith("'")) {
                                    target_window = target_window.substring(0, target_window.length() - 1);
                                }
                            }

                        }
                        // Every call is recorded; the target window is not used.
                        zcCurrentComponent.addOpenUrl(new ZCOpenUrl(urlString, windowType));

                    }
                    ele.html(eleNodeValue);
                }
            }

            // Elements still marked inline at this point are the supported component divs, every
            // named iframe and inline component links; any of them switches rendering to the split
            // layout.
            Elements inlineDivElements = doc.select("[zc_mobileview=inline]");
            hasInlineDivComponent = (inlineDivElements != null && inlineDivElements.size() > 0);
            if (hasInlineDivComponent) {
                isNeedToFillLayout = false;
                // Fill-layout check: with exactly one zc-linkinfo-div, its siblings are scanned
                // while link, style and script tags are skipped. A first real sibling marked
                // inline sets the flag; a second real sibling clears it and stops the scan.
                Elements cssElements = doc.select("[elName=zc-linkinfo-div]");
                if (cssElements.size() == 1) {
                    Elements siblings = cssElements.get(0).siblingElements();
                    boolean hasComponentDivEleemnt = false;
                    for (int i = 0; i < siblings.size(); i++) {
                        Element element = siblings.get(i);
                        if ((element.tagName() == null) || ((!element.tagName().contains("link")) && (!element.tagName().contains("style")) && (!element.tagName().contains("script")))) {
                            if (hasComponentDivEleemnt) {
                                isNeedToFillLayout = false;
                                break;
                            }
                            String componentMobileViewAttrValue = element.attr("zc_mobileview");
                            if ((componentMobileViewAttrValue != null) && (componentMobileViewAttrValue.toLowerCase().equals("inline"))) {
                                isNeedToFillLayout = true;
                            }
                            hasComponentDivEleemnt = true;
                        }
                    }
                }
                // A single ZML snippet also fills the layout when its body has no own text and
                // exactly one child, and that child is marked inline.
                if (!isNeedToFillLayout && isSingleSnippetInZMLPage()) {
                    ArrayList<Element> bodyElements = doc.select("body");
                    if (bodyElements.size() > 0) {
                        if (TextUtils.isEmpty(bodyElements.get(0).ownText())) {
                            ArrayList<Element> childElements = bodyElements.get(0).children();
                            if ((childElements.size() == 1) && (isInlineViewElement(childElements.get(0)))) {
                                isNeedToFillLayout = true;
                            }
                        }
                    }
                }
            }
            // The pivot fetches ran on this thread while parsing, so the document is complete
            // here and these joins return at once.
            for (int i = 0; i < pivotViewFetchThreads.size(); i++) {
                try {
                    pivotViewFetchThreads.get(i).join();
                } catch (InterruptedException e) {
                    Log.e("", e.toString());
                }
            }
            pivotViewFetchThreads.clear();
            // With inline components the document is cut into pieces; otherwise the serialized
            // document becomes the HTML to load.
            if (hasInlineDivComponent) {
                splitHtmlForInlineView(doc);
            } else {
                htmlContent = doc.toString();
            }
        } else if (state == 4003) {
            // State 4003 loads the sections of the app named in the open-url request, going to the
            // network only when it is available, and makes sure the requested component is present
            // in them.
            if (openUrlValueHolder != null && openUrlValueHolder.getAppLinkName() != null && openUrlValueHolder.getAppOwnerName() != null && openUrlValueHolder.getAppLinkName().length() > 0 && openUrlValueHolder.getAppOwnerName().length() > 0) {
                zcSections = ZOHOCreator.getSectionList(new ZCApplication(openUrlValueHolder.getAppOwnerName(), openUrlValueHolder.getAppLinkName(), openUrlValueHolder.getAppLinkName(), true, null), ZCBaseUtil.isNetworkAvailable(mActivity));
                ZCBaseUtilKt.INSTANCE.checkAndAddComponentsIfRequired(openUrlValueHolder.getAppOwnerName(), openUrlValueHolder.getAppLinkName(), zcSections, openUrlValueHolder.getCompLinkName());
            }
        }
    }

    /**
     * An element sitting directly inside an anchor that links to the same component is removed, so
     * the anchor alone opens it; the caller skips it when this returns true. The button prepended
     * here carries index -1, which loadComp ignores.
     */
    private boolean removeElementIfParentHasSameComponent(Element element, String appOwnerName, String appLinkName, String componentLinkName) {
        if ((element.parent() != null) && element.parent().tagName().equals("a")) {
            String href = element.parent().attr("href");
            HtmlEmbedComponentInfo componentsInfo = getComponentParams(href);
            if ((componentsInfo != null) && componentsInfo.getAppLinkName().equals(appLinkName) && componentsInfo.getAppOwnerName().equals(appOwnerName) && componentsInfo.getComponentLinkName().equals(componentLinkName)) {
                // Without siblings the element is replaced by a component button in the parent link
                if (element.siblingElements().size() <= 0) {
                    String displayName = getComponentDisplayName(appLinkName, appOwnerName, componentLinkName);
                    element.parent().prepend(getComponentBtn(displayName, -1).toString());
                }
                element.remove();
                return true;
            }
        }
        return false;
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '"': builder.append("\\\""); break;
                case '\'': builder.append("\\'"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '<': builder.append("\\u003C"); break;
                case '>': builder.append("\\u003E"); break;
                case '\u2028': builder.append("\\u2028"); break;
                case '\u2029': builder.append("\\u2029"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Expects a lowercased target: empty, _self, _parent and _top map to "Same window"; _blank or
     * any iframe name maps to "New window".
     */
    private String getHrefUrlWindowType(String targetName) {
        return (targetName == null || targetName.isEmpty() || targetName.equals("_self") || targetName.equals("_parent") || targetName.equals("_top")) ? "Same window" : "New window";
    }

    /**
     * Keeps only digits and dots, then clamps to 1..4: "2.5x" gives 2.5, "0.5" gives 1, "10" gives
     * 4. A value without digits, or with two dots such as "1.2.3", fails to parse and keeps the
     * default 2.
     */
    public float getWebviewScaleValue(String scaleValue) {
        float factor = 2.0f;
        try {
            String scaleInNo = scaleValue.replaceAll("[^\\d.]", "");
            factor = Float.parseFloat(scaleInNo);
            if (factor < 1) {
                factor = 1.0f;
            } else if (factor > 4.0f) {
                factor = 4.0f;
            }
        } catch (NumberFormatException ex) {
            Log.e("", ex.toString());
        }
        return factor;
    }

    /**
     * Matches after trimming and is case-sensitive, so "TEL:" is not treated as a click-to option.
     */
    private boolean isClickToOptionsUrl(String href) {
        if (href != null && !href.isEmpty()) {
            String url = href.trim();
            return url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("maps:");
        }
        return false;
    }

    /**
     * Walks the header depth-first; a handler starting with ZCView.htmlprint_pdfView is redirected
     * to the bridge's mobilehtmlprint_pdfView with the same arguments, and the button gets a fixed
     * inline style in place of its class.
     */
    private void replaceOnClickValueForPrintPdf(Elements ele) {
        for (int i = 0; i < ele.size(); i++) {
            Element ele1 = ele.get(i);
            if (ele1.attr("onclick").startsWith("ZCView.htmlprint_pdfView")) {
                ele1.attr("onclick", ele1.attr("onclick").replace("ZCView.htmlprint_pdfView", "MobileZCView.mobilehtmlprint_pdfView"));
                ele1.removeAttr("class");
                ele1.attr("style", "color:#333!important;font-size:12px;font-weight:normal;background-color:#f2f2f2;background-image:url(/creator/live/images/bg_action_menu_t4c4.png);border-top:1px solid #a2a2a2;border-left:1px solid #a2a2a2;border-bottom:1px solid #a2a2a2;border-right:1px solid #a2a2a2;padding:3px 11px;vertical-align:middle;white-space:nowrap;margin-right:3px;text-shadow:0 1px 0 #fff;box-shadow:0 1px 0 rgba(255,255,255,0.5);border-radius:3px;cursor:default;");
            }
            Elements elements = ele1.children();
            if (elements.size() > 0) {
                replaceOnClickValueForPrintPdf(elements);
            }
        }
    }

    /**
     * Looks in the cached sections for the app (or the current section list), visible components
     * first and then hidden ones in each section; without a match the name is derived from the
     * link name. A null link name gives an empty string.
     */
    private String getComponentDisplayName(String appLinkName, String appOwnerName, String componentLinkName) {
        String name = "";
        if (componentLinkName == null) {
            return name;
        }
        if (appLinkName == null || appLinkName.isEmpty()) {
            appLinkName = zcCurrentComponent.getAppLinkName();
        }
        if (appOwnerName == null || appOwnerName.isEmpty()) {
            appOwnerName = zcCurrentComponent.getAppOwner();
        }
        List<ZCSection> sectionList = null;
        if (sectionsMap.containsKey(appOwnerName + "/" + appLinkName)) {
            sectionList = sectionsMap.get(appOwnerName + "/" + appLinkName);
        } else {
            sectionList = ZOHOCreator.INSTANCE.getCurrentSectionList();
        }
        if (sectionList != null && sectionList.size() > 0) {
            for (int i = 0; i < sectionList.size(); i++) {
                ZCSection section = sectionList.get(i);
                List<ZCComponent> components = section.getComponents();
                for (int j = 0; j < components.size(); j++) {
                    ZCComponent component = components.get(j);
                    String componentLinkname = component.getComponentLinkName();
                    if (componentLinkname.equals(componentLinkName)) {
                        return component.getComponentName();
                    }
                }
                List<ZCComponent> hiddenComponentList = section.getHiddenComponents();
                for (int j = 0; j < hiddenComponentList.size(); j++) {
                    ZCComponent hiddenComponent = hiddenComponentList.get(j);
                    String componentLinkname = hiddenComponent.getComponentLinkName();
                    if (componentLinkname.equals(componentLinkName)) {
                        return hiddenComponent.getComponentName();
                    }
                }
            }
        }
        if (name.isEmpty()) {
            name = ZCPageUtil.getDisplayNameFromLinkName(componentLinkName);
        }
        return name;
    }

    /**
     * Fills sectionsMap for one app: the current section list is reused when its first section
     * belongs to the same owner and app; otherwise the list is fetched. Errors are only logged, so
     * later lookups for that app fall back to the current section list.
     */
    private void getSectionList(String appOnwerName, String appLinkName, String compLinkName) {
        if (sectionsMap.containsKey(appOnwerName + "/" + appLinkName)) {
            return;
        }
        List<ZCSection> sectionList = ZOHOCreator.INSTANCE.getCurrentSectionList();
        if (sectionList != null && sectionList.size() > 0 ) {
            ZCSection zcSection = sectionList.get(0);
            if ((zcSection.getAppOwner().equals(appOnwerName)) && (zcSection.getAppLinkName().equals(appLinkName))) {
                sectionsMap.put(appOnwerName + "/" + appLinkName, sectionList);
                return;
            }
        }
        try {
            List<ZCSection> zcSections = ZOHOCreator.getSectionList(new ZCApplication(appOnwerName, appLinkName, appLinkName, true, null), true);
            if (zcSections != null) {
                sectionsMap.put(appOnwerName + "/" + appLinkName, zcSections);
            }
        } catch (ZCException e) {
            Log.e("", e.toString());
        }
    }

    private void getSectionList(HtmlEmbedComponentInfo componentInfo) {
        if (componentInfo == null) {
            return;
        }
        getSectionList(componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName());
    }

    public void setProgressBarId(int progressBarId) {
        this.progressBarId = progressBarId;
    }

    @Override
    public int getProgressBarId() {
        return this.progressBarId;
    }

    public void setReloadPageId(int reloadPageId) {
        this.reloadPageId = reloadPageId;
    }

    @Override
    public int getReloadPageId() {
        return this.reloadPageId;
    }

    /**
     * Unknown strings leave state unchanged; the three known ones map to 1, 4003 and 2.
     */
    public void setState(String str)
    {
        if (str.equals("LINK_NAME_ERROR")) {
            state = 1;
        }
        if (str.equals("OPENURL")) {
            state = 4003;
        }
        if (str.equals("LOAD")) {
            state = 2;
        }
    }

    /**
     * Stops background work before the back press is passed on, so no callback renders into a
     * closing screen.
     */
    @Override
    public boolean interceptBackPressed() {
        cancelCurrentTask();
        return super.dispatchOnBackPressed();
    }

    /**
     * cancel(true) stops the page task; a pivot fetch run after its interrupt returns without
     * touching its element.
     */
    public void cancelCurrentTask() {
        if (htmlViewTask != null) {
            htmlViewTask.cancel(true);
        }
        if (pivotViewFetchThreads != null && pivotViewFetchThreads.size() > 0) {
            for (PivotViewFetchThread thread : pivotViewFetchThreads) {
                thread.interrupt();
            }
        }

    }

    /**
     * Order matters: a popup same-window open-url or a script refresh ends handling early; a
     * geolocation settings result re-checks the location prompt; then a script open-url or a
     * result from a component launched with request 27 or 2701 restores the global current
     * component and HTML view, which the launched screen replaced.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (getActivity() == null) {
            mActivity.finish();
            return;
        }
        boolean isOpenUrlInPopupSameWindowHandled = ZCBaseUtil.isOpenUrlInPopupSameWindowHandled(mActivity, resultCode, data);
        if (isOpenUrlInPopupSameWindowHandled) {
            mActivity.finish();
            return;
        }
        boolean isScriptRefreshActionInPopupWindow = ZCBaseUtil.isScriptRefreshActionInPopupWindow(mActivity, this, data, resultCode, requestCode);
        if (isScriptRefreshActionInPopupWindow) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 9339) && (resultCode == Activity.RESULT_OK)) {
            showPermissionDialogIfGeolocationEnabled(locationPermissionRequestMode, isActivityOnLoadBooleanValueForMCLocation());
        }
        if (data != null && data.hasExtra("script_openurl")) {
            ZOHOCreator.INSTANCE.setCurrentComponent(zcCurrentComponent);
            ZOHOCreator.INSTANCE.setCurrentHtmlView(zcHtmlView);
            String urlToBeOpened = data.getStringExtra("script_openurl");
            if (urlToBeOpened !=null && !urlToBeOpened.isEmpty()) {
                // Any non-empty script open-url result reloads this page.
                refresh();
            }      
        } else if (requestCode == 27 || requestCode == 2701) {
            if(zcCurrentComponent != null){
                ZOHOCreator.INSTANCE.setCurrentComponent(zcCurrentComponent);
                ZOHOCreator.INSTANCE.setCurrentHtmlView(zcHtmlView);
                if (data != null && data.hasExtra("PRINT_OPEN_URL")) {
                    String urlToBeOpened = data.getStringExtra("PRINT_OPEN_URL");
                    // A print open-url handed back by the launched screen opens in a new window
                    // with request code 27.
                    ZCBaseUtil.openUrl(urlToBeOpened, mActivity, this, zohoUser, "New window", "", 27, null);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume()
	{
        if (getActivity() == null) {
            mActivity.finish();
            return;
		}

        super.onResume();
        
        if(isLoadingUrl){
            htmlView.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), htmlContent, "text/html", "UTF-8", "");
            isLoadingUrl = false;
        }
        
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isPrintOrPDFActionPerformed && !hasInlineDivComponent) {
			isPrintOrPDFActionPerformed = false;

            // The header hidden for printing is shown again; with inline components the print ran
            // in a separate WebView, so the displayed one needs no restore.
            htmlView.evaluateJavascript("document.getElementById(\"zc-htmlpage-header\").style.display = \"\"", null);

        }

		isPrintOrPDFActionPerformed = false;
    }

	/**
	 * Starts a 4003 task that loads the sections of the requested app; onPostExecute then opens
	 * the requested component.
	 */
	public void setValuesForOpenUrl(OpenUrlValueHolder openUrlValueHolder, boolean isOpenUrlFromOtherApp) {
        this.openUrlValueHolder = openUrlValueHolder;
        state = 4003;
        ZCBaseUtil.setLoaderType(999);
        setShowCrouton(isOpenUrlFromOtherApp);
        htmlViewTask = new ZCAsyncTask(this, state);
        htmlViewTask.execute();
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    /**
     * Adds URLs to open after the next render, which onPostExecute opens from the current
     * component's list.
     */
    public void setOpenUrlListInComp(List<ZCOpenUrl> urlList) {
        if (zcCurrentComponent != null) {
            zcCurrentComponent.addOpenUrlList(urlList);
        }
    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }

    @Override
    public void setShowCrouton(boolean isOpenUrlFromOtherApp) {
    }

    /**
     * Full reload through state 2, keeping the loader up until the page has finished loading.
     */
    public void refresh() {
        setState("LOAD");
        htmlViewTask = new ZCAsyncTask(this, state);
        htmlViewTask.setDismissLoading(false);
        htmlViewTask.execute();
    }

    /**
     * Configures and loads the main WebView; called on every render, so its settings and bridge
     * are applied again each time.
     */
    private void addInlineWebViewToLayout(String content) {
        if (isZMLDsp && pageSnippet != null) {
        	htmlView.setBackgroundColor(pageSnippet.getBgColor());
        	htmlView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
    	
        WebSettings settings = htmlView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Wide-viewport mode and the initial scale are only used together with a zc_mobileviewport
        // tag.
        settings.setUseWideViewPort(isViewportEnabled);

        setDownloadListenerForWebview(htmlView);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (isViewportEnabled) {
            htmlView.setInitialScale(webviewScaleValue);
        }
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // One bridge object under three names, since page scripts call Component.*, MobileZCView.*
        // and Invitation.*.
        JavaScriptInterface JSObj = new JavaScriptInterface(mActivity);
        htmlView.addJavascriptInterface(JSObj, "Component");
        htmlView.addJavascriptInterface(JSObj, "MobileZCView");
        htmlView.addJavascriptInterface(JSObj, "Invitation");

        settings.setAllowFileAccess(true);

        htmlView.setWebChromeClient(new CustomWebChromeClient(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(htmlView, true);
        }

        htmlView.setWebViewClient(getWebViewClient());

        // The live server URL is the base, so relative links and resources in the page resolve
        // against it.
        htmlView.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), content, "text/html", "UTF-8", "");
    }

    /**
     * Interception is decided once per client: it is on when OAuth is enabled, or without OAuth
     * when there is a portal id and a signed-in user; a lookup error turns it off.
     */
    private WebViewClient getWebViewClient() {
        boolean finalIsNeedToIntercept = false;
        try {
            if (!ZOHOCreator.INSTANCE.getOAuthImplementationEnabled() && ZOHOCreator.getPortalID() != 0 && ZOHOCreator.getZohoUser(true) != null) {
                finalIsNeedToIntercept = true;
            } else if (ZOHOCreator.INSTANCE.getOAuthImplementationEnabled()) {
                finalIsNeedToIntercept = true;
            }
        } catch (ZCException exp) {
            finalIsNeedToIntercept = false;
        }

        final boolean isNeedToIntercept = finalIsNeedToIntercept;

        return new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests to the main or export server domain are answered by
                // ZCBaseUtil.shouldInterceptRequestMethod instead of the WebView's own loader.
                if (isNeedToIntercept && (url.startsWith(ZCBaseUtil.getCreatorServerDomainWithPrefix()) || url.startsWith(ZCBaseUtil.getCreatorExportServerDomainWithPrefix())))
                {
                    return ZCBaseUtil.shouldInterceptRequestMethod(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When intercepting, every navigation inside the WebView is handed to
                // handleExternalURL as a new window and the WebView itself stays on the page.
                if (isNeedToIntercept) {
                    ZCBaseUtil.handleExternalURL(mActivity, url, -1, null, "New window");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // For the split layout each finished WebView is counted; otherwise the single
                // WebView is revealed, and a ZML snippet that is not alone gets its snippetHeight
                // applied first.
                if (hasInlineDivComponent) {
                    checkAndUpdateWebviewVisibility(view);
                } else {
                    if (!isInitialLoadingFinished()) {
                        setInitialLoadingFinished(true);
                    }
                    
                    fragmentView.findViewById(getProgressBarId()).setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    if (!isSingleSnippetInZMLPage() && isZMLDsp && snippetHeight > 0 && htmlView.getLayoutParams().height != snippetHeight) {
                        htmlView.getLayoutParams().height = snippetHeight;
                        htmlView.requestLayout();
                    }
                    htmlView.setVisibility(View.VISIBLE);
                    if (adjustContainerHeight) {
                        view.evaluateJavascript("Math.max(document.body.scrollHeight, document.body.offsetHeight, document.documentElement.clientHeight, document.documentElement.scrollHeight, document.documentElement.offsetHeight)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                fragmentView.getLayoutParams().height = Integer.parseInt(s);
                                fragmentView.requestLayout();
                            }
                        });
                    }
                }
            }

        };
    }

    /**
     * Adds one HTML chunk as its own CustomWebView with wrap-content height so the chunks stack
     * vertically; an empty chunk adds nothing. isScriptData loads content as a URL instead of as
     * HTML.
     */
    private void addInlineWebViewToLayout(String content, Elements scriptSrcAttrs, boolean isLastWebView, ViewGroup layout, boolean isScriptData, boolean isOnlySrc) {
        if (content == null || content.isEmpty()) {
            return;
        }

        WebView inlineWebView = new CustomWebView(getContext());
        if (isZMLDsp && pageSnippet != null) {
        	inlineWebView.setBackgroundColor(pageSnippet.getBgColor());
        	inlineWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
        inlineWebView.setFocusable(true);
        inlineWebView.setFocusableInTouchMode(true);
        inlineWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        JavaScriptInterface JSObj = new JavaScriptInterface(mActivity);

        WebSettings settings = inlineWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);

        setMixedContentModeForWebview(settings, WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        settings.setUseWideViewPort(isViewportEnabled);

        setDownloadListenerForWebview(inlineWebView);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (isViewportEnabled) {
            inlineWebView.setInitialScale(webviewScaleValue);
        }
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        inlineWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        inlineWebView.addJavascriptInterface(JSObj, "Component");
        inlineWebView.addJavascriptInterface(JSObj, "MobileZCView");
        inlineWebView.addJavascriptInterface(JSObj, "Invitation");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(inlineWebView, true);
        }
        inlineWebView.setWebViewClient(getWebViewClient());

        inlineWebView.setWebChromeClient(new CustomWebChromeClient(this));

        // The last WebView of an iframe container is tagged so it can be told apart from the
        // others.
        if (isLastWebView) {
            inlineWebView.setTag("LAST_WEBVIEW");
        }
        layout.addView(inlineWebView);
        if (isScriptData) {
            inlineWebView.loadUrl(content);
        } else {
            inlineWebView.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), content, "text/html", "UTF-8", "");
        }
    }

    /**
     * Marks this WebView as loaded and reveals the scroll container once every CustomWebView
     * directly in inlineLinearLayout has finished its first load; WebViews nested in embed
     * containers are not counted. It does nothing once the container is visible.
     */
    private void checkAndUpdateWebviewVisibility(WebView webView) {
        if ((scrollView.getVisibility() == View.VISIBLE) || !(webView instanceof CustomWebView)) {
            return;
        }
        ((CustomWebView)webView).setInitialLoadingFinished(true);
        int count = inlineLinearLayout.getChildCount();
        boolean allWebViewsInitalLoadingFinished = true;
        for (int i = 0; i < count; i++) {
            if ((inlineLinearLayout.getChildAt(i) instanceof CustomWebView) && (!((CustomWebView)inlineLinearLayout.getChildAt(i)).isInitialLoadingFinished())) {
                allWebViewsInitalLoadingFinished = false;
                break;
            }
        }
        if (allWebViewsInitalLoadingFinished) {
            scrollView.setVisibility(View.VISIBLE);
            htmlView.setVisibility(View.GONE);
            getFragmentView().findViewById(getProgressBarId()).setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the native container for an inline element: divs and iframes get embed layouts,
     * anything else an empty View.
     */
    @SuppressLint("NewApi")
    private View getInlineView(Element ele, boolean isScriptData) {

        if (isNewEmbedFlow) {
            if (ele.tagName().equals("div")) {
                return getInlineDivLayout(ele);
            } else if (ele.tagName().equals("iframe")) {
                return getInlineIframeLayout(ele);
            }
        }
        return new View(mActivity);
    }

    /**
     * Reads component attributes case-insensitively; owner and app default to the current
     * component. The "params" query becomes the ZCHtmlTag, and the div's inner HTML becomes its
     * loading message.
     */
    private View getInlineDivLayout(Element ele) {
        if (ele == null || !ele.tagName().equals("div")) {
            return null;
        }

        Fragment fragment = null;
        FragmentManager fragmentManager = getChildFragmentManager();

        List<Attribute> attrList = ele.attributes().asList();

        String appOwnerName = zcCurrentComponent.getAppOwner();
        String appLinkName = zcCurrentComponent.getAppLinkName();
        String componentLinkName = null;
        ZCHtmlTag htmlTag = null;

        for (Attribute attribute : attrList) {
            switch (attribute.getKey().toLowerCase()) {
                case "formlinkname":
                case "viewlinkname":
                case "reportlinkname":
                    componentLinkName = attribute.getValue();
                    break;

                case "appowner":
                    appOwnerName = attribute.getValue();
                    break;

                case "applinkname":
                    appLinkName = attribute.getValue();
                    break;

                case "params":
                    String rawQueryString = attribute.getValue();
                    htmlTag = ZCPageUtil.getHtmlTagParamsForInlineTags(rawQueryString.split("&"), false);
                    htmlTag.setLoadingMessage(ele.html());
                    break;
            }
        }

        List<ZCSection> sectionList = getSectionListFromCache(appOwnerName, appLinkName);
        ZCComponent componentObj = ZCBaseUtil.getComponentFromSections(sectionList, appOwnerName, appLinkName, componentLinkName, true);

        // The fragment is added with an asynchronous commit; the caller attaches the returned
        // container to the layout before the transaction runs, so its id can be found then. A
        // component missing from the sections shows the error text instead.
        fragment = getEmbedFragment(componentObj, htmlTag, null, null, 0);
        ViewGroup embedViewContainer = getEmbedViewContainer(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(embedViewContainer.getId(), fragment);
            ft.commitAllowingStateLoss();
        } else {
            embedViewContainer.addView(getErrorTextView());
        }
        return embedViewContainer;
    }

    /**
     * Builds the container for an inline iframe. A named iframe gets a fixed height, kept per name
     * for later loads: the larger fragment dimension for a single snippet, otherwise 400dp,
     * overridden by a px or pt height attribute (24pt gives 32 before dpToPx). An unnamed iframe
     * wraps its content.
     */
    private View getInlineIframeLayout(Element ele) {
        if (ele == null || !ele.tagName().equals("iframe")) {
            return null;
        }

        String srcAttributeValue = ele.attr("src");
        String target = ele.attr("name");
        boolean hasTarget = !TextUtils.isEmpty(target);
        boolean isUnsupportedComponentType = isUnsupportedUrlInInline(srcAttributeValue);
        HtmlEmbedComponentInfo pageUrlComponentInfo = null;
        if (!isUnsupportedComponentType) {
            pageUrlComponentInfo = getComponentParams(srcAttributeValue);
        }
        ViewGroup embedViewContainer = null;
        if (hasTarget) {
            int height = 0;
            if (isSingleSnippetInZMLPage()) {
                height = Math.max(fragmentView.getHeight(), fragmentView.getWidth());
            } else {
                height = ZCBaseUtil.dp2px(400, mActivity);
            }
            if (ele.hasAttr("height")) {
                String heightValue = ele.attr("height").trim().toLowerCase();
                float pxHeight = -1;
                if (heightValue.endsWith("px")) {
                    pxHeight = (ZMLUtil.INSTANCE.stringToFloat(heightValue, -1f));
                } else if (heightValue.endsWith("pt")) {
                    pxHeight = (int) (ZMLUtil.INSTANCE.stringToFloat(heightValue, -1f) * 4f / 3f);
                }
                if (pxHeight > 0) {
                	height = ZMLUtil.INSTANCE.dpToPx(pxHeight);
                }
            }
            if (iframeTargetInfoHashMap == null) {
                iframeTargetInfoHashMap = new HashMap<String, HTMLPageFragment.IframeTargetInfo>();
            }
            iframeTargetInfoHashMap.put(target, new IframeTargetInfo(LayoutParams.MATCH_PARENT, height));
            embedViewContainer = getEmbedViewContainer(target, LayoutParams.MATCH_PARENT, height);
            embedViewContainer.setMinimumHeight(ZCBaseUtil.dp2px(100, mActivity));
        } else {
            embedViewContainer = getEmbedViewContainer(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Content choice: a component URL gets an embedded fragment; a named iframe with another
        // URL gets a WebView showing the iframe markup; an unnamed iframe with an unsupported
        // component type gets the error text; an unnamed print or export URL leaves the container
        // empty.
        if (pageUrlComponentInfo != null) {
            List<ZCSection> sectionList = getSectionListFromCache(pageUrlComponentInfo.getAppOwnerName(), pageUrlComponentInfo.getAppLinkName());
            ZCComponent componentObj = ZCBaseUtil.getComponentFromSections(sectionList, pageUrlComponentInfo.getAppOwnerName(), pageUrlComponentInfo.getAppLinkName(), pageUrlComponentInfo.getComponentLinkName(), true);
            Fragment fragment = getEmbedFragment(componentObj, pageUrlComponentInfo.getZcHtmlTag(), pageUrlComponentInfo.getRecSummaryId(), target, embedViewContainer.getLayoutParams().height);

            if (fragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(embedViewContainer.getId(), fragment);
                ft.commitAllowingStateLoss();
            } else {
                embedViewContainer.addView(getErrorTextView());
            }
        } else if (hasTarget) {
            addInlineWebViewToLayout(ele.toString(), null, true, embedViewContainer, false, true);
        } else if (!isUnsupportedComponentType) {
            embedViewContainer.addView(getErrorTextView());
        }
        return embedViewContainer;
    }

    private TextView getErrorTextView() {
        ZCCustomTextView emptyTextView = new ZCCustomTextView(mActivity, null);
        emptyTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emptyTextView.setMinHeight(ZCBaseUtil.dp2px(150, mActivity));
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyTextView.setTextStyle(ZCCustomTextStyle.SEMI_BOLD);
        int padding = ZCBaseUtil.dp2px(16, mActivity);
        emptyTextView.setPadding(padding, padding, padding, padding);
        emptyTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.inlineview_error_textcolor));
        emptyTextView.setText(mActivity.getResources().getString(R.string.commonerror_erroroccured));
        return emptyTextView;
    }

    /**
     * Permission error text; for an iframe it is wrapped in a container with the saved size and
     * the iframe name as tag, so later loads into that iframe still find it.
     */
    private View getErrorViewForInline(String appLinkName, String appOwnerName, String componentLinkName, String iframeTargetName, boolean isIframe) {
        ZCCustomTextView errorMsgTextView = new ZCCustomTextView(getContext(), null);
        errorMsgTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorMsgTextView.setMinHeight(ZCBaseUtil.dp2px(100, getContext()));
        errorMsgTextView.setGravity(Gravity.CENTER);
        errorMsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorMsgTextView.setTextStyle(ZCCustomTextStyle.SEMI_BOLD);
        errorMsgTextView.setPadding(ZCBaseUtil.dp2px(12, getContext()), 0, ZCBaseUtil.dp2px(12, getContext()), 0);
        errorMsgTextView.setTextColor(Color.parseColor("#AA000000"));
        errorMsgTextView.setText(getAlertMsgOnClickOfComponent(appLinkName, appOwnerName, componentLinkName));
        if (isIframe) {
            IframeTargetInfo targetInfo = iframeTargetInfoHashMap.get(iframeTargetName);
            int viewWidth = LayoutParams.WRAP_CONTENT;
            int viewHeight = LayoutParams.WRAP_CONTENT;

            if (targetInfo != null) {
                viewWidth = targetInfo.getWidth();
                viewHeight = targetInfo.getHeight();
            }

            ViewGroup embedViewContainer = getEmbedViewContainer(iframeTargetName, viewWidth, viewHeight);
            embedViewContainer.addView(errorMsgTextView);
            fragmentViewId++;
            return embedViewContainer;
        } else {
            return errorMsgTextView;
        }
    }

    /**
     * The tag is the iframe name, which loadComponentIntoIframe uses with findViewWithTag; other
     * containers get a null tag.
     */
    private FrameLayout getEmbedViewContainer(String tag, int width, int height) {
        FrameLayout embedViewContainer = new FrameLayout(mActivity);
        embedViewContainer.setLayoutParams(new LayoutParams(width, height));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            embedViewContainer.setId(View.generateViewId());
        } else {
            embedViewContainer.setId(fragmentViewId++);
        }
        embedViewContainer.setTag(tag);
        return embedViewContainer;
    }

    /**
     * Matches both the attribute name and the value "inline" without regard to case.
     */
    private boolean isInlineViewElement(Element element) {
        List<Attribute> attributes = element.attributes().asList();
        boolean hasZCMobileViewInlineValue = false;
        if (attributes != null && attributes.size() > 0) {
            int length = attributes.size();
            for (int i = 0; i < length; i++) {
                if (attributes.get(i).getKey().equalsIgnoreCase("zc_mobileView") && attributes.get(i).getValue().equalsIgnoreCase("inline")) {
                    hasZCMobileViewInlineValue = true;
                    break;
                }
            }
        }
        return hasZCMobileViewInlineValue;
    }

    /**
     * Missing owner or app defaults to the current component's. A denied component is still
     * allowed when the extra parameters name both reclinkid and viewlinkname (a record opened
     * through a view). With showMsg a denial also shows an alert.
     */
    private boolean isComponentHasPermission(String componentLinkName, String appLinkName, String appOwnerName, String more_params_part, boolean showMsg) {
        if (appLinkName == null || appLinkName.isEmpty()) {
            appLinkName = zcCurrentComponent.getAppLinkName();
        }
        if (appOwnerName == null || appOwnerName.isEmpty()) {
            appOwnerName = zcCurrentComponent.getAppOwner();
        }
        List<ZCSection> sectionList = null;
        if (sectionsMap.containsKey(appOwnerName + "/" + appLinkName)) {
            sectionList = sectionsMap.get(appOwnerName + "/" + appLinkName);
        } else {
            sectionList = ZOHOCreator.INSTANCE.getCurrentSectionList();
        }
        boolean isHasPermission = ZCPageUtil.isComponentHasPermission(componentLinkName, sectionList);

        if (!isHasPermission) {
            if (more_params_part != null && more_params_part.toLowerCase().contains("reclinkid")) {
                if (more_params_part.toLowerCase().contains("viewlinkname")) {
                    return true;
                }
            }
            if (showMsg) {
                String alertMessage = getAlertMsgOnClickOfComponent(appLinkName, appOwnerName, componentLinkName);
                ZCBaseUtil.showAlertDialog(mActivity, alertMessage, "");
            }
            return false;
        }
        return true;
    }

    /**
     * Cached sections for the app, or the current section list when the app has not been cached.
     */
    private List<ZCSection> getSectionListFromCache(String appOwnerName, String appLinkName) {
        if (appLinkName == null || appLinkName.isEmpty()) {
            appLinkName = zcCurrentComponent.getAppLinkName();
        }
        if (appOwnerName == null || appOwnerName.isEmpty()) {
            appOwnerName = zcCurrentComponent.getAppOwner();
        }
        List<ZCSection> sectionList = null;
        if (sectionsMap.containsKey(appOwnerName + "/" + appLinkName)) {
            sectionList = sectionsMap.get(appOwnerName + "/" + appLinkName);
        } else {
            sectionList = ZOHOCreator.INSTANCE.getCurrentSectionList();
        }
        return sectionList;
    }

    /**
     * Looks the link name up among visible and hidden components of the app's sections, loading
     * the list without network only when nothing is cached; returns UNKNOWN when the component is
     * not found.
     */
    private ZCComponentType getComponentType(String appOwnerName, String appLinkName, String compLinkName) {
        ZCComponentType compType = ZCComponentType.UNKNOWN;
        if (appLinkName == null || appLinkName.isEmpty()) {
            appLinkName = zcCurrentComponent.getAppLinkName();
        }
        if (appOwnerName == null || appOwnerName.isEmpty()) {
            appOwnerName = zcCurrentComponent.getAppOwner();
        }
        List<ZCSection> sectionList = null;
        if (sectionsMap.containsKey(appOwnerName + "/" + appLinkName)) {
            sectionList = sectionsMap.get(appOwnerName + "/" + appLinkName);
        } else {
            sectionList = ZOHOCreator.INSTANCE.getCurrentSectionList();
        }
        try {
            if (sectionList == null) {
                sectionList = ZOHOCreator.getSectionList(new ZCApplication(appOwnerName, appLinkName, appLinkName, true, null), false);
            }
        } catch (ZCException e) {
            Log.e("", e.toString());
        }
        if (sectionList != null) {
            for (int i = 0; i < sectionList.size(); i++) {
                List<ZCComponent> presentComponents = sectionList.get(i).getComponents();
                List<ZCComponent> hiddenComponents = sectionList.get(i).getHiddenComponents();
                List<ZCComponent> allComponents = new ArrayList<ZCComponent>(presentComponents);
                allComponents.addAll(hiddenComponents);
                for (int j = 0; j < allComponents.size(); j++) {
                    ZCComponent component = allComponents.get(j);
                    if (component.getComponentLinkName().equals(compLinkName)) {
                        return component.getType();
                    }
                }
            }
        }
        return compType;
    }

    /**
     * True when the URL may be opened: record-edit URLs, URLs without component info, and
     * permitted components. False only after the denial alert was shown.
     */
    private boolean showPermissionErrorAlertForLoadUrl(String url, HtmlEmbedComponentInfo htmlEmbedComponentInfo) {
        if (url.contains("/record-edit") || htmlEmbedComponentInfo == null || isComponentHasPermission(htmlEmbedComponentInfo.getComponentLinkName(), htmlEmbedComponentInfo.getAppLinkName(), htmlEmbedComponentInfo.getAppOwnerName(), htmlEmbedComponentInfo.getQueryParams(), true)) {
            return true;
        }
        return false;
    }

    /**
     * Parses a component URL into owner, app, link name, extra parameters and record id, and
     * caches the result under the raw string. Three shapes are accepted: a full live-server URL, a
     * path starting with "/", and a bare "#Type:name" hash; anything else returns null. Example:
     * "#Report:all_orders?x=1" gives component all_orders, parameters x=1, and the current
     * component's owner and app.
     */
    private HtmlEmbedComponentInfo getComponentParams(String urlString) {

        HtmlEmbedComponentInfo htmlEmbedComponentInfo = creatorComponentsElementsMapping.get(urlString);
        if (htmlEmbedComponentInfo != null) {
            return htmlEmbedComponentInfo;
        }
        String linkUrl = replaceDuplicateSlashesInUrl(urlString);
        String componentLinkName = "";
        String appLinkName = "";
        String appOwnerName = "";
        String queryString = "";
        String more_params_part = "";
        String recLinkId = null;
        String[] splittedArray = null;
        // Full live-server URLs: owner and app come from split segments 1 and 2, with an "export"
        // segment skipped first; fewer than three segments cannot name an app.
        if (!linkUrl.startsWith("#") && ZCBaseUtil.isCreatorLiveUrl(linkUrl)) {
            String linkname = linkUrl.substring(9);
            splittedArray = ZOHOCreator.INSTANCE.splitUrl(linkname);
            if (splittedArray.length <= 2) {
                return null;
            }
            if ("export".equals(splittedArray[1])) {
                splittedArray = ZOHOCreator.INSTANCE.splitUrl(linkname.substring(linkname.indexOf("/") + 1));
            }
            appOwnerName = splittedArray[1];
            appLinkName = splittedArray[2];
            // Without perma, embed or print markers, the component comes from a "#type:name"
            // segment, a record-summary/pdf/print segment, a record-edit segment, a "#name"
            // segment, or a hash inside the app segment itself.
            if (!hasPermaOrEmbedOrPrintComponents(linkname)) {//no perma
                if (splittedArray.length > 3) {
                    if (hasHashComponents(linkname)) {
                        componentLinkName = splittedArray[3].substring(1);
                        if (splittedArray[3].contains(":")) {
                            componentLinkName = splittedArray[3].substring(splittedArray[3].indexOf(":") + 1);
                        }
                        if (componentLinkName.contains("?")) {
                            int index = componentLinkName.indexOf("?");
                            more_params_part = componentLinkName.substring(index + 1);
                            componentLinkName = componentLinkName.substring(0, index);
                        } else {
                            if (splittedArray.length > 4) {
                                String paramsSegment = splittedArray[4];
                                if (paramsSegment != null && paramsSegment.contains("?")) {
                                    paramsSegment = paramsSegment.substring(
                                            paramsSegment.indexOf("?") + 1);
                                }
                                more_params_part = paramsSegment;
                            }
                        }
                    }

                    else if ("record-summary".equals(splittedArray[3].toLowerCase()) || "record-pdf".equals(splittedArray[3].toLowerCase()) || "record-print".equals(splittedArray[3].toLowerCase())) {
                        if (splittedArray.length > 4) {
                            componentLinkName = splittedArray[4];
                            if (splittedArray.length > 5 && "record-summary".equals(splittedArray[3].toLowerCase())) {
                                recLinkId = splittedArray[5];
                                if (recLinkId.contains("?")) {
                                    more_params_part = recLinkId.substring(
                                            recLinkId.indexOf("?") + 1);
                                    recLinkId = recLinkId.substring(0, recLinkId.indexOf("?"));
                                } else {
                                    if (splittedArray.length > 6) {
                                        more_params_part = splittedArray[6];
                                        if (more_params_part.startsWith("?")) {
                                            more_params_part = more_params_part.substring(1);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (splittedArray.length > 4 && "record-edit".equals(splittedArray[4].toLowerCase())) {
                        componentLinkName = splittedArray[3];
                        if (splittedArray.length > 6) {
                            String recordId = splittedArray[6];
                            if (recordId.contains("?")) {
                                more_params_part = recordId.substring(
                                        recordId.indexOf("?") + 1);
                                recordId = recordId.substring(0, recordId.indexOf("?"));
                            } else {
                                if (splittedArray.length > 7) {
                                    more_params_part = splittedArray[7];
                                    if (more_params_part.startsWith("?")) {
                                        more_params_part = more_params_part.substring(1);
                                    }
                                }
                            }
                            // Record edit becomes a query such as
                            // "viewLinkName=<view>&recLinkID=<id>", merged into the tag parameters
                            // at the end.
                            queryString = "viewLinkName=" + splittedArray[5] + "&recLinkID=" + recordId;
                        }
                    } else if (splittedArray[3].startsWith("#")) {
                        componentLinkName = splittedArray[3].substring(1);
                        if (componentLinkName.contains("?")) {
                            int index = componentLinkName.indexOf("?");
                            more_params_part = componentLinkName.substring(index + 1);
                            componentLinkName = componentLinkName.substring(0, index);
                        }
                    } else {
                        return null;
                    }
                } else {
                    if (hasHashComponents(appLinkName)) {
                        int index = appLinkName.indexOf("#");
                        componentLinkName = appLinkName.substring(index + 1);
                        appLinkName = appLinkName.substring(0, index);
                        if (componentLinkName.contains(":")) {
                            componentLinkName = componentLinkName.substring(componentLinkName.indexOf(":") + 1);
                        }
                        if (componentLinkName.contains("?")) {
                            index = componentLinkName.indexOf("?");
                            more_params_part = componentLinkName.substring(index + 1);
                            componentLinkName = componentLinkName.substring(0, index);
                        }
                    } else {
                        return null;
                    }
                }
            }
            else {//has perma, embed or print components
                // Perma, embed and print URLs carry the component in segment 4, with any "?" query
                // split off as the extra parameters.
                if (splittedArray.length > 4) {
                    if (splittedArray[4].contains("?")) {
                        int index = splittedArray[4].indexOf("?");
                        componentLinkName = splittedArray[4]
                                .substring(0, index);
                        more_params_part = splittedArray[4].substring(index + 1,
                                splittedArray[4].length());
                    } else {
                        componentLinkName = splittedArray[4];
                        if (splittedArray.length > 5) {
                            more_params_part = splittedArray[5];
                            if (more_params_part != null && more_params_part.contains("?")) {
                                more_params_part = more_params_part.substring(more_params_part.indexOf("?") + 1);
                            }
                        }

                    }
                }
                else{
                    return null;
                }

            }
        } else if (linkUrl.startsWith("/")) {
            // Paths starting with "/export/" are handled like the same path without that prefix.
            if (linkUrl.startsWith("/export/")) {
                linkUrl = linkUrl.substring(7);
            }
            splittedArray = ZOHOCreator.INSTANCE.splitUrl(linkUrl);
            if (hasHashComponents(linkUrl)) {
                if (splittedArray.length < 3) {
                    return null;
                }
                appOwnerName = splittedArray[1];
                appLinkName = splittedArray[2];
                if (splittedArray.length <= 3) {
                    if (hasHashComponents(appLinkName)) {
                        int index = appLinkName.indexOf("#");
                        appLinkName = appLinkName.substring(0, index);
                    } else {
                        return null;
                    }
                }
                // Everything after the first colon is the component:
                // "/owner/app#form:add_item?x=1" gives add_item with parameters x=1.
                componentLinkName = linkUrl.substring(linkUrl.indexOf(":") + 1);
                if (componentLinkName.contains("?")) {
                    int index = componentLinkName.indexOf("?");
                    more_params_part = componentLinkName.substring(index + 1);
                    componentLinkName = componentLinkName.substring(0, index);
                }

            } else if (hasPermaOrEmbedOrPrintComponents(linkUrl)) {
                if (splittedArray.length > 4) {
                    appOwnerName = splittedArray[1];
                    componentLinkName = splittedArray[4];
                    appLinkName = splittedArray[2];
                    if (componentLinkName.contains("?")) {
                        more_params_part = componentLinkName.substring(componentLinkName.indexOf("?") + 1, componentLinkName.length());
                        componentLinkName = componentLinkName.substring(0, componentLinkName.indexOf("?"));
                    } else {
                        if (splittedArray.length > 5) {
                            more_params_part = splittedArray[5];
                            if (more_params_part != null && more_params_part.contains("?")) {
                                more_params_part = more_params_part.substring(more_params_part.indexOf("?") + 1);
                            }
                        }
                    }
                } else {
                    return null;
                }
            } else if (splittedArray.length > 4 && ("record-summary".equals(splittedArray[3].toLowerCase()) || "record-pdf".equals(splittedArray[3].toLowerCase()) || "record-print".equals(splittedArray[3].toLowerCase()))) {
                componentLinkName = splittedArray[4];
                if (splittedArray.length > 5 && ("record-summary".equals(splittedArray[3].toLowerCase()))) {
                    recLinkId = splittedArray[5];
                    if (recLinkId.contains("?")) {
                        more_params_part = recLinkId.substring(
                                recLinkId.indexOf("?") + 1);
                        recLinkId = recLinkId.substring(0, recLinkId.indexOf("?"));
                    } else {
                        if (splittedArray.length > 6) {
                            more_params_part = splittedArray[6];
                            if (more_params_part.startsWith("?")) {
                                more_params_part = more_params_part.substring(1);
                            }
                        }
                    }
                }
            } else if (splittedArray.length > 4 && "record-edit".equals(splittedArray[4].toLowerCase())) {
                componentLinkName = splittedArray[3];
                if (splittedArray.length > 6) {
                    String recordId = splittedArray[6];
                    if (recordId.contains("?")) {
                        more_params_part = recordId.substring(
                                recordId.indexOf("?") + 1);
                        recordId = recordId.substring(0, recordId.indexOf("?"));
                    } else {
                        if (splittedArray.length > 7) {
                            more_params_part = splittedArray[7];
                            if (more_params_part.startsWith("?")) {
                                more_params_part = more_params_part.substring(1);
                            }
                        }
                    }
                    queryString = "viewLinkName=" + splittedArray[5] + "&recLinkID=" + recordId;
                }
            } else {
                if (splittedArray.length > 3 && splittedArray[3].startsWith("#")) {
                    componentLinkName = splittedArray[3].substring(1);
                    if (componentLinkName.contains("?")) {
                        more_params_part = componentLinkName.substring(componentLinkName.indexOf("?") + 1, componentLinkName.length());
                        componentLinkName = componentLinkName.substring(0, componentLinkName.indexOf("?"));
                    }
                } else {
                    return null;
                }
            }
        } else if (linkUrl.startsWith("#") && hasHashComponents(linkUrl)) {
            componentLinkName = linkUrl.substring(linkUrl.indexOf(":") + 1);
            if (componentLinkName.contains("?")) {
                int index = componentLinkName.indexOf("?");
                more_params_part = componentLinkName.substring(index + 1);
                componentLinkName = componentLinkName.substring(0, index);
            }
        } else {
            return null;
        }
        // Owner and app missing from the URL default to the current component's before the info is
        // built and cached.
        if (appLinkName.isEmpty()) {
            appLinkName = zcCurrentComponent.getAppLinkName();
        }
        if (appOwnerName.isEmpty()) {
            appOwnerName = zcCurrentComponent.getAppOwner();
        }
        // Extra parameters and the record-edit query are joined with "&" and split again into one
        // ZCHtmlTag.
        String tagParams = !queryString.isEmpty() ? more_params_part + "&" + queryString : more_params_part;
        HtmlEmbedComponentInfo componentsInfo = new HtmlEmbedComponentInfo(appOwnerName, appLinkName, componentLinkName, more_params_part, getComponentType(appOwnerName, appLinkName, componentLinkName), ZCPageUtil.getHtmlTagParamsForInlineTags(tagParams.split("&"), false), queryString);
        if (!TextUtils.isEmpty(recLinkId)) {
            componentsInfo.setRecSummaryId(recLinkId);
        }
        creatorComponentsElementsMapping.put(urlString, componentsInfo);
        return componentsInfo;

    }

    /**
     * Permission text naming the component by display name, or a generic one when there is no link
     * name.
     */
    private String getAlertMsgOnClickOfComponent(String appLinkName, String appOwnerName, String componentLinkName) {
        if (componentLinkName == null || componentLinkName.isEmpty()) {
            return getResources().getString(R.string.permissions_message_youarenotallowedtoaccess) + " " + getResources().getString(R.string.permissions_message_contactappowner);
        }
        String alertMessage = getResources().getString(
                R.string.permissions_message_youarenotallowedtoaccess)
                + " ";

        alertMessage += "'"
                + getComponentDisplayName(appLinkName, appOwnerName, componentLinkName) + "'. ";
        alertMessage += getResources().getString(
                R.string.permissions_message_contactappowner);

        return alertMessage;
    }

    /**
     * Case-insensitive check for perma, embed, print or pdf path segments, which put the component
     * in a fixed segment.
     */
    private boolean hasPermaOrEmbedOrPrintComponents(String linkname) {
        linkname = (linkname == null) ? "" : linkname.toLowerCase();
        return (linkname.contains("/view-perma/") || linkname.contains("/report-perma/") || linkname.contains("/form-perma/") ||
                linkname.contains("/view-embed/") || linkname.contains("/report-embed/") || linkname.contains("/form-embed/") ||
                linkname.contains("/page-embed/") ||linkname.contains("/page-perma/") || linkname.contains("/print/") || linkname.contains("/pdf/"));
    }

    /**
     * Case-insensitive check for "#form:", "#view:", "#report:" or "#page:" anywhere in the
     * string.
     */
    private boolean hasHashComponents(String linkname) {
        linkname = (linkname == null) ? "" : linkname.toLowerCase();
        return (linkname.contains("#form:") || linkname.contains("#view:") ||
                linkname.contains("#report:") || linkname.contains("#page:"));
    }

    /**
     * Tasks are cancelled before the view goes away; the stored page data is removed so it does
     * not outlive this view.
     */
    @Override
    public void onDestroyView() {
        cancelCurrentTask();
        super.onDestroyView();
        if (jsEvaluator != null) {
            jsEvaluator.destroy();
            jsEvaluator = null;
        }
        if (dataKey != null) {
            ZCBaseUtil.removeUserObject(dataKey);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getActivity() == null) {
            mActivity.finish();
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the button that replaces a component: neutral grey with dark text when the theme
     * colour is empty or contains 1f2024, otherwise theme background with light text. Viewport
     * pages are scaled, so padding and font grow from 10px/14px to 15px/28px. The position becomes
     * the argument of Component.loadComp.
     */
    private Element getComponentBtn(String name, int position) {

        Element div = new Element(Tag.valueOf("div"), "");
        String backgroundColor = "#f6f6f6";

        String textColor = "#111111";

        if (themeColor.isEmpty() || themeColor.contains("1f2024")) {
            backgroundColor = "#f6f6f6";

            textColor = "#111111";
        } else {
            backgroundColor = themeColor;

            textColor = "#f9f9f9";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("background-color:").append(backgroundColor).append("; margin:5px;");

        builder.append("margin-left:15px; border-radius: 5px; border-width:0px; ");

        builder.append("outline: none; width:auto; ").append(isViewportEnabled ? "padding:15px;" : "padding:10px;").append(";font-size:").append(isViewportEnabled ? "28px" : "14px").append(";color:").append(textColor).append(";");

        StringBuilder btnHtmlString = new StringBuilder();
        btnHtmlString.append("<button").append(" style=").append("\"").append(builder.toString()).append("\"").append(" size=").append("\"").append("50").append("\"").append(" ").append("id=\"btn\" onclick=\"Component.loadComp(").append(position).append(")").append("\" >").append(name == null ? "" : name).append("</button>");

        div.html(btnHtmlString.toString());
        return div;

    }

    private String replaceDuplicateSlashesInUrl(String strUrl) {
        String regularExpression = "(?<!(http:|https:))[//]+";
        return strUrl.replaceAll(regularExpression, "/");
    }

    private String getUrlStringForOpenUrl(String url, HtmlEmbedComponentInfo componentInfo) {
        if (url == null) {
            return "";
        }
        if (url.contains("?")) {
            int index = url.indexOf("?") + 1;
            return replaceDuplicateSlashesInUrl(url.substring(0, index)) + url.substring(index);
        }
        return replaceDuplicateSlashesInUrl(url);
    }

    /**
     * Turns every listed report action on, for components opened full-screen from a button or link
     * rather than embedded.
     */
    private void resetMobileRelatedParams(ZCHtmlTag htmlTag) {
        if (htmlTag == null) {
            return;
        }
        htmlTag.setRecordExportAllowed(true);
        htmlTag.setAddRecordAllowed(true);
        htmlTag.setBulkEditAllowed(true);
        htmlTag.setBulkDuplicateAllowed(true);
        htmlTag.setBulkDeleteAllowed(true);
        htmlTag.setHeaderMenuAllowed(true);
        htmlTag.setAutoFilterAllowed(true);
        htmlTag.setSearchAllowed(true);
        htmlTag.setGroupByAllowed(true);
        htmlTag.setCustomFilterAllowed(true);
        htmlTag.setSortAllowed(true);
        htmlTag.setFooterMenuAllowed(true);
        htmlTag.setShowRecordsCount(true);
    }

    /**
     * Loads into this fragment's own iframe containers only, unlike findIframeAndLoadComponent,
     * which searches the root page.
     */
    private void loadCreatorComponentInInlineIframe(String urlString, String targetName) {
        loadComponentIntoIframe(urlString, targetName, creatorComponentsElementsMapping.get(urlString));
    }

    /**
     * Replaces whatever a named iframe container shows. The old fragment is removed with an
     * immediate commit so the new one can be added to the same container id right away.
     */
    public void loadComponentIntoIframe(String urlString, String targetName, HtmlEmbedComponentInfo componentInfo) {

        FrameLayout iframeContainer = fragmentView.findViewWithTag(targetName);
        if (iframeContainer == null) {
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentById(iframeContainer.getId());
        if (fragment != null) {

            FragmentTransaction ft = childFragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitNowAllowingStateLoss();
        } else {
            iframeContainer.removeAllViews();
        }

        IframeTargetInfo iframeTargetInfo = iframeTargetInfoHashMap.get(targetName);
        // Without component info the URL loads as a plain iframe in a WebView; the stored pixel
        // height is divided by density to get CSS pixels (800px at density 2 gives 400.0), else
        // 200px.
        if (componentInfo == null) {

            addInlineWebViewToLayout("<html><body><iframe width=\"100%\" height=\"" + ((iframeTargetInfo != null) ? iframeTargetInfo.getHeight() / scale : "200px") + "\"" + " src=\"" + TextUtils.htmlEncode(urlString) + "\"frameborder=\"0\" allowfullscreen></iframe></body></html>", null, true, iframeContainer, false, true);
            return;
        }

        ZCComponentType componentType = componentInfo.getComponentType();
        // Print and export URLs are never embedded; as UNKNOWN they fall through to openUrl below.
        if (isUnsupportedUrlInInline(urlString)) {
            componentType = ZCComponentType.UNKNOWN;
        }

        // Grid, spreadsheet and summary types are stored on the info as REPORT; the local
        // componentType keeps the original type for the checks below.
        if (componentType != null && (componentType.equals(ZCComponentType.GRID) || componentType.equals(ZCComponentType.SPREADSHEET) || componentType.equals(ZCComponentType.RECORD_SUMMARY) || componentType.equals(ZCComponentType.SUMMARY))) {
            componentInfo.setComponentType(ZCComponentType.REPORT);
        }

        if (!isComponentHasPermission(componentInfo.getComponentLinkName(), componentInfo.getAppLinkName(), componentInfo.getAppOwnerName(), componentInfo.getQueryParams(), false)) {
            iframeContainer.addView(getErrorViewForInline(componentInfo.getAppLinkName(), componentInfo.getAppOwnerName(), componentInfo.getComponentLinkName(), targetName, false));
        } else {
            ZCComponent componentObj = ZCBaseUtil.getComponentFromSections(getSectionListFromCache(componentInfo.getAppOwnerName(), componentInfo.getAppLinkName()), componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentInfo.getComponentLinkName(), true);
            // A component missing from the cached sections is built from the parsed info so it can
            // still be embedded.
            if (componentObj == null) {
                componentObj = new ZCComponent(componentInfo.getAppOwnerName(), componentInfo.getAppLinkName(), componentType, componentInfo.getComponentLinkName(), componentInfo.getComponentLinkName(), -1);
                componentObj.setZcHtmlTag(componentInfo.getZcHtmlTag());
            }

            if (isSupportedInlineViewType(componentType)) {
                Fragment embedFragment = getEmbedFragment(componentObj, componentInfo.getZcHtmlTag(), componentInfo.getRecSummaryId(), targetName, iframeContainer.getLayoutParams().height);
                if (embedFragment != null) {
                    FragmentTransaction ft = childFragmentManager.beginTransaction();
                    ft.add(iframeContainer.getId(), embedFragment);
                    ft.commitNowAllowingStateLoss();
                }
            } else {
                // Types that cannot be embedded open in a new window with request code 27, after
                // the permission check.
                if (showPermissionErrorAlertForLoadUrl(urlString, componentInfo)) {
                    ZCBaseUtil.openUrl(getUrlStringForOpenUrl(urlString, componentInfo), mActivity, zohoUser, "New window", "", 27, false, componentInfo == null ? null : componentInfo.getZcHtmlTag(), false, this, null, false);
                }
            }
        }
    }

    /**
     * Builds the embed fragment for a form, page or report. Height: inside a named iframe a
     * wrap-content container gets the 480dp default and any other gets -1; otherwise the measured
     * fragment height is used when filling the layout (not for a ZML snippet that shares its
     * page), else 0.
     */
    private Fragment getEmbedFragment(ZCComponent componentObj, ZCHtmlTag htmlTag, String recLinkId, String targetName, int defaultHeight) {
        if (componentObj == null) {
            return null;
        }
        boolean hasTarget = !TextUtils.isEmpty(targetName);
        boolean isOriginalHeight = (defaultHeight == LayoutParams.WRAP_CONTENT);
        if (hasTarget) {
            defaultHeight = isOriginalHeight ? getDefaultIframeEmbedViewHeight() : -1;
        } else {
            defaultHeight = (isNeedToFillLayout && (!isZMLDsp || isSingleSnippetInZMLPage())) ? fragmentView.getMeasuredHeight() : 0;
        }

        Fragment fragment = null;
        if (ZCComponentType.FORM.equals(componentObj.getType())) {
            ZCCustomEditText dummyEditText = fragmentView.findViewById(R.id.htmldummyEditText);
            fragment = ZCBaseDelegate.getHelper(FormModuleUIHelper.class).getFormFragmentToEmbedZCForm(componentObj, htmlTag, dummyEditText, this, false);
            // Inside an iframe a form shows no loading message, and an embedded page has neither
            // title nor header menu.
            if (hasTarget && htmlTag != null) {
                htmlTag.setLoadingMessage(null);
            }
        } else if (ZCComponentType.PAGE.equals(componentObj.getType()) || ZCComponentType.ZML_PAGE.equals(componentObj.getType())) {
            if (hasTarget && htmlTag != null) {
                htmlTag.setHasTitle(false);
                htmlTag.setHeaderMenuAllowed(false);
            }
            fragment = ZCPageUtil.getFragmentForEmbedPage(componentObj, htmlTag, defaultHeight, false, null, this);
        } else {
            ReportModuleUIHelper reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
            // A record id selects the record-summary fragment; otherwise the view fragment with
            // the computed height.
            if (!TextUtils.isEmpty(recLinkId)) {
                fragment = reportModuleUIHelper.getFragmentForEmbedRecordSummary(componentObj, htmlTag, false, recLinkId);
            } else {
                fragment = reportModuleUIHelper.getFragmentForEmbedView(componentObj, htmlTag, defaultHeight, this, false, null, null);
            }
        }

        // Iframe embeds get their container name and a loader; isDefaultHeight is true when the
        // container had a fixed height.
        if (hasTarget && fragment instanceof InlineFragment) {
            InlineFragment inlineFragment = (InlineFragment) fragment;
            inlineFragment.setIframeContainerName(targetName);
            inlineFragment.setShowLoader(true);
            inlineFragment.setIsDefaultHeight(!isOriginalHeight);
        }
        return fragment;
    }

    private int getDefaultIframeEmbedViewHeight() {
        return ZCBaseUtil.dp2px(480, mActivity);
    }

    private boolean isSupportedInlineViewType(ZCComponentType componentType) {
        return (componentType != null) && (componentType.equals(ZCComponentType.FORM)
                || componentType.equals(ZCComponentType.RECORD_SUMMARY)
                || componentType.equals(ZCComponentType.SUMMARY)
                || componentType.equals(ZCComponentType.REPORT)
                || componentType.equals(ZCComponentType.GRID)
                || componentType.equals(ZCComponentType.SPREADSHEET)
                || componentType.equals(ZCComponentType.PIVOT_CHART)
                || componentType.equals(ZCComponentType.PIVOT_TABLE)
                || componentType.equals(ZCComponentType.PAGE)
                || componentType.equals(ZCComponentType.ZML_PAGE)
                || componentType.equals(ZCComponentType.KANBAN)
                || componentType.equals(ZCComponentType.MAP)
                || componentType.equals(ZCComponentType.CALENDAR));
    }

    /**
     * Case-insensitive; record print/pdf and print, pdf, xls and csv export URLs cannot render
     * inside the page.
     */
    private boolean isUnsupportedUrlInInline(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        url = url.toLowerCase();
        return url.contains("/record-pdf") || url.contains("/record-print") || url.contains("/pdf/") || url.contains("/print/") || url.contains("/xls/") || url.contains("/csv/");
    }

    /**
     * Creates the fragment for one ZML page snippet, registers it with the parent page and returns
     * the container to place it in. The fragment is added with an asynchronous commit, so the
     * caller has to attach the container before the transaction runs. A single snippet fills the
     * page height and is tagged SINGLE_HTML_SNIPPET_FRAGMENT.
     */
    public static FrameLayout getHtmlFragmentForZMLDsp(Activity activity, PageSnippet pageEmbed, int componentId, PageBaseFragment parentPage, InlineFragment.InlineComponentPrintHelper printHelper) {
        HTMLPageFragment htmlFragment = new HTMLPageFragment();
        htmlFragment.setZMLDsp(true);
        htmlFragment.setPageEmbed(pageEmbed);
        htmlFragment.setPrintHelper(printHelper);
        if (pageEmbed != null) {
            htmlFragment.setZmlDspString(pageEmbed);
            htmlFragment.setFontIconCSSFileUrl(pageEmbed.getFontIconCSSFileUrl());
        }
        if (parentPage != null) {
            parentPage.addInlinePage(htmlFragment);
        }

        FrameLayout embedViewContainer = new FrameLayout(activity);
        embedViewContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (pageEmbed != null && pageEmbed.isSingleSnippet()) {
            embedViewContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }
        embedViewContainer.setFocusable(true);
        embedViewContainer.setFocusableInTouchMode(true);
        embedViewContainer.setScrollContainer(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            embedViewContainer.setId(viewID++);
        } else {
            embedViewContainer.setId(componentId);
        }

        FragmentManager fragmentManager = ZCPageUtil.getFragmentManagerForInline(activity);
        if (pageEmbed != null && pageEmbed.isSingleSnippet()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(embedViewContainer.getId(), htmlFragment, "SINGLE_HTML_SNIPPET_FRAGMENT");
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(embedViewContainer.getId(), htmlFragment);
            ft.commitAllowingStateLoss();
        }

        return embedViewContainer;
    }

    private void setPageEmbed(PageSnippet pageEmbed) {
        this.pageSnippet = pageEmbed;
    }

    public void setZMLDsp(boolean isZMLDsp) {
        this.isZMLDsp = isZMLDsp;
    }

    /**
     * Needs isZMLDsp and pageSnippet set first, since isSingleSnippetInZMLPage reads both. A
     * single snippet of type 101 is wrapped in an inline iframe pointing at its URL, so it renders
     * as an embedded component; others use the snippet HTML.
     */
    public void setZmlDspString(PageSnippet pageEmbed) {
        if (isSingleSnippetInZMLPage() && pageEmbed.getType() == 101) {
            zmlDspString = "<iframe zc_MobileView=\"inline\" src=\"" + pageEmbed.getUrl() + "\" width=\"100%\" height=\"" + pageEmbed.getHeight() + "\" frameborder=\"no\"></iframe>";
        } else {
            zmlDspString = pageEmbed.getHtmlContent();
        }
    }

    /**
     * Cuts the document around inline elements. Style tags plus clones of link and meta tags form
     * headTagHtml, which is prepended to every chunk so each WebView gets the same styles and
     * viewport. The recursive overload returns the chunk being built, and whatever remains after
     * the last inline element becomes the final chunk.
     */
    public void splitHtmlForInlineView(Document document) {
        // A reload splits the new document into an empty list.
        seperatedHtmlObjects.clear();
        List<Node> nodeList = document.childNodesCopy();
        Elements elements = doc.select("style");
        ArrayList<Element> linksArray = doc.select("link");
        if (linksArray.size() > 0) {
            for (int i = 0; i < linksArray.size(); i++) {
                elements.add(linksArray.get(i).clone());
            }
        }
        ArrayList<Element> metaTagsArray = doc.select("meta");
        if (metaTagsArray.size() > 0) {
            for (int i = 0; i < metaTagsArray.size(); i++) {
                elements.add(metaTagsArray.get(i).clone());
            }
        }
        String headTagHtml = elements.toString();
        Element currentDocElement = null;
        for (int i = 0; i < nodeList.size(); i++) {
            currentDocElement = splitHtmlForInlineView(nodeList.get(i), null, currentDocElement, headTagHtml);
        }
        if (currentDocElement != null) {
            currentDocElement.prepend(headTagHtml);
            seperatedHtmlObjects.add(currentDocElement.html());
        }
    }

    /**
     * Two trees are built side by side: `clone` is a skeleton of the path from the root to the
     * current element, and `currentClone` is the chunk being filled. At an inline child the chunk
     * is serialized, the inline element is recorded, and a new chunk is cloned from the skeleton
     * and walked down to the same position by sibling indexes. Example: body > div > [text A,
     * inline X, text B] yields "body>div>A", X, then "body>div>B". Leaf nodes are appended as
     * clones.
     */
    public Element splitHtmlForInlineView(Node node, Element originalNode, Element currentClone, String headTagHtml) {
        if (node.childNodeSize() == 0) {
            if (currentClone == null) {
                if (node instanceof Element) {
                    return (Element) node.clone();
                }
                return null;
            } else {
                currentClone.appendChild(node.clone());
            }
            return currentClone;
        }
        if (node instanceof Element) {
            Element originalElement = (Element) node;
            // Shallow copy of the element; it is rebuilt in the original tree and in the current clone
            Element clone = new Element(originalElement.tag(), originalElement.baseUri(), originalElement.attributes());

            // At the top level the clone becomes the skeleton root; deeper elements are appended
            // to their parent's skeleton and to the chunk, and both cursors move down into the new
            // child.
            if (originalNode == null) {
                currentClone = clone.clone();
            } else {
                originalNode.appendChild(clone);
                Element appendedNode = (Element) originalNode.childNode(originalNode.childNodeSize() - 1);

                currentClone.appendChild(clone.clone());
                currentClone = (Element) currentClone.childNode(currentClone.childNodeSize() - 1);
                clone = appendedNode;
            }

            List<Node> childNodeList = node.childNodesCopy();
            for (int i = 0; i < childNodeList.size(); i++) {
                Node currentNode = childNodeList.get(i);
                if (currentNode instanceof Element) {
                    Element currentChildElement = (Element) currentNode;
                    if ("inline".equals(currentChildElement.attr("zc_mobileview").toLowerCase())) {
                        // The chunk is serialized from its root, with the head material added into
                        // its head when it has one.
                        while (currentClone.parent() != null) {
                            currentClone = currentClone.parent();
                        }
                        Elements ele = currentClone.select("head");
                        if (ele.size() > 0) {
                            ele.prepend(headTagHtml);
                        } else {
                            currentClone.prepend(headTagHtml);
                        }

                        seperatedHtmlObjects.add(currentClone.html());
                        seperatedHtmlObjects.add(currentChildElement);
                        List<Integer> siblingIndexes = new ArrayList<Integer>();

                        while (clone.parent() != null) {
                            int position = clone.siblingIndex();
                            siblingIndexes.add(position);
                            clone = clone.parent();
                        }
                        currentClone = clone.clone();
                        for (int indexVal = siblingIndexes.size() - 1; indexVal >= 0; indexVal--) {
                            clone = (Element) clone.childNode(siblingIndexes.get(indexVal));
                            currentClone = (Element) currentClone.childNode(siblingIndexes.get(indexVal));
                        }
                    } else {
                        currentClone = splitHtmlForInlineView(currentChildElement, clone, currentClone, headTagHtml);

                    }
                } else {
                    // Text and other non-element children are copies from childNodesCopy, so they
                    // are moved into the chunk without cloning.
                    currentClone.appendChild(currentNode);
                }
            }

            // The element's own shell is removed from the skeleton once its children are done, so
            // the skeleton only holds the path to the next element.
            Element originalElementParent = clone.parent();
            if (originalElementParent != null) {
                originalElementParent.childNode(originalElementParent.childNodeSize() - 1).remove();
            }

            // Returning the parent moves the chunk cursor back up one level for the caller's next
            // sibling.
            Element cloneParent = currentClone.parent();
            if (cloneParent != null) {

                return cloneParent;
            }

        } else {
            if (currentClone == null) {
                return null;
            } else {
                currentClone.appendChild(node);
            }
        }
        return currentClone;
    }

    public List<String> getTargetNamesList() {
        return targetNamesList;
    }

    /**
     * A script that asked to open a URL reloads this page once it has run.
     */
    @Override
    public void onScriptOpenUrlExecuted(Intent data) {
        if(data != null){
            String urlToBeOpened = data.getStringExtra("script_openurl");
            if(urlToBeOpened != null && (!urlToBeOpened.isEmpty())){
                refresh();
            }
        }
    }
    
    /**
     * Other screens replace the global current component and HTML view, so this page's are
     * restored before reloading.
     */
    @Override
    public void reloadComponent() {
    	ZOHOCreator.INSTANCE.setCurrentComponent(zcCurrentComponent);
    	ZOHOCreator.INSTANCE.setCurrentHtmlView(zcHtmlView);
    	refresh();
    }

    /**
     * Downloads ask for the storage permission first; when checkAppPermission returns true the
     * callback runs at once. URLs on the live or export server are downloaded with a fetched
     * access token and named from the URL; others use a plain request named from the headers and
     * MIME type.
     */
    private void setDownloadListenerForWebview(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {

                AppPermissionRequestCallback requestCallback = new AppPermissionRequestCallback() {
                    @Override
                    public void onPermissionGranted() {
                        if (ZOHOCreator.isCreatorLiveUrl(url) || url.contains(ZOHOCreator.getCreatorExportServerDomain())) {
                            AccessTokenFetchTask.AccessTokenFetchCallback tokenFetchCallback = new AccessTokenFetchTask.AccessTokenFetchCallback() {


                                @Override
                                public void onTokenFetchStart() {

                                }

                                @Override
                                public void onTokenFetchCompleted(String accessToken) {
                                    DownloadManager.Request request  = ZCBaseUtil.getDownloadManagerRequest(url, accessToken);
                                    postDownloadRequest(request, ZCBaseUtil.getFileNameFromCreatorUrl(url, ""));
                                }
                            };

                            AccessTokenFetchTask.getAccessToken(tokenFetchCallback);
                        } else {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            postDownloadRequest(request, URLUtil.guessFileName(url, contentDisposition, mimetype));
                        }
                    }

                    @Override
                    public void onPermissionRequestDenied() {

                    }
                };

                if (AppPermissionsUtil.checkAppPermission(mActivity, null, 103, 211, true, false, null, requestCallback)) {
                    requestCallback.onPermissionGranted();
                }
            }
        });
    }

    /**
     * Queues the file into the public Downloads folder under the given name, notifies when it
     * completes and shows a short toast.
     */
    private void postDownloadRequest(DownloadManager.Request request, String fileName) {
        if (request == null) {
            return;
        }
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        ZCToast.makeText(mActivity, mActivity.getString(R.string.photo_preview_message_downloading) + "...", Toast.LENGTH_SHORT).show();
    }

    /**
     * True only for a ZML snippet whose PageSnippet says it is alone on its page.
     */
    private boolean isSingleSnippetInZMLPage() {
        if (isZMLDsp && pageSnippet != null) {
            return pageSnippet.isSingleSnippet();
        }
        return false;
    }

    public void setFontIconCSSFileUrl(String fontIconCSSFileUrl) {
        this.fontIconCSSFileUrl = fontIconCSSFileUrl;
    }

    /**
     * Creator image links are recognized by the DownloadFileFromMig.do path and routed to the
     * image download helper.
     */
    public boolean isCreatorImageUrl(String url) {
        return (url != null) && (url.contains("/DownloadFileFromMig.do"));
    }

    /**
     * A ZML snippet is inside an iframe when its parent page is; without a parent it is not.
     */
    @Override
    public boolean isEmbedInIframe() {
        if (isZMLDsp) {
            return getParentPageFragment() != null ? getParentPageFragment().isEmbedInIframe() : false;
        }
        return super.isEmbedInIframe();
    }

    @Override
    public String getIframeContainerName() {
        if (isZMLDsp) {
            return getParentPageFragment() != null ? getParentPageFragment().getIframeContainerName() : null;
        }
        return super.getIframeContainerName();
    }

    /**
     * Same px/pt rules as the iframe height: "30pt" gives 40 before dpToPx; any other unit or a
     * non-positive value returns finalValue.
     */
    private int convertAttrToPixel(String attrValue, int finalValue) {
        float pxHeight = -1;
        if (attrValue.endsWith("px")) {
            pxHeight = (ZMLUtil.INSTANCE.stringToFloat(attrValue, -1f));
        } else if (attrValue.endsWith("pt")) {
            pxHeight = (int) (ZMLUtil.INSTANCE.stringToFloat(attrValue, -1f) * 4f / 3f);
        }
        if (pxHeight > 0) {
            return ZMLUtil.INSTANCE.dpToPx(pxHeight);
        }
        return finalValue;
    }
    
    /**
     * Rewrites self-closed tags into open/close pairs before parsing: "<iframe src=\"x\"/>"
     * becomes "<iframe src=\"x\"></iframe>". iframe is checked when an iframe is present, and
     * image, line, text, path and rect when an svg is present; other HTML is returned unchanged.
     */
    private String findAndReplaceSelfClosedTags(String htmlString) {
    	List<String> tagsList = new ArrayList<String>();
    	if (htmlString.contains("<iframe")) {
    		tagsList.add("iframe");
		}
    	if (htmlString.contains("<svg")) {
    		tagsList.add("image");
    		tagsList.add("line");
    		tagsList.add("text");
    		tagsList.add("path");
    		tagsList.add("rect");
		}
    	
    	StringBuilder strBuilder = null;
    	for (String tag : tagsList) {
    		int startIndex = 0;
    		if (strBuilder == null) {
    			strBuilder = new StringBuilder(htmlString);
			}
    		while (true) {
    			int tagIndex = strBuilder.indexOf("<" + tag, startIndex);
				if (tagIndex == -1) {
					// Tag not available.
					break;
				}
				startIndex = strBuilder.indexOf(">", tagIndex);
				if (startIndex == -1) {
					// '>' not available.
					break;
				}
				// The slash before ">" is replaced with "></tag", which turns "/>" into "></tag>".
				if (strBuilder.charAt(startIndex - 1) == '/') {
					strBuilder.replace(startIndex - 1, startIndex, "></" + tag);
				}
			}
		}
    	return strBuilder != null ? strBuilder.toString() : htmlString;
    }
    
	private void setMixedContentModeForWebview(WebSettings settings, int mode) {
    }

    public void onContentHeightChanged(int heightDiff) {

    }
    
    /**
     * Pixel size of a named iframe's container, or MATCH_PARENT for the width.
     */
    private static class IframeTargetInfo {
        private int width = LayoutParams.MATCH_PARENT;
        private int height = LayoutParams.WRAP_CONTENT;

        IframeTargetInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth () {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
    /**
     * Component parsed from a URL: queryParams holds the extra parameters after "?", zcHtmlTag the
     * parsed tag parameters, and recSummaryId the record id of a record-summary URL. The type is
     * set when the info is created and callers may overwrite it.
     */
    private static class HtmlEmbedComponentInfo {
        private String appOwnerName = "";
        private String appLinkName = "";
        private String componentLinkName = "";
        private String queryParams = "";
        private ZCHtmlTag zcHtmlTag = null;
        private ZCComponentType componentType = ZCComponentType.UNKNOWN;
        private String recSummaryId = null;

        HtmlEmbedComponentInfo (String appOwnerName, String appLinkName, String componentLinkName, String queryParams, ZCComponentType componentType, ZCHtmlTag zcHtmlTag, String moreParams) {
            this.appOwnerName = appOwnerName;
            this.appLinkName = appLinkName;
            this.componentLinkName = componentLinkName;
            this.queryParams = queryParams;
            this.zcHtmlTag = zcHtmlTag;
            this.componentType = componentType;
        }

        public String getAppLinkName() {
            return appLinkName;
        }

        public String getAppOwnerName() {
            return appOwnerName;
        }

        public String getComponentLinkName() {
            return componentLinkName;
        }

        public String getQueryParams() {
            return queryParams;
        }

        public ZCHtmlTag getZcHtmlTag() {
            return zcHtmlTag;
        }

        public ZCComponentType getComponentType() {
            return componentType;
        }

        public void setComponentType(ZCComponentType componentType) {
            this.componentType = componentType;
        }

        public String getRecSummaryId() {
            return recSummaryId;
        }

        public void setRecSummaryId(String recSummaryId) {
            this.recSummaryId = recSummaryId;
        }

    }

    /**
     * Page scripts call these methods as Component, MobileZCView or Invitation. Bridge calls
     * arrive on a WebView background thread, so UI work is posted with runOnUiThread.
     */
    public class JavaScriptInterface {

        JavaScriptInterface(Context applicationcontext) {
        }

        /* Opens the component behind a component button of the page */
        @JavascriptInterface
        public void loadComp(int index) throws ZCException {
            // The index comes from a component button; -1 (a button inside a link to its
            // component, which the link opens) has no element. Attribute names in the div branch
            // are matched ignoring case.
            Element ele = hashMapForTagElements.get(index);
            if (ele == null) {
                return;
            }
            List<Attribute> list = ele.attributes().asList();
            ZCComponentType compType = ZCComponentType.FORM;
            // Div component: the type is looked up in the sections, permission is checked with an
            // alert, and the params attribute becomes the ZCHtmlTag. The component then opens
            // full-screen with request code 27 after becoming the global current component.
            if (ele.nodeName().equals("div")) {
                String applinkname = "";
                String display_name = "";
                String sharedBy = "";
                String componentLinkName = "";
                String more_value = "";
                for (int i = 0; i < list.size(); i++) {
                    String keyValue = list.get(i).getKey();

                    if (keyValue.equalsIgnoreCase("sharedby")) {
                        sharedBy = list.get(i).getValue();
                    } else if (keyValue.equalsIgnoreCase("applinkname")) {
                        applinkname = list.get(i).getValue();
                    } else if (keyValue.equalsIgnoreCase("formlinkname")) {
                        compType = ZCComponentType.FORM;
                        componentLinkName = list.get(i).getValue();
                    } else if (keyValue.equalsIgnoreCase("viewlinkname") || keyValue.equalsIgnoreCase("reportlinkname")) {
                        compType = ZCComponentType.REPORT;
                        componentLinkName = list.get(i).getValue();
                    } else if (keyValue.equalsIgnoreCase("displayname")) {
                        display_name = list.get(i).getValue();
                    } else if (keyValue.equalsIgnoreCase("params")) {
                        more_value = list.get(i).getValue();
                    }
                }

                compType = getComponentType(sharedBy, applinkname, componentLinkName);

                if (sharedBy.isEmpty()) {
                    sharedBy = zcCurrentComponent.getAppOwner();
                }
                if (applinkname.isEmpty()) {
                    applinkname = zcCurrentComponent.getAppLinkName();
                }
                if (display_name.isEmpty()) {
                    display_name = componentLinkName;
                }

                if (!isComponentHasPermission(componentLinkName, applinkname, sharedBy, more_value, true)) {
                    return;
                }
                ZCHtmlTag htmltag = ZCPageUtil.getHtmlTagParamsForInlineTags(more_value.split("&"), false);
                resetMobileRelatedParams(htmltag);
                // Blank field-value parameters are passed as null.
                ZCComponent component = new ZCComponent(sharedBy, applinkname, compType, display_name, componentLinkName, -1, htmltag.getFieldValueParams().trim().isEmpty() ? null : htmltag.getFieldValueParams());
                component.setZcHtmlTag(htmltag);

                Intent intent = new Intent(mActivity, ZCBaseUtil.chooseActivity(component.getType()));
                intent.putExtras(new Bundle());
                intent.putExtra("ISFROMHTMLVIEW", true);
                ZOHOCreator.INSTANCE.setCurrentComponent(component);
                startActivityForResult(intent, 27);

            } else if (ele.nodeName().equals("iframe")) {
                String srcValue = ele.attr("src");
                HtmlEmbedComponentInfo htmlEmbedComponentInfo = creatorComponentsElementsMapping.get(srcValue);
                if (htmlEmbedComponentInfo != null && !showPermissionErrorAlertForLoadUrl(srcValue, htmlEmbedComponentInfo)) {
                    return;
                }
                final String finalSrcValue = getUrlStringForOpenUrl(srcValue, htmlEmbedComponentInfo);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZCBaseUtil.openUrl(finalSrcValue, mActivity, zohoUser, "New window", "", 2701, false,
                                htmlEmbedComponentInfo == null ? null : htmlEmbedComponentInfo.getZcHtmlTag(), true, HTMLPageFragment.this, null, false);
                    }
                });
            } else {
                String appOwnerName = "";
                String appLinkName = "";
                String displayName = "";
                String queryString = "";
                String compNameInUrl ="";
                for (int i = 0; i < list.size(); i++) {
                    String keyValue = list.get(i).getKey();
                    if (keyValue.equals("src")) {
                        String srcValue = list.get(i).getValue();
                        srcValue = srcValue.substring(9);
                        String[] splittedArray = ZOHOCreator.INSTANCE.splitUrl(srcValue);
                        appOwnerName = splittedArray[1];
                        appLinkName = splittedArray[2];
                        if (srcValue.contains("view-perma") || srcValue.contains("report-perma") || srcValue.contains("form-perma") || srcValue.contains("view-embed") || srcValue.contains("form-embed") || srcValue.contains("report-embed")) {
                            if (splittedArray.length > 4) {
                                if (splittedArray[4].contains("?")) {
                                    int queryIndex = splittedArray[4].indexOf("?");
                                    compNameInUrl = splittedArray[4].substring(0, queryIndex);
                                    queryString = splittedArray[4].substring(queryIndex + 1);
                                } else {
                                    compNameInUrl = splittedArray[4];
                                }
                                if (splittedArray[3].equals("form-perma") || splittedArray[3].equals("form-embed")){
                                    compType = ZCComponentType.FORM;
                                } else {
                                    compType = getComponentType(appOwnerName, appLinkName, compNameInUrl);
                                }
                            }
                        } else if (splittedArray.length > 3) {
                            if (splittedArray[3].contains("#Form:") || splittedArray[3].contains("#form:")) {
                                compType = ZCComponentType.FORM;
                                compNameInUrl = splittedArray[3].substring(6);
                            } else if (splittedArray[3].contains("#View:") || splittedArray[3].contains("#view:") || splittedArray[3].contains("#Report:") || splittedArray[3].contains("#report:")) {
                                if(splittedArray[3].contains("#View:") ||splittedArray[3].contains("#view:")) {
                                    compNameInUrl = splittedArray[3].substring(6);
                                } else {
                                    compNameInUrl = splittedArray[3].substring(8);
                                }
                                compType = getComponentType(appOwnerName, appLinkName, compNameInUrl);
                            }
                        }
                    } else if (keyValue.equals("displayname")) {
                        displayName = list.get(i).getValue();
                    }
                }
                if (displayName.isEmpty()) {
                    displayName = compNameInUrl;
                }
                if (!isComponentHasPermission(compNameInUrl, appLinkName, appOwnerName, queryString, true)) {
                    return;
                }
                ZCComponent component = new ZCComponent(appOwnerName, appLinkName, compType, displayName, compNameInUrl, -1, TextUtils.isEmpty(queryString) ? null : queryString);
                Intent intent = new Intent(mActivity, ZCBaseUtil.chooseActivity(component.getType()));
                intent.putExtras(new Bundle());
                intent.putExtra("ISFROMHTMLVIEW", true);
                ZOHOCreator.INSTANCE.setCurrentComponent(component);
                startActivityForResult(intent, 27);
            }
        }

        /* Opens a url clicked in the webview */
        @JavascriptInterface
        public void loadUrl(final String urlString, final String windowType, final String targetName) throws ZCException {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (targetName != null && !targetName.isEmpty()) {
                        boolean iframeContainerFound = findIframeAndLoadComponent(urlString, targetName, false);
                        if (iframeContainerFound) {
                            return;
                        }
                    }
                    HtmlEmbedComponentInfo htmlEmbedComponentInfo = creatorComponentsElementsMapping.get(urlString);
                    if (htmlEmbedComponentInfo != null && !showPermissionErrorAlertForLoadUrl(urlString, htmlEmbedComponentInfo)) {
                        return;
                    }
                    ZCBaseUtil.openUrl(getUrlStringForOpenUrl(urlString, htmlEmbedComponentInfo), mActivity, zohoUser, windowType, "", 2701, false,
                            htmlEmbedComponentInfo == null ? null : htmlEmbedComponentInfo.getZcHtmlTag(), false, HTMLPageFragment.this, null, false);
                }
            });
        }

        /**
         * Downloads a creator image link clicked in the page.
         */
        @JavascriptInterface
        public void downloadCreatorImage(final String urlString) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZCBaseUtil.downloadCreatorImage(mActivity, urlString, true, false);
                }
            });
        }

        /**
         * Loads a link into a named iframe of this fragment, on the UI thread since it changes
         * views and fragments.
         */
        @JavascriptInterface
        public void loadComponentInInlineIframe(final String urlString, final String targetName) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCreatorComponentInInlineIframe(urlString, targetName);
                }
            });
        }

        /**
         * The scheme is checked again because any page script can call this; "maps:" is rewritten
         * to "geo:" before the view intent, and a missing handler app is only logged.
         */
        @JavascriptInterface
        public void handleClickToOptions(final String urlString) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (urlString == null || urlString.isEmpty()) {
                        return;
                    }
                    if (!(urlString.startsWith("tel:") || urlString.startsWith("mailto:") || urlString.startsWith("maps:") || urlString.startsWith("geo:"))) {
                        return;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlString.startsWith("maps:") ? urlString.replaceFirst("maps:", "geo:") : urlString));
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.e("", ex.toString());
                    }
                }
            });

        }

        /**
         * Only the action type is used; it selects print or PDF.
         */
        @JavascriptInterface
        public void mobilehtmlprint_pdfView(String actionName, String componentName, String actionType, String componentLinkName, String fieldName) {

            doHtmlContentPrint(actionType);

        }
        /**
         * Shares a text built from a fixed store link with the referral code appended, through the
         * system chooser.
         */
        @JavascriptInterface
        public void mobile_action_app_invite(String referralCode) {
            String message = "https://play.google.com/store/apps/details?id=com.zoho.creator.a&referrer=" + referralCode;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getResources().getString(R.string.recordlisting_action_chooserdialog_label_shareusing)));
        }
    }

    /**
     * Resolves a pivot report URL and writes it into the document. doInBackground calls run on
     * its own thread while parsing, never start, as the document and the section cache are not
     * safe to change from two threads.
     */
    private class PivotViewFetchThread extends Thread {

        private String appOwnerName = "";
        private String appLinkName = "";
        private String compLinkName = "";
        private ZCComponentType compType = ZCComponentType.UNKNOWN;
        private final Element pivotViewElement;

        PivotViewFetchThread(Element pivotViewElement, String appOwnerName, String appLinkName, String componentLinkName, ZCComponentType compType) {
            this.appOwnerName = appOwnerName;
            this.appLinkName = appLinkName;
            compLinkName = componentLinkName;
            this.pivotViewElement = pivotViewElement;
            this.compType = compType;
        }

        /**
         * An iframe gets the pivot URL as its src. Any other element is replaced by a titled
         * container with a scrolling 400px box holding the report iframe; the element's class is
         * kept and its style is appended after the default, so it overrides it. On failure the
         * element is left unchanged.
         */
        @Override
        public void run() {
            // A cancelled page task returns without touching the element. An interrupt after
            // this check does not stop the fetch.
            if (Thread.interrupted()) {
                return;
            }
            try {
                String pivotReportUrl = ZOHOCreatorReportUtil.INSTANCE.getPivotReportURL(new ZCComponent(appOwnerName, appLinkName, compType, compLinkName, compLinkName, -1));
                if (pivotViewElement.tagName().equals("iframe")) {
                    pivotViewElement.attr("src", pivotReportUrl);
                    pivotViewElement.attr("loading", "lazy");
                } else {
                    Element pivotViewContainer = new Element(Tag.valueOf("div"), "");
                    pivotViewContainer.append("<h4 style='padding-left:8px;padding-right:8px;'>" + getComponentDisplayName(appLinkName, appOwnerName, compLinkName) + "</h4>");
                    Element containerElement = new Element(Tag.valueOf("div"), "");
                    String defaultStyle = "width:100%;height:400px;overflow-x:scroll;overflow-y:scroll;";
                    if (pivotViewElement.hasAttr("class")) {
                        containerElement.attr("class", pivotViewElement.attr("class"));
                    }
                    containerElement.attr("style", pivotViewElement.hasAttr("style") ? "width:100%;height:400px;overflow-x:scroll;overflow-y:scroll;" + pivotViewElement.attr("style") : defaultStyle);
                    containerElement.append("<iframe src=\"" + pivotReportUrl + "\" frameborder=\"0\" scrolling=\"auto\" loading=\"lazy\" " + "style=\"box-sizing:border-box;width:100%;height:100%;\" ></iframe>");
                    pivotViewContainer.appendChild(containerElement);
                    pivotViewElement.replaceWith(pivotViewContainer);
                }
            } catch (ZCException e) {
                Log.e("", e.toString());
            }
        }
    }
}

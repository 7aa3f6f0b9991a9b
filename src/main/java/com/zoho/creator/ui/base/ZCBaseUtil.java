/*
 * Static helpers shared by the UI screens: device and theme queries, alert dialogs, image
 * downloads and the routing of open-URL actions. openUrl gathers a URL and any remaining ones into
 * one list, parses the first through DefaultOpenUrlHandler and hands the rest to its client helper
 * to open afterwards. setCurrentComponentForOpenUrlOtherApps opens a component of any application,
 * found in its sections, and starts its screen through startOpenUrlIntent. The popup and
 * same-window extras put into intents there are read back by isOpenUrlInPopupSameWindowHandled and
 * isScriptRefreshActionInPopupWindow when a screen returns its result. Shared static state is the
 * last activity, held weakly, a lock-guarded map of user objects, a lazily built Picasso and the
 * loading switches.
 */
package com.zoho.creator.ui.base;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.network.NetworkUtil;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.ui.form.FormActivity;
import com.zoho.creator.ui.page.HTMLPageFragment;
import com.zoho.creator.ui.page.PageActivity;
import com.zoho.creator.ui.page.PageBaseFragment;
import com.zoho.creator.ui.page.ZMLPageFragment;
import com.zoho.creator.ui.report.base.InlineViewFragment;
import com.zoho.creator.ui.report.base.ReportActivity;
import com.zoho.creator.ui.report.base.ReportPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class ZCBaseUtil {

    /**
     * Intent extra marking a screen opened as a popup; startOpenUrlIntent sets it, and the result
     * handlers read it to decide whether a returned result must be passed on up the chain.
     */
    static final String POPUP_WINDOW = "IS_POPUP_WINDOW";
    /**
     * Result extra a popup sets when it opened a URL in the same window, telling its opener to
     * give way as well.
     */
    private static final String OPENURL_IN_SAME_WINDOW = "OPENURL_IN_SAME_WINDOW";

    /**
     * All entries are lower case, so an extension must be lower-cased before it is compared with
     * this list.
     */
    public static final List<String> supportedImageFormats = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * Package-visible switches written by setShowLoading and setLoaderType; showLoading starts
     * true and loaderType starts at 0.
     */
    static boolean showLoading = true;
    static int loaderType;

    /**
     * Process-wide key-value store shared across screens; every access synchronizes on the map
     * itself because HashMap is not thread-safe.
     */
    private static final Map<String, Object> USER_OBJECTS = new HashMap<>();
    /**
     * Weak so a destroyed activity is not kept alive by this static field; it starts empty, so
     * getActivity returns null until setActivity runs.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Built on the first call to getPicassoInstance and reused after that.
     */
    private static Picasso picasso;

    private ZCBaseUtil() {
    }

    /**
     * Immutable pair of a related data block's view ID and the name of the image field inside that
     * block.
     */
    public static class MCImageDownloaderTaskHolder {

        private final long viewIDOfRelatedDataBlock;
        private final String imageFieldNameInRelatedDatablock;

        public MCImageDownloaderTaskHolder(long viewIDOfRelatedDataBlock, String imageFieldNameInRelatedDatablock) {
            this.viewIDOfRelatedDataBlock = viewIDOfRelatedDataBlock;
            this.imageFieldNameInRelatedDatablock = imageFieldNameInRelatedDatablock;
        }

        public long getViewIDOfRelatedDataBlock() {
            return viewIDOfRelatedDataBlock;
        }

        public String getImageFieldNameInRelatedDatablock() {
            return imageFieldNameInRelatedDatablock;
        }
    }

    /**
     * Each call replaces the reference, so only the most recent activity is remembered.
     */
    static void setActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The ZCBaseActivity last created or resumed, while it is alive.
     */
    public static Activity getActivity() {
        return currentActivity.get();
    }

    /**
     * Sends a screen whose state is lost (no signed-in user) back to the launcher and returns true.
     */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        // A missing activity or a signed-in user means the state is intact, so nothing is
        // restarted.
        if (activity == null || ZOHOCreator.INSTANCE.getCurrentUser() != null) {
            return false;
        }
        // The launch intent is null when the package declares no launcher activity, and then
        // nothing can be restarted.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Comparing components keeps the launcher screen from restarting itself over and over.
        if (launchIntent == null || activity.getComponentName().equals(launchIntent.getComponent())) {
            return false;
        }
        // NEW_TASK with CLEAR_TASK discards the whole back stack, so the app starts again from a
        // fresh launcher screen; finish then ends this screen too.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launchIntent);
        activity.finish();
        return true;
    }

    public static boolean isCustomerPortalApp(Context context) {
        // Any nonzero portal ID of the framework counts as a customer portal.
        return ZOHOCreator.INSTANCE.getPortalID() != 0L;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as no network.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int dp2px(int dp, Context context) {
        // Scales by the screen density and rounds, e.g. 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getThemeColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows a reference to the real colour value; a theme without
        // colorPrimary falls back to black.
        return context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true) ? typedValue.data : Color.BLACK;
    }

    /**
     * "rtl" when the device language is written right to left, unless the current application's
     * translation does not allow RTL for that language.
     */
    public static String getLayoutDirectionForWebView(Context context) {
        // Starts from the device's layout direction.
        boolean isRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        ZCApplication application = ZOHOCreator.INSTANCE.getCurrentApplication();
        // The application's translation can only turn rtl into ltr, never the other way round.
        if (isRtl && application != null && application.getTranslation() != null) {
            isRtl = application.getTranslation().isRTLAllowedForLanguage(Locale.getDefault().getLanguage());
        }
        return isRtl ? "rtl" : "ltr";
    }

    /**
     * Shows a dialog with message, title (when not empty) and a neutral OK button that dismisses it.
     */
    public static AlertDialog showAlertDialog(Activity activity, String message, String title) {
        // A null listener on the neutral button still dismisses the dialog, because AlertDialog
        // closes itself after a button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null);
        // A null or empty title, as the callers here pass with "", leaves the dialog without a
        // title bar.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static Button getAlertDialogButton(AlertDialog dialog, int whichButton) {
        // AlertDialog creates its buttons when it is shown, so this returns null before show;
        // showAlertDialog has already shown its dialog.
        return dialog.getButton(whichButton);
    }

    public static void setShowLoading(boolean isShowLoading) {
        showLoading = isShowLoading;
    }

    public static void setLoaderType(int type) {
        loaderType = type;
    }

    public static void showProgressBar(Context context, RelativeLayout progressLayout) {
        // A null layout is ignored; bringToFront draws it above its siblings so the loader covers
        // the content.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.bringToFront();
        }
    }

    public static void setUserObject(String key, Object value) {
        synchronized (USER_OBJECTS) {
            USER_OBJECTS.put(key, value);
        }
    }

    public static Object getUserObject(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        synchronized (USER_OBJECTS) {
            return USER_OBJECTS.get(key);
        }
    }

    public static void removeUserObject(String key) {
        synchronized (USER_OBJECTS) {
            USER_OBJECTS.remove(key);
        }
    }

    /**
     * Synchronized so that two first calls at once still build a single instance.
     */
    public static synchronized Picasso getPicassoInstance() {
        if (picasso == null) {
            Context context = ZOHOCreator.getApplicationContext();
            // Prefers the framework's application context and falls back to the application
            // context of the current activity.
            picasso = new Picasso.Builder(context != null ? context : getActivity().getApplicationContext()).build();
        }
        return picasso;
    }

    public static String getDisplayNameFromLinkName(String linkName) {
        // Turns underscores into spaces, e.g. "Sales_Report" becomes "Sales Report"; null stays
        // null.
        return linkName == null ? null : linkName.replace('_', ' ');
    }

    public static boolean isCreatorLiveUrl(String url) {
        return ZOHOCreator.INSTANCE.isCreatorLiveUrl(url);
    }

    /**
     * The component linkName of the application appOwner/appLinkName, looked up in the shown
     * components of the sections and then, if asked, in their hidden ones.
     */
    public static ZCComponent getComponentFromSections(List<ZCSection> sections, String appOwner, String appLinkName, String linkName, boolean includeHiddenComponents) {
        // Null sections or a null link name give null without searching.
        if (sections == null || linkName == null) {
            return null;
        }
        for (ZCSection section : sections) {
            // Only sections of the given owner and application are searched.
            if (!section.getAppOwner().equals(appOwner) || !section.getAppLinkName().equals(appLinkName)) {
                continue;
            }
            ZCComponent component = findComponent(section.getComponents(), linkName);
            // Hidden components are searched only when the section's shown ones have no match;
            // sections are tried in list order and the first match wins.
            if (component == null && includeHiddenComponents) {
                component = findComponent(section.getHiddenComponents(), linkName);
            }
            if (component != null) {
                return component;
            }
        }
        return null;
    }

    private static ZCComponent findComponent(List<ZCComponent> components, String linkName) {
        for (ZCComponent component : components) {
            // The call is on linkName, so a component whose link name is null never matches.
            if (linkName.equals(component.getComponentLinkName())) {
                return component;
            }
        }
        return null;
    }

    public static OpenUrlValueHolder getOpenUrlValueHolder(String appOwner, String appLinkName, String compLinkName, String queryString, boolean isFromScript,
                                                           int requestCode, String windowType, boolean isFromHtmlView, boolean isOpenRecordSummary,
                                                           boolean isReportPrint, boolean isReportPdf, String fileName, List<ZCOpenUrl> remainingOpenUrlList, Fragment fragment) {
        // Passes the component type as UNKNOWN; the other values go to OpenUrlValueHolder
        // unchanged.
        return new OpenUrlValueHolder(appOwner, appLinkName, compLinkName, ZCComponentType.UNKNOWN, queryString, null, remainingOpenUrlList,
                isReportPrint, isReportPdf, isOpenRecordSummary, fileName, windowType, requestCode, isFromHtmlView, fragment);
    }

    public static String getCreatorServerDomainWithPrefix() {
        return ZOHOCreator.getServerUrl();
    }

    public static String getCreatorExportServerDomainWithPrefix() {
        return ZOHOCreator.getServerUrl();
    }

    /**
     * The screen that opens a component of the type, or null for UNKNOWN.
     */
    public static Class<?> chooseActivity(ZCComponentType type) {
        // Null and UNKNOWN both give null, so a caller building an Intent from the result must
        // check it.
        if (type == null || type == ZCComponentType.UNKNOWN) {
            return null;
        }
        // Pages and ZML pages open in PageActivity, forms in FormActivity, and every other type in
        // ReportActivity.
        switch (type) {
            case PAGE:
            case ZML_PAGE:
                return PageActivity.class;
            case FORM:
                return FormActivity.class;
            default:
                return ReportActivity.class;
        }
    }

    /**
     * Whether the user may download the field's file to the device; a signature is only shown.
     */
    public static boolean isMediaDownloadableForField(ZCField field) {
        ZCFieldType type = field.getType();
        // Any other type, a signature included, is not downloadable.
        return type == ZCFieldType.IMAGE || type == ZCFieldType.FILE_UPLOAD || type == ZCFieldType.AUDIO || type == ZCFieldType.VIDEO;
    }

    /**
     * The image at url, or null when it cannot be fetched or decoded. isOriginal keeps its full size even
     * when scaleDown asks for at most StorageUtil.SCALED_DOWN_SIDE pixels a side; options (BitmapFactory.Options)
     * may set the decoding. useAuthentication sends the user's token as the framework's requests do;
     * storeInCache keeps the file in the app's cache folder and reads it from there next time.
     */
    public static Bitmap downloadBitmapFromUrl(URL url, boolean scaleDown, boolean isOriginal, Object options, boolean useAuthentication, boolean storeInCache) {
        // An options object that is not BitmapFactory.Options is replaced by default options.
        BitmapFactory.Options decodeOptions = options instanceof BitmapFactory.Options ? (BitmapFactory.Options) options : new BitmapFactory.Options();
        Context context = ZOHOCreator.getApplicationContext();
        // The cache file lives in cacheDir/images and is named by the hex hashCode of the URL
        // string, so the same URL maps to the same file; without storeInCache or an application
        // context there is no cache file.
        File cached = storeInCache && context != null ? new File(context.getCacheDir(), "images/" + Integer.toHexString(url.toString().hashCode())) : null;
        try {
            byte[] bytes;
            // A cache hit reads the saved bytes and skips the network and authentication entirely.
            if (cached != null && cached.isFile()) {
                bytes = StorageUtil.readAll(new FileInputStream(cached));
            } else {
                // Authenticated fetches go through NetworkUtil; the others read the URL's stream
                // directly.
                bytes = useAuthentication ? NetworkUtil.INSTANCE.getBytes(url.toString()) : StorageUtil.readAll(url.openStream());
                if (cached != null) {
                    // Creates the images folder before the first write.
                    cached.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(cached)) {
                        out.write(bytes);
                    }
                }
            }
            // Scales down only when scaleDown is set and isOriginal is not, e.g. scaleDown true
            // with isOriginal true decodes at full size.
            return StorageUtil.decodeBitmap(bytes, scaleDown && !isOriginal, decodeOptions);
        } catch (ZCException | IOException e) {
            Log.e("ZCBaseUtil", "Image " + url + ": " + e);
            return null;
        }
    }

    public static void downloadCreatorImage(Activity activity, String url, boolean isShare, boolean isFormScreen) {
        // Passes a null file name, so the saved name comes from the URL.
        downloadImageFromCreatorExportUrl(activity, url, null);
    }

    /**
     * Downloads a server image (url may be a path of the server) into the Downloads folder.
     */
    public static void downloadImageFromCreatorExportUrl(Activity activity, String url, String fileName) {
        // A path starting with "/" is prefixed with the server URL, e.g. "/download/a.png" becomes
        // the server URL followed by that path.
        String absoluteUrl = url.startsWith("/") ? ZOHOCreator.getServerUrl() + url : url;
        ZOHOUser user = ZOHOCreator.getCurrentUser();
        // With no signed-in user the request goes out without an Authorization header.
        DownloadManager.Request request = getDownloadManagerRequest(absoluteUrl, user == null ? null : user.getAccessToken());
        // The name comes from the URL's filepath parameter, else its last path segment, else
        // "image".
        String name = fileName == null || fileName.isEmpty() ? getFileNameFromCreatorUrl(absoluteUrl, "image") : fileName;
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // DownloadManager saves the file under that name in the public Downloads folder on its own
        // and shows a notification when it is done; the toast below appears as soon as the request
        // is queued, not when the download completes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        ZCToast.makeText(activity, activity.getString(R.string.photo_preview_message_downloading) + "...", Toast.LENGTH_SHORT).show();
    }

    public static void getCustomAudioPlayer(String filePath, Activity activity) {
        CustomAudioPlayer.show(filePath, activity);
    }

    /**
     * "Same window" replaces the current screen (a popup asks its opener to close too); "New window",
     * "Popup window" and any other type open the screen over it, for a result to requestCode.
     */
    public static void startOpenUrlIntent(Intent intent, String windowType, int requestCode, Activity activity, Fragment fragment, Bundle options) {
        // Only this exact, case-sensitive text means the same window.
        if ("Same window".equals(windowType)) {
            if (activity.getIntent().getBooleanExtra(POPUP_WINDOW, false)) {
                // When this screen is itself a popup, the result tells its opener that a URL
                // opened in the same window, so the opener gives way too (see
                // isOpenUrlInPopupSameWindowHandled); it is set before finish so it is delivered.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(OPENURL_IN_SAME_WINDOW, true));
            }
            activity.startActivity(intent, options);
            // Finishing after starting the new screen makes it replace this one.
            activity.finish();
            return;
        }
        // True only for "Popup window", so the new screen knows whether to pass results back as a
        // popup.
        intent.putExtra(POPUP_WINDOW, "Popup window".equals(windowType));
        // A fragment starts the screen only while attached, since Fragment.startActivityForResult
        // throws otherwise; the result then reaches the fragment rather than only the activity.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Hands the URL (a path of the server becomes a full URL) to the browser or another app.
     */
    public static void handleExternalURL(Activity activity, String url, int requestCode, Fragment fragment, String windowType) {
        try {
            // ACTION_VIEW lets the system pick a browser or other app; when no app can take it,
            // ActivityNotFoundException leads to the error dialog.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("/") ? ZOHOCreator.getServerUrl() + url : url)));
        } catch (ActivityNotFoundException e) {
            showAlertDialog(activity, activity.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "");
        }
    }

    /**
     * "#Script:page.refresh" reloads the screen, "#Script:page.parent.refresh" has its opener reload
     * when it comes back, "#Script:page.close", "page.back" and "dialog.close" close the screen.
     * The remaining URLs run after a reload.
     */
    public static void openUrlScriptAction(Fragment fragment, String url, AppCompatActivity activity, ZOHOUser zohoUser, String windowType, int requestCode, List<ZCOpenUrl> remainingOpenUrlList) {
        // Finds "#script:" ignoring case, skips its 8 characters, then trims and lower-cases the
        // rest, e.g. "x#Script:Page.Refresh " gives "page.refresh".
        String script = url.substring(url.toLowerCase(Locale.ROOT).indexOf("#script:") + 8).trim().toLowerCase(Locale.ROOT);
        if (script.startsWith("page.refresh")) {
            // An inline view takes over the refresh together with the remaining URLs and returns
            // early, so those URLs are not opened here as well.
            if (fragment instanceof InlineViewFragment) {
                ((InlineViewFragment) fragment).handleScriptRefresh(remainingOpenUrlList);
                return;
            }
            if (fragment instanceof ZCFragment) {
                ((ZCFragment) fragment).reloadComponent();
            }
        } else if (script.startsWith("page.parent.refresh")) {
            // The result carries the script URL and whether this screen is a popup;
            // isScriptRefreshActionInPopupWindow in the opener needs both. This screen stays open.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("script_openurl", url)
                    .putExtra(POPUP_WINDOW, activity.getIntent().getBooleanExtra(POPUP_WINDOW, false)));
        } else if (script.startsWith("page.close") || script.startsWith("page.back") || script.startsWith("dialog.close")) {
            // Closing returns at once, so remaining URLs are not opened.
            activity.finish();
            return;
        }
        // After a refresh, a parent refresh or an unknown script, the remaining URLs are opened
        // with an empty URL, so only the list is used; openUrl also clears that list.
        if (activity instanceof ZCBaseActivity) {
            openUrl("", (ZCBaseActivity) activity, fragment, zohoUser, windowType, "", requestCode, remainingOpenUrlList);
        }
    }

    public static void doPrintPDFAction(ZCBaseActivity activity, int requestCode, String appOwner, String appLinkName, String componentLinkName, String fileName,
                                        String pdfOrientation, String pdfSize, String queryString, String exportAction, Fragment fragment,
                                        boolean isReloadFormAfterPrint, String windowType) {
        // Builds a report component for the print, with the link name also used as its name.
        ZCComponent report = new ZCComponent(appOwner, appLinkName, ZCComponentType.REPORT, componentLinkName, componentLinkName, -1, queryString);
        // Only an exportAction of exactly "pdf" exports a PDF; any other value prints.
        ReportPrinter.print(activity, report, fileName, "pdf".equals(exportAction), pdfOrientation, pdfSize);
        // Reloads only when asked to and when the fragment is a ZCFragment.
        if (isReloadFormAfterPrint && fragment instanceof ZCFragment) {
            ((ZCFragment) fragment).reloadComponent();
        }
    }

    public static void doWorkForOpenURLForOtherApplication(Activity activity, String appOwner, String appLinkName, String compLinkName, String queryString,
                                                           boolean isFromScript, int requestCode, String windowType, boolean isFromHtmlView, boolean isOpenRecordSummary,
                                                           boolean isReportPrint, boolean isReportPdf, String fileName, List<ZCOpenUrl> remainingOpenUrlList, Fragment fragment) {
        OpenUrlValueHolder holder = getOpenUrlValueHolder(appOwner, appLinkName, compLinkName, queryString, isFromScript, requestCode, windowType, isFromHtmlView,
                isOpenRecordSummary, isReportPrint, isReportPdf, fileName, remainingOpenUrlList, fragment);
        // HTML and ZML pages take the holder and handle it themselves; any other caller runs
        // OpenUrlAsyncCallHandling, which needs the activity to be an AppCompatActivity.
        if (fragment instanceof HTMLPageFragment) {
            ((HTMLPageFragment) fragment).setValuesForOpenUrl(holder, true);
        } else if (fragment instanceof ZMLPageFragment) {
            ((ZMLPageFragment) fragment).setValuesForOpenUrl(holder, true);
        } else {
            new OpenUrlAsyncCallHandling((AppCompatActivity) activity, null, holder).startExecute();
        }
    }

    public static void openUrl(String url, ZCBaseActivity activity, Fragment fragment, ZOHOUser zohoUser, String windowType, String windowName, int requestCode,
                               List<ZCOpenUrl> remainingOpenUrlList) {
        // Uses defaults: no reload after print, no HTML tag, not from an HTML view, previous form
        // not offline capable.
        openUrl(url, activity, zohoUser, windowType, windowName, requestCode, false, null, false, fragment, remainingOpenUrlList, false);
    }

    public static void openUrl(String url, ZCBaseActivity activity, ZOHOUser zohoUser, String windowType, String windowName, int requestCode,
                               boolean isReloadFormAfterPrint, ZCHtmlTag htmlTag, boolean isFromHtmlView, Fragment fragment,
                               List<ZCOpenUrl> remainingOpenUrlList, boolean isPreviousFormIsOfflineCapable) {
        List<ZCOpenUrl> openUrls = new ArrayList<>();
        // The given URL goes first when it is not empty, then the remaining ones in their order.
        if (url != null && !url.isEmpty()) {
            openUrls.add(new ZCOpenUrl(url, windowType));
        }
        if (remainingOpenUrlList != null) {
            for (ZCOpenUrl openUrl : remainingOpenUrlList) {
                // Entries equal to url are dropped so it does not open twice, e.g. url "A" with
                // remaining [A, B] gives [A, B].
                if (!openUrl.getUrl().equals(url)) {
                    openUrls.add(openUrl);
                }
            }
            // Taken over: the component holding them must not open them again.
            remainingOpenUrlList.clear();
        }
        // Nothing to open means returning here, with the caller's list already cleared.
        if (openUrls.isEmpty()) {
            return;
        }
        FormModuleUIHelper formModuleUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper.class);
        // With no registered form helper the screen is treated as not a form.
        boolean isFormScreen = formModuleUIHelper != null && formModuleUIHelper.isFormScreen(activity, fragment);
        // The URLs after the first are copied into a new list for the client helper to open later;
        // only the first is parsed now.
        OpenUrlUtil.OpenUrlClientHelper clientHelper = new OpenUrlUtil.OpenUrlClientHelper(activity, fragment, zohoUser, requestCode,
                new ArrayList<>(openUrls.subList(1, openUrls.size())), isReloadFormAfterPrint, isFromHtmlView, htmlTag, isPreviousFormIsOfflineCapable, isFormScreen);
        new DefaultOpenUrlHandler(getApplicationOfCurrentComponent(), clientHelper).parse(openUrls.get(0));
    }

    /**
     * The application of the screen that opens a URL: that of the current component, else the
     * current application.
     */
    private static ZCApplication getApplicationOfCurrentComponent() {
        ZCApplication application = ZOHOCreator.getCurrentApplication();
        ZCComponent component = ZOHOCreator.getCurrentComponent();
        // Objects.equals lets null owners or link names be compared; a component of another
        // application gets an application object built from its owner and link name, the link name
        // also serving as its display name.
        if (component != null && (application == null || !Objects.equals(component.getAppOwner(), application.getAppOwner())
                || !Objects.equals(component.getAppLinkName(), application.getAppLinkName()))) {
            return new ZCApplication(component.getAppOwner(), component.getAppLinkName(), component.getAppLinkName(), true, null);
        }
        // With neither an application nor a component, a placeholder application with null owner
        // and names is used.
        return application != null ? application : new ZCApplication(null, null, null, true, null);
    }

    /**
     * Opens the holder's component, looked up in the sections of its application, as the open URL
     * asks: printed, as a record summary or on its own screen.
     */
    public static void setCurrentComponentForOpenUrlOtherApps(List<ZCSection> sections, ZCBaseActivity activity, OpenUrlValueHolder openUrlValueHolder) {
        if (openUrlValueHolder == null) {
            return;
        }
        // Hidden components are searched too, so an open URL can reach screens that are not on the
        // menu.
        ZCComponent found = getComponentFromSections(sections, openUrlValueHolder.getAppOwnerName(), openUrlValueHolder.getAppLinkName(), openUrlValueHolder.getCompLinkName(), true);
        if (found == null) {
            // An unknown component shows an error dialog and opens nothing.
            showAlertDialog(activity, activity.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "");
            return;
        }
        ZCApplication application = ZOHOCreator.getCurrentApplication();
        // Switches the current application when the component belongs to another one, using its
        // link name with spaces as the display name.
        if (application == null || !found.getAppOwner().equals(application.getAppOwner()) || !found.getAppLinkName().equals(application.getAppLinkName())) {
            ZOHOCreator.setCurrentApplication(found.getAppOwner(), found.getAppLinkName(), getDisplayNameFromLinkName(found.getAppLinkName()));
        }
        String queryString = openUrlValueHolder.getQueryString();
        // "#ZC_NEXTURL#" splits the query string: the part before goes to the component, the part
        // 12 characters after its start goes on as zc_NextUrl, e.g. "a=1#ZC_NEXTURL#/x" gives
        // "a=1" and "/x".
        int nextUrlIndex = queryString.indexOf("#ZC_NEXTURL#");
        ZCComponent component = new ZCComponent(found.getAppOwner(), found.getAppLinkName(), found.getType(), found.getComponentName(), found.getComponentLinkName(), -1,
                nextUrlIndex < 0 ? queryString : queryString.substring(0, nextUrlIndex));
        component.setZcHtmlTag(openUrlValueHolder.getHtmlTag());
        component.addOpenUrlList(openUrlValueHolder.getOpenUrlList());
        ReportModuleUIHelper reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
        // A record print or PDF is handed to the report helper and returns before the component
        // becomes current or any screen opens.
        if (openUrlValueHolder.isRecordPdfOrPrint()) {
            reportModuleUIHelper.doPrintOrPDFActionForRecord(activity, component, openUrlValueHolder.getFileName(), openUrlValueHolder.isRecordPDFUrl());
            return;
        }
        // The component becomes current only when a screen is actually opened for it.
        ZOHOCreator.setCurrentComponent(component);
        Intent intent;
        String windowType = openUrlValueHolder.getOpenUrlOtherAppWindowType();
        if (openUrlValueHolder.isOpenRecordSummary()) {
            intent = reportModuleUIHelper.getIntentToOpenRecordSummary(activity, component);
            intent.putExtra("FROM_LINK_URL", true);
            // A record summary always opens in a new window, whatever window type was asked for.
            windowType = "New window";
        } else {
            intent = new Intent(activity, chooseActivity(component.getType()));
        }
        // Without the marker the next URL is the empty string.
        intent.putExtra("zc_NextUrl", nextUrlIndex < 0 ? "" : queryString.substring(nextUrlIndex + 12));
        intent.putExtra("ISFROMHTMLVIEW", openUrlValueHolder.isFromHtmlView());
        startOpenUrlIntent(intent, windowType, openUrlValueHolder.getOpenUrlOtherAppRequestCode(), activity, openUrlValueHolder.getFragment(), null);
    }

    /**
     * True when a popup came back having opened a URL in the same window, which the opener's
     * screen gives way to (passing the result on when it is a popup itself).
     */
    public static boolean isOpenUrlInPopupSameWindowHandled(Activity activity, int resultCode, Intent data) {
        // Needs RESULT_OK, a data intent and the same-window flag all at once.
        boolean isHandled = resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra(OPENURL_IN_SAME_WINDOW, false);
        // When this screen is a popup too, it returns the same result, so its own opener learns of
        // the same-window open as well.
        if (isHandled && activity.getIntent().getBooleanExtra(POPUP_WINDOW, false)) {
            activity.setResult(Activity.RESULT_OK, data);
        }
        return isHandled;
    }

    /**
     * True when a popup came back asking its opener to reload ("#Script:page.parent.refresh"); the
     * opener's fragment then reloads.
     */
    public static boolean isScriptRefreshActionInPopupWindow(Activity activity, Fragment fragment, Intent data, int resultCode, int requestCode) {
        // All four conditions must hold; a refresh request from a screen that was not a popup is
        // not handled here.
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("script_openurl") || !data.getBooleanExtra(POPUP_WINDOW, false)) {
            return false;
        }
        // Page fragments receive the result data; other ZCFragments reload; any other fragment
        // does nothing, yet the result still counts as handled.
        if (fragment instanceof PageBaseFragment) {
            ((PageBaseFragment) fragment).onScriptOpenUrlExecuted(data);
        } else if (fragment instanceof ZCFragment) {
            ((ZCFragment) fragment).reloadComponent();
        }
        return true;
    }

    /** Shows the info messages, one a line; its OK button closes it, then runs onClickListener. */
    public static void handleInfoValues(Activity activity, List<String> infoValues, final View.OnClickListener onClickListener) {
        // Messages are joined with newlines and the dialog has no title.
        final AlertDialog dialog = showAlertDialog(activity, android.text.TextUtils.join("\n", infoValues), "");
        // Replaces the button's default click so that dismissing and the caller's listener run in
        // that order; this works because showAlertDialog has already shown the dialog and so
        // created its button.
        getAlertDialogButton(dialog, AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Loads a web view's request to the server with the user agent and access token, which the web
     * view does not send; null (server unreachable) lets the web view load it itself.
     */
    public static WebResourceResponse shouldInterceptRequestMethod(WebView webView, String url) {
        try {
            HttpURLConnection connection = NetworkUtil.INSTANCE.openConnection(url);
            // Status codes of 400 and above give the error stream, so the web view shows the
            // server's error page instead of failing.
            InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A missing content type is taken as "text/html".
            String contentType = connection.getContentType() == null ? "text/html" : connection.getContentType();
            // Splits off the charset, at most into two parts, e.g. "text/html; charset=ISO-8859-1"
            // gives "text/html" and "ISO-8859-1"; with no charset, UTF-8 is used.
            String[] typeParts = contentType.split(";\\s*charset=", 2);
            return new WebResourceResponse(typeParts[0].trim(), typeParts.length > 1 ? typeParts[1].trim() : "UTF-8", body);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A download of a server file, authorised as the framework's own requests are.
     */
    public static DownloadManager.Request getDownloadManagerRequest(String url, String accessToken) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The user agent is always sent; the Authorization header only when there is a token.
        request.addRequestHeader("User-Agent", ZOHOCreator.getUserAgent());
        if (accessToken != null) {
            request.addRequestHeader("Authorization", "Bearer " + accessToken);
        }
        return request;
    }

    /**
     * The file name of a server file URL: the last part of its filepath parameter, else of its
     * path, else defaultFileName. A ':' in a path's fragment (".../#Form:x") makes Uri read it as
     * opaque, with neither.
     */
    public static String getFileNameFromCreatorUrl(String url, String defaultFileName) {
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on an opaque Uri, so the parameter is read only from a
        // hierarchical one.
        String filePath = uri.isHierarchical() ? uri.getQueryParameter("filepath") : null;
        // Keeps what follows the last '/', e.g. filepath "/a/b/photo.png" gives "photo.png"; a
        // filepath without '/' is used whole, since lastIndexOf gives -1 and the substring starts
        // at 0.
        String fileName = filePath != null ? filePath.substring(filePath.lastIndexOf('/') + 1) : uri.getLastPathSegment();
        // A null or empty name, as with a filepath ending in '/', falls back to defaultFileName.
        return fileName == null || fileName.isEmpty() ? defaultFileName : fileName;
    }
}

package com.zoho.creator.ui.base;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.page.PageActivity;
import com.zoho.creator.ui.report.base.ReportActivity;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ZCBaseUtil {

    public static final List<String> supportedImageFormats = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    static boolean showLoading = true;
    static int loaderType;

    private static final Map<String, Object> USER_OBJECTS = new HashMap<>();
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static Picasso picasso;

    private ZCBaseUtil() {
    }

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
        if (activity == null || ZOHOCreator.INSTANCE.getCurrentUser() != null) {
            return false;
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent == null || activity.getComponentName().equals(launchIntent.getComponent())) {
            return false;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launchIntent);
        activity.finish();
        return true;
    }

    public static boolean isCustomerPortalApp(Context context) {
        return ZOHOCreator.INSTANCE.getPortalID() != 0L;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int dp2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getThemeColor(Context context) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true) ? typedValue.data : Color.BLACK;
    }

    public static String getLayoutDirectionForWebView(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? "rtl" : "ltr";
    }

    /**
     * Shows a dialog with message, title (when not empty) and a neutral OK button that dismisses it.
     */
    public static AlertDialog showAlertDialog(Activity activity, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static Button getAlertDialogButton(AlertDialog dialog, int whichButton) {
        return dialog.getButton(whichButton);
    }

    public static void setShowLoading(boolean isShowLoading) {
        showLoading = isShowLoading;
    }

    public static void setLoaderType(int type) {
        loaderType = type;
    }

    public static void showProgressBar(Context context, RelativeLayout progressLayout) {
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
        synchronized (USER_OBJECTS) {
            return USER_OBJECTS.get(key);
        }
    }

    public static void removeUserObject(String key) {
        synchronized (USER_OBJECTS) {
            USER_OBJECTS.remove(key);
        }
    }

    public static synchronized Picasso getPicassoInstance() {
        if (picasso == null) {
            Context context = ZOHOCreator.getApplicationContext();
            picasso = new Picasso.Builder(context != null ? context : getActivity().getApplicationContext()).build();
        }
        return picasso;
    }

    public static String getDisplayNameFromLinkName(String linkName) {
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
        if (sections == null || linkName == null) {
            return null;
        }
        for (ZCSection section : sections) {
            if (!section.getAppOwner().equals(appOwner) || !section.getAppLinkName().equals(appLinkName)) {
                continue;
            }
            ZCComponent component = findComponent(section.getComponents(), linkName);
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
            if (linkName.equals(component.getComponentLinkName())) {
                return component;
            }
        }
        return null;
    }

    public static OpenUrlValueHolder getOpenUrlValueHolder(String appOwner, String appLinkName, String compLinkName, String queryString, boolean isFromScript,
                                                           int requestCode, String windowType, boolean isFromHtmlView, boolean isOpenRecordSummary,
                                                           boolean isReportPrint, boolean isReportPdf, String fileName, List<ZCOpenUrl> remainingOpenUrlList, Fragment fragment) {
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
        if (type == null || type == ZCComponentType.UNKNOWN) {
            return null;
        }
        switch (type) {
            case PAGE:
            case ZML_PAGE:
                return PageActivity.class;
            case FORM:
                throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
            default:
                return ReportActivity.class;
        }
    }

    public static boolean isMediaDownloadableForField(ZCField field) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    public static Bitmap downloadBitmapFromUrl(URL url, boolean scaleDown, boolean isOriginal, Object options, boolean useAuthentication, boolean storeInCache) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    public static void downloadCreatorImage(Activity activity, String url, boolean isShare, boolean isFormScreen) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    public static void downloadImageFromCreatorExportUrl(Activity activity, String url, String fileName) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    public static void getCustomAudioPlayer(String filePath, Activity activity) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    public static void startOpenUrlIntent(Intent intent, String windowType, int requestCode, Activity activity, Fragment fragment, Bundle options) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void handleExternalURL(Activity activity, String url, int requestCode, Fragment fragment, String windowType) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void openUrlScriptAction(Fragment fragment, String url, AppCompatActivity activity, ZOHOUser zohoUser, String windowType, int requestCode, List<ZCOpenUrl> remainingOpenUrlList) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void doPrintPDFAction(ZCBaseActivity activity, int requestCode, String appOwner, String appLinkName, String componentLinkName, String fileName,
                                        String pdfOrientation, String pdfSize, String queryString, String exportAction, Fragment fragment,
                                        boolean isReloadFormAfterPrint, String windowType) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void doWorkForOpenURLForOtherApplication(Activity activity, String appOwner, String appLinkName, String compLinkName, String queryString,
                                                           boolean isFromScript, int requestCode, String windowType, boolean isFromHtmlView, boolean isOpenRecordSummary,
                                                           boolean isReportPrint, boolean isReportPdf, String fileName, List<ZCOpenUrl> remainingOpenUrlList, Fragment fragment) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void openUrl(String url, ZCBaseActivity activity, Fragment fragment, ZOHOUser zohoUser, String windowType, String windowName, int requestCode,
                               List<ZCOpenUrl> remainingOpenUrlList) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void openUrl(String url, ZCBaseActivity activity, ZOHOUser zohoUser, String windowType, String windowName, int requestCode,
                               boolean isReloadFormAfterPrint, ZCHtmlTag htmlTag, boolean isFromHtmlView, Fragment fragment,
                               List<ZCOpenUrl> remainingOpenUrlList, boolean isPreviousFormIsOfflineCapable) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void setCurrentComponentForOpenUrlOtherApps(List<ZCSection> sections, ZCBaseActivity activity, OpenUrlValueHolder openUrlValueHolder) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static boolean isOpenUrlInPopupSameWindowHandled(Activity activity, int resultCode, Intent data) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static boolean isScriptRefreshActionInPopupWindow(Activity activity, Fragment fragment, Intent data, int resultCode, int requestCode) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    public static void handleInfoValues(Activity activity, List<String> infoValues, View.OnClickListener onClickListener) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 12");
    }

    public static WebResourceResponse shouldInterceptRequestMethod(WebView webView, String url) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 13");
    }

    /**
     * A download of a server file, authorised as the framework's own requests are.
     */
    public static DownloadManager.Request getDownloadManagerRequest(String url, String accessToken) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", ZOHOCreator.getUserAgent());
        if (accessToken != null) {
            request.addRequestHeader("Authorization", "Bearer " + accessToken);
        }
        return request;
    }

    /**
     * The file name of a server file URL: the last part of its filepath parameter, else of its
     * path, else defaultFileName.
     */
    public static String getFileNameFromCreatorUrl(String url, String defaultFileName) {
        Uri uri = Uri.parse(url);
        String filePath = uri.getQueryParameter("filepath");
        String fileName = filePath != null ? filePath.substring(filePath.lastIndexOf('/') + 1) : uri.getLastPathSegment();
        return fileName == null || fileName.isEmpty() ? defaultFileName : fileName;
    }
}

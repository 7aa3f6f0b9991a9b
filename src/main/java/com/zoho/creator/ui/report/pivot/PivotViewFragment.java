/*
 * Shows a pivot report inside a WebView, with the fragment acting as its own ZCTaskInvoker.
 * onCreateView either takes a URL already present in the arguments or starts a ZCAsyncTask, whose
 * doInBackground fetches the pivot URL and whose onPostExecute loads it. setStateAndStartAsyncTask
 * can rerun the task in state 1002. That state deletes the cached section metadata and searches
 * the application's sections for a pivot with the same name, then either reruns in state 1 or
 * shows an error dialog. The fields state, pivotUrl, isZCComponentObtained and currentZCComponent
 * carry results from the background step to the post-execute step.
 */
package com.zoho.creator.ui.report.pivot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.OpenUrlValueHolder;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;
import com.zoho.creator.ui.report.base.InlineViewFragment;

import java.io.File;
import java.util.List;

public class PivotViewFragment extends InlineViewFragment implements ZCTaskInvoker {

    /**
     * Fragments need a public no-argument constructor so Android can re-create them.
     */
    public PivotViewFragment() {}
    WebView pivotWebView = null;
    String pivotUrl = null;
    /**
     * The state value selects the background work: 1 fetches the URL, 1002 looks the component up
     * again, and any other value does nothing beyond the optional section refresh.
     */
    private int reloadPageId =0,progressBarId=0,state = 1;
    /**
     * isZCComponentObtained is set in doInBackground and read and reset in onPostExecute during
     * state 1002.
     */
    private boolean isZCComponentObtained =false,isAccessedComponent =false,doSync=false,isViewAlreadyFetched = false;
    private Activity mActivity =null;
    private View fragmentView=null;
    private ZCAsyncTask pivotTask;
    private ZCComponent currentZCComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this.getActivity();
        // If the app was restarted from the splash screen, setup stops here and every flag keeps
        // its default of false.
        if(ZCBaseUtil.startAppFromSplashIfAppKilled(this.mActivity)){
            return;
        }
        // These flags come from the hosting activity's intent, not from the fragment arguments.
        isAccessedComponent=this.mActivity.getIntent().getBooleanExtra("isAccessedComponent", false);

        // hasExtra guarantees getExtras is non-null before getBoolean is called on it.
        if(this.mActivity.getIntent().hasExtra("ISFROMSECTION") && this.mActivity.getIntent().getExtras().getBoolean("ISFROMSECTION", false)){
            doSync = true;
        }
        if(getArguments() != null){
            isViewAlreadyFetched = getArguments().getBoolean("IS_VIEW_ALREADY_FETCHED",false);
        }
    }

    /**
     * Returns the activity captured in onCreate, so this is null until onCreate has run.
     */
    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentView = inflater.inflate(R.layout.fragment_pivot_view_layout, container, false);
        // Inline views use the dummyZCComponent from the base class; other views use the globally
        // current component.
        if(isInlineView){
            currentZCComponent = dummyZCComponent;
        }else{
            currentZCComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
        }
        // Without a component, or after a splash restart, nothing is loaded and the inflated
        // layout is returned as it is.
        if(!ZCBaseUtil.startAppFromSplashIfAppKilled(this.mActivity) && currentZCComponent != null) {
            setReloadPageId(R.id.networkerrorlayout);
            setProgressBarId(R.id.relativelayout_progressbar);
            showInlineLoading(fragmentView);

            // When the URL was already fetched, onPostExecute is called directly on the UI thread
            // in state 1, so no task starts.
            if(isViewAlreadyFetched && getArguments() != null) {
                pivotUrl = getArguments().getString("URL_STRING", null);
                onPostExecute();
            } else {
                this.pivotTask = new ZCAsyncTask(this);
                this.pivotTask.execute();
            }
        }
        return this.fragmentView;
    }

    /**
     * Called by the ZCAsyncTask created in this class.
     */
    @Override
    public void doInBackground() throws ZCException {
        // The section list is refreshed only when the current application has a non-empty link
        // name and owner.
        if (isAccessedComponent) {
            ZCApplication zcApp = ZOHOCreator.INSTANCE.getCurrentApplication();
            if (zcApp != null && zcApp.getAppLinkName() != null && zcApp.getAppOwner() != null && zcApp.getAppLinkName().length() > 0
                    && zcApp.getAppOwner().length() > 0) {
                List<ZCSection> currentSectionList = ZOHOCreator.getSectionList(zcApp, false);
                ZOHOCreator.INSTANCE.setCurrentSectionList(currentSectionList);
            }
        }

        if (doSync) {
            doSync = false;
        }

        // State 1 stops after storing the URL, and onPostExecute then loads it.
        if (this.state == 1) {
            pivotUrl = ZOHOCreatorReportUtil.INSTANCE.getPivotReportURL(this.currentZCComponent);
            return;
        }


        if (this.state != 1002) {
            return;
        }


        // Drop the cached section list and look the component up again
        // This path requires a current application to be set.
        String appOwner = ZOHOCreator.INSTANCE.getCurrentApplication().getAppOwner();
        String appLinkName = ZOHOCreator.INSTANCE.getCurrentApplication().getAppLinkName();
        File sectionListMetaFile = ZCFileUtil.INSTANCE.getSectionListMetaFile(appOwner, appLinkName);
        if (sectionListMetaFile.exists()) {
            sectionListMetaFile.delete();
        }

        List<ZCSection> sectionList = ZOHOCreator.getSelectedApplicationDetails(ZOHOCreator.INSTANCE.getCurrentApplication(), false);

        // The first PIVOT_CHART or PIVOT_TABLE component whose name matches becomes the global
        // current component. If none matches, isZCComponentObtained stays false, and onPostExecute
        // shows the "Unable to find" dialog.
        for (int i = 0; i < sectionList.size(); i++) {
            List<ZCComponent> compList = sectionList.get(i).getComponents();
            String componentName = this.currentZCComponent.getComponentName();
            for (int j = 0; j < compList.size(); j++) {
                ZCComponent zcComponent = compList.get(j);
                if (zcComponent.getType().equals(ZCComponentType.PIVOT_CHART) || zcComponent.getType().equals(ZCComponentType.PIVOT_TABLE)) {
                    if (zcComponent.getComponentName().equals(componentName)) {
                        ZOHOCreator.INSTANCE.setCurrentComponent(zcComponent);
                        this.isZCComponentObtained = true;
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void onPostExecute() {
        // The fragment height is set only in state 1; state 1002 exits earlier in this method.
        if (this.state == 1) {
            setFragmentHeight(this.fragmentView);
        }

        if (this.state == 1002) {
            // The flag is reset so that a later 1002 run starts false. The task then reruns in
            // state 1 to fetch the URL of the pivot found (not of the old link name).
            if (this.isZCComponentObtained) {
                this.currentZCComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
                this.pivotTask = new ZCAsyncTask(this);
                this.isZCComponentObtained = false;
                this.state = 1;
                this.pivotTask.execute();
                return;
            }

            // Component not found: the neutral button sets ISLINKNAMEERROR and closes the
            // activity.
            final AlertDialog dialog = ZCBaseUtil.showAlertDialog(this.mActivity, "Unable to find " + this.currentZCComponent.getComponentName(), "");
            View button = ZCBaseUtil.getAlertDialogButton(dialog, AlertDialog.BUTTON_NEUTRAL);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ZCBaseUtil.setUserObject("ISLINKNAMEERROR", true);
                    dialog.dismiss();
                    PivotViewFragment.this.mActivity.finish();
                }
            });


            return;
        }


        // A null or empty URL leaves the WebView unconfigured and unloaded.
        if (this.pivotUrl != null && this.pivotUrl.length() > 0) {

            this.pivotWebView = this.fragmentView.findViewById(R.id.pivot_view);



            this.pivotWebView.getSettings().setUseWideViewPort(true);


            WebSettings settings = this.pivotWebView.getSettings();
            // Built-in zoom lets the user pinch the pivot page, and JavaScript is enabled for the
            // loaded page.
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);

            this.pivotWebView.setWebChromeClient(new PivotWebChromeClient());



            this.pivotWebView.getSettings().setUseWideViewPort(true);
            // Overview mode with a wide viewport fits the page width to the screen.
            this.pivotWebView.getSettings().setLoadWithOverviewMode(true);

            this.pivotWebView.setWebViewClient(new PivotWebViewClient());

            this.pivotWebView.loadUrl(this.pivotUrl);
        }
    }


    /**
     * Only onPageFinished does work, and only for inline views.
     */
    private class PivotWebViewClient extends WebViewClient {
        private PivotWebViewClient() {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebView view, String url) {
            // When loading finishes in an inline view, the loading message is hidden, the title
            // background turns white and the progress bar is hidden.
            if(isInlineView) {
                TextView loadingMsgTV = fragmentView.findViewById(R.id.inlineview_loading_msg);
                if (loadingMsgTV != null) {
                    loadingMsgTV.setVisibility(View.GONE);
                }
                TextView inlineTitle = fragmentView.findViewById(R.id.inlineview_title);
                if (inlineTitle != null) {
                    inlineTitle.setBackgroundColor(Color.WHITE);
                    // The progress bar is hidden only when the inline title view exists. The title
                    // text is shown only if zcHtmlTag asks for a title.
                    fragmentView.findViewById(getProgressBarId()).setVisibility(View.GONE);

                    if (zcHtmlTag != null && zcHtmlTag.hasTitle()) {
                        inlineTitle.setText(ZCBaseUtil.getDisplayNameFromLinkName(currentZCComponent.getComponentName()));
                        inlineTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * JavaScript alerts get the default WebChromeClient handling.
     */
    final class PivotWebChromeClient extends WebChromeClient {
        private PivotWebChromeClient() {
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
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
     * This override and the record, bulk-action, cache, crouton and print overrides below do
     * nothing or return null, false or this fragment's view.
     */
    @Override
    public void handleScriptRefresh(List<ZCOpenUrl> list) {

    }

    @Override
    public void reloadComponent() {

    }

    @Override
    public void setRecordPosition(int recordPosition) {

    }

    @Override
    public void setBulkActionMode(boolean bulkActionMode, ZCAction zcAction, Long recordIDLong, String recordID, String lookUpFieldValue) {

    }

    @Override
    public Bitmap getBitmapFromMemCache(String key) {
        return null;
    }

    @Override
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

    }

    @Override
    public View getFragmentView() {
        return this.fragmentView;
    }

    @Override
    public ZCComponent getZCComponent() {
        return currentZCComponent;
    }

    @Override
    public boolean isOpenedAsPopup() {
        return false;
    }

    @Override
    public ZCReport getZCView() {
        return null;
    }

    @Override
    public void setShowCrouton(boolean showCrouton) {

    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }

    @Override
    public void changeBulkActionScreenToNormalScreen() {

    }

    @Override
    public View getViewToBeFrontForPrint() {
        return null;
    }

    /**
     * viewInterfaceMethodParam is ignored. Each call builds a new task and replaces the stored
     * reference without cancelling the previous task.
     */
    public void setStateAndStartAsyncTask(int state, ZCViewInterface.ViewInterfaceMethodParam viewInterfaceMethodParam) {
        this.state = state;
        this.pivotTask = new ZCAsyncTask(this);
        this.pivotTask.execute();
    }

    public void setValuesForOpenUrl(OpenUrlValueHolder openUrlValueHolder, boolean canShowExit) {

    }

    /**
     * "VIEW" is the type constant this fragment reports for intents.
     */
    @Override
    public String getTypeConstantForIntent() {
        return "VIEW";
    }

    public void onDestroy() {
        // Only the task most recently stored in pivotTask is cancelled.
        if (this.pivotTask != null) {
            this.pivotTask.cancel(true);
        }
        super.onDestroy();
    }
}

/*
 * Shared by the ZML and HTML page fragments. It links inline pages to their parent and lets a root
 * search them, removes children before a re-render, passes Back to inline pages, and switches
 * inline loading and title views. For geolocation it keeps one pending origin and callback:
 * onGeolocationPermissionsShowPrompt stores them, askLocationIfNeeded checks the location
 * providers, showPermissionDialogIfGeolocationEnabled checks or requests the permission, and
 * answerLocationRequest replies once and clears them.
 */
package com.zoho.creator.ui.page;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.zml.android.util.CustomWebChromeClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the page screens (ZML and HTML). A page may hold inline pages (ZML snippets, embedded
 * pages); they form a tree whose root is searched for named iframe containers. It also answers the
 * location requests of its web content.
 */
public abstract class PageBaseFragment extends InlineFragment implements CustomWebChromeClient.WebChromeClientHelper {

    /**
     * Set only by setInlineComponent. The loading and title helpers act only while it is true.
     */
    protected boolean isInlineView = false;
    /** The component an inline page shows, in place of the current component. */
    protected ZCComponent dummyZCComponent;
    /**
     * Tag of an inline page. It supplies the loading message and decides whether the title shows.
     */
    protected ZCHtmlTag zcHtmlTag;
    /** Height an inline page takes when its container wraps its content; 0 or less means none. */
    protected int fragmentHeightTofill = 0;
    /** Request code of the location permission request. */
    protected int locationPermissionRequestMode = 9340;

    /**
     * Set by addInlinePage on the child. A page added some other way keeps null here, and
     * getParentPageFragment falls back to the parent fragment.
     */
    private PageBaseFragment parentPageFragment;
    /**
     * Children added through addInlinePage. They are searched for iframe targets, asked about
     * Back, and removed by clearInlineFragments.
     */
    private final List<PageBaseFragment> inlinePages = new ArrayList<>();
    /**
     * Told when this page is created and when its initial loading finishes.
     */
    private InlineFragment.InlineComponentPrintHelper printHelper;

    private String geolocationOrigin;
    /**
     * One pending request at a time. A new prompt overwrites both the origin and the callback.
     */
    private GeolocationPermissions.Callback geolocationCallback;
    /**
     * Whether the latest askLocationIfNeeded call came from a page load. It is read through
     * isActivityOnLoadBooleanValueForMCLocation.
     */
    private boolean isLocationAskedOnLoad = false;

    public abstract void onScriptOpenUrlExecuted(Intent data);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must be set before onCreate runs, or this notice is missed.
        if (printHelper != null) {
            printHelper.onInlineViewAdded(this);
        }
    }

    /**
     * From this call on, the loading and title helpers treat this page as inline and use htmlTag.
     */
    void setInlineComponent(ZCComponent component, ZCHtmlTag htmlTag, int heightToFill) {
        isInlineView = true;
        dummyZCComponent = component;
        zcHtmlTag = htmlTag;
        fragmentHeightTofill = heightToFill;
    }

    public boolean isEmbedInIframe() {
        // getIframeContainerName comes from InlineFragment. A null or empty name means no iframe.
        return !TextUtils.isEmpty(getIframeContainerName());
    }

    public void setPrintHelper(InlineFragment.InlineComponentPrintHelper printHelper) {
        this.printHelper = printHelper;
    }

    @Override
    public void setInitialLoadingFinished(boolean isFinished) {
        super.setInitialLoadingFinished(isFinished);
        // Only a change to finished is reported. false is passed up without a notice.
        if (isFinished && printHelper != null) {
            printHelper.onIntialLoadingFinished();
        }
    }

    public void addInlinePage(PageBaseFragment page) {
        // Links both ways, so the root can be found from a child and the children searched from
        // the root. Adding the same page twice lists it twice.
        page.parentPageFragment = this;
        inlinePages.add(page);
    }

    public PageBaseFragment getParentPageFragment() {
        // A child added only through the fragment manager still finds a PageBaseFragment parent
        // fragment.
        if (parentPageFragment == null && getParentFragment() instanceof PageBaseFragment) {
            return (PageBaseFragment) getParentFragment();
        }
        return parentPageFragment;
    }

    public PageBaseFragment getRootPage(PageBaseFragment page) {
        // Walks up from the given page, not from this one. For a chain A → B → C, getRootPage(C)
        // returns A, and null gives null.
        while (page != null && page.getParentPageFragment() != null) {
            page = page.getParentPageFragment();
        }
        return page;
    }

    /** The HTML page in page's tree that declares an iframe named target, or null. */
    public HTMLPageFragment getTargetIframeContainer(PageBaseFragment page, String target) {
        // Depth-first, this page before its children and children in insertion order, so the first
        // match wins. If both a root and its child declare t, the root is returned.
        if (page == null || TextUtils.isEmpty(target)) {
            return null;
        }
        if (page instanceof HTMLPageFragment) {
            List<String> targetNames = ((HTMLPageFragment) page).getTargetNamesList();
            // A null list of target names counts as no names.
            if (targetNames != null && targetNames.contains(target)) {
                return (HTMLPageFragment) page;
            }
        }
        for (PageBaseFragment inlinePage : page.inlinePages) {
            HTMLPageFragment container = getTargetIframeContainer(inlinePage, target);
            if (container != null) {
                return container;
            }
        }
        return null;
    }

    /** Removes the inline pages shown inside this page, before it is rendered again. */
    public void clearInlineFragments() {
        // Pages no longer added are only dropped from the list. commitAllowingStateLoss lets the
        // removal run after state was saved, but then it is lost if that state is restored.
        for (PageBaseFragment page : inlinePages) {
            if (page.isAdded()) {
                page.getParentFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
            }
        }
        inlinePages.clear();
    }

    /** Removes the embedded components (reports, forms) shown inside this page, before it is rendered again. */
    public void clearZCViewInterfaces() {
        // getChildFragmentManager throws when the fragment is not attached, so unattached pages
        // are skipped.
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Child pages are kept here and left to clearInlineFragments.
            if (!(fragment instanceof PageBaseFragment)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** True when an inline page consumed the back press. */
    public boolean dispatchOnBackPressed() {
        // Iterates a copy, so a child that changes inlinePages while handling Back does not
        // disturb the loop. The first child that consumes Back stops the rest.
        for (PageBaseFragment page : new ArrayList<>(inlinePages)) {
            if (page.interceptBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void showInlineLoading(View view) {
        setInlineLoadingVisibility(view, View.VISIBLE);
    }

    public void finishInlineLoading(View view) {
        setInlineLoadingVisibility(view, View.GONE);
    }

    private void setInlineLoadingVisibility(View view, int visibility) {
        // Pages that are not inline, and null views, are left untouched.
        if (!isInlineView || view == null) {
            return;
        }
        View progressBar = view.findViewById(R.id.relativelayout_progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
        TextView loadingMessage = view.findViewById(R.id.inlineview_loading_msg);
        // The message view changes only when the tag has a non-empty loading message. Otherwise it
        // keeps the visibility from its layout.
        if (loadingMessage != null && zcHtmlTag != null && !TextUtils.isEmpty(zcHtmlTag.getLoadingMessage())) {
            loadingMessage.setText(zcHtmlTag.getLoadingMessage());
            loadingMessage.setVisibility(visibility);
        }
    }

    /** An inline page shows the component's name above it unless its tag turns the title off. */
    public void setInlineViewTitle(View view, ZCComponent component) {
        View titleLayout = view == null ? null : view.findViewById(R.id.individual_view_title_layout);
        if (titleLayout == null) {
            return;
        }
        // Shown for an inline page with a component when there is no tag or the tag's hasTitle is
        // true. A page that is not inline always hides it.
        boolean showTitle = isInlineView && component != null && (zcHtmlTag == null || zcHtmlTag.hasTitle());
        titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        TextView title = titleLayout.findViewById(R.id.inlineview_title);
        if (showTitle && title != null) {
            title.setText(component.getComponentName());
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Storing the pair lets a later permission result answer this prompt.
        geolocationOrigin = origin;
        geolocationCallback = callback;
        // A prompt from web content is recorded as not coming from a page load.
        askLocationIfNeeded(false);
    }

    /**
     * Answers a pending location request of the page's web content: asks to turn location on
     * (request code 9339) when it is off, otherwise asks for the permission.
     */
    public void askLocationIfNeeded(boolean isOnLoad) {
        // Recorded even when nothing is pending, so the flag reflects the latest call.
        isLocationAskedOnLoad = isOnLoad;
        if (geolocationCallback == null || getActivity() == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Settings open only when the GPS and network providers are both off. A null manager skips
        // this check and goes to the permission step.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9339);
        } else {
            showPermissionDialogIfGeolocationEnabled(locationPermissionRequestMode, isOnLoad);
        }
    }

    public boolean isActivityOnLoadBooleanValueForMCLocation() {
        return isLocationAskedOnLoad;
    }

    public void showPermissionDialogIfGeolocationEnabled(int requestCode, boolean isOnLoad) {
        if (geolocationCallback == null || getActivity() == null) {
            return;
        }
        // Fine location alone decides, so a grant of coarse location only still leads to a
        // request.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            answerLocationRequest(true);
        } else {
            // Asks for fine and coarse location together. The answer arrives in
            // onRequestPermissionsResult with this request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestMode) {
            // Only the first result, for fine location, decides. An empty result, as from a
            // cancelled request, denies.
            answerLocationRequest(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void answerLocationRequest(boolean allow) {
        if (geolocationCallback != null) {
            // With retain set to false the web view does not keep the choice, so each new prompt
            // is answered afresh.
            geolocationCallback.invoke(geolocationOrigin, allow, false);
            // Cleared so that a later result cannot answer the same request twice.
            geolocationCallback = null;
            geolocationOrigin = null;
        }
    }
}

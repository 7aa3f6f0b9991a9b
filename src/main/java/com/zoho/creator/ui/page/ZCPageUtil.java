/*
 * Support code for page screens. It turns an embed's query string into a ZCHtmlTag of on/off
 * switches and field values, and it tests URLs and section lists for embeddable components. It
 * also builds the fragments that show an embedded form, report, page or record summary. The
 * get*View methods pair each fragment with a fresh FrameLayout and queue a transaction that adds
 * it there, so the caller gets back a view to place in its layout. Form and report fragments come
 * from module helpers found through ZCBaseDelegate, while page fragments are created here.
 */
package com.zoho.creator.ui.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.report.ReportProperties;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Helpers of the page screens: the server's base URL, component look-ups, and the fragments and
 * views that embed a form, report, page or record summary inside a page. The boolean isFromZMLPage
 * tells the embedded component it sits in a ZML page rather than an HTML page.
 */
public final class ZCPageUtil {

    /**
     * Kept in lower case, because isCreatorEmbedUrl compares them against the lower-cased URL.
     */
    private static final String[] EMBED_URL_MARKERS = {"/form-embed/", "/report-embed/", "/view-embed/", "/page-embed/", "/record-summary/", "/record-edit/"};

    private ZCPageUtil() {
    }

    /** Base URL of page content, so relative links resolve against the server. */
    public static String getCreatorLiveUrl() {
        return ZCBaseUtil.getCreatorServerDomainWithPrefix();
    }

    public static String getDisplayNameFromLinkName(String linkName) {
        return ZCBaseUtil.getDisplayNameFromLinkName(linkName);
    }

    /**
     * Reads an embed's "key=value" parameters (keys in any case). zc_title, zc_header, zc_footer,
     * zc_export, zc_addrecord, zc_bulkedit, zc_bulkduplicate, zc_bulkdelete, zc_autofilter, zc_search,
     * zc_groupby, zc_customfilter, zc_sort and zc_recordscount turn that part off with "false";
     * zc_loadingmsg is the loading message. Any other parameter is a field value of the component,
     * kept as given in fieldValueParams.
     */
    public static ZCHtmlTag getHtmlTagParamsForInlineTags(String[] params, boolean isFromZMLPage) {
        ZCHtmlTag htmlTag = new ZCHtmlTag();
        StringBuilder fieldValues = new StringBuilder();
        for (String param : params) {
            int equals = param.indexOf('=');
            // A piece without '=' is all key and gets an empty value. Keys are trimmed and
            // lower-cased, so " ZC_Title=false" reaches the zc_title case.
            String key = (equals < 0 ? param : param.substring(0, equals)).trim().toLowerCase();
            // Only the value is URL-decoded; the key and the text kept for field values are not.
            String value = equals < 0 ? "" : decode(param.substring(equals + 1));
            // Anything but "false" (any case, spaces ignored) turns the switch on, an empty value
            // included: "zc_search" alone or "zc_search=no" both enable search, while
            // "zc_search=%20FALSE" decodes to " FALSE" and disables it.
            boolean isOn = !"false".equalsIgnoreCase(value.trim());
            switch (key) {
                // An empty key comes from an empty piece, such as the one before a leading '&', or
                // from a piece like "=x"; it is dropped.
                case "": break;
                case "zc_title": htmlTag.setHasTitle(isOn); break;
                case "zc_header": htmlTag.setHeaderMenuAllowed(isOn); break;
                case "zc_footer": htmlTag.setFooterMenuAllowed(isOn); break;
                case "zc_export": htmlTag.setRecordExportAllowed(isOn); break;
                case "zc_addrecord": htmlTag.setAddRecordAllowed(isOn); break;
                case "zc_bulkedit": htmlTag.setBulkEditAllowed(isOn); break;
                case "zc_bulkduplicate": htmlTag.setBulkDuplicateAllowed(isOn); break;
                case "zc_bulkdelete": htmlTag.setBulkDeleteAllowed(isOn); break;
                case "zc_autofilter": htmlTag.setAutoFilterAllowed(isOn); break;
                case "zc_search": htmlTag.setSearchAllowed(isOn); break;
                case "zc_groupby": htmlTag.setGroupByAllowed(isOn); break;
                case "zc_customfilter": htmlTag.setCustomFilterAllowed(isOn); break;
                case "zc_sort": htmlTag.setSortAllowed(isOn); break;
                case "zc_recordscount": htmlTag.setShowRecordsCount(isOn); break;
                case "zc_loadingmsg": htmlTag.setLoadingMessage(value); break;
                default:
                    // Unknown pieces are kept trimmed but undecoded and rejoined with '&':
                    // "name=Bob", "zc_title=false", "age=3" give "name=Bob&age=3". A repeated
                    // switch is applied each time, so its last piece wins.
                    fieldValues.append(fieldValues.length() > 0 ? "&" : "").append(param.trim());
            }
        }
        // With no field-value pieces this is the empty string, never null.
        htmlTag.setFieldValueParams(fieldValues.toString());
        return htmlTag;
    }

    /**
     * URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters. A malformed escape
     * such as "50%" throws IllegalArgumentException, and the raw text is then kept.
     */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    public static ZCHtmlTag getHtmlTagParamsForInlineTags(String queryParams, boolean isFromZMLPage) {
        // A null query string yields a tag with its defaults and empty field values. String.split
        // drops trailing empty pieces, so "a=1&" gives one piece.
        return getHtmlTagParamsForInlineTags(queryParams == null ? new String[0] : queryParams.split("&"), isFromZMLPage);
    }

    /** True when a component (visible or hidden) of the sections has this link name. */
    public static boolean isComponentHasPermission(String componentLinkName, List<ZCSection> sections) {
        if (componentLinkName == null || sections == null) {
            return false;
        }
        for (ZCSection section : sections) {
            // Visible components are checked before hidden ones, and the first match returns. A
            // null component list is skipped by hasComponent.
            if (hasComponent(section.getComponents(), componentLinkName) || hasComponent(section.getHiddenComponents(), componentLinkName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasComponent(List<ZCComponent> components, String componentLinkName) {
        if (components != null) {
            for (ZCComponent component : components) {
                // The match is exact and case-sensitive, with equals called on the argument
                // already checked for null, so a component with a null link name never matches.
                if (componentLinkName.equals(component.getComponentLinkName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A server URL (or server-relative path) of an embedded form, report, page or record. */
    public static boolean isCreatorEmbedUrl(String url) {
        // A server-relative path is accepted without a host check; an absolute URL must pass
        // ZOHOCreator.isCreatorLiveUrl. TextUtils.isEmpty rejects both null and empty URLs.
        if (TextUtils.isEmpty(url) || !(url.startsWith("/") || ZOHOCreator.isCreatorLiveUrl(url))) {
            return false;
        }
        String lowerCaseUrl = url.toLowerCase();
        for (String marker : EMBED_URL_MARKERS) {
            // A marker may occur anywhere, query included: "/app/Report-Embed/Orders" lower-cases
            // to a string containing "/report-embed/", so it counts as an embed.
            if (lowerCaseUrl.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /** Inline content goes into the child fragment manager of the page shown by the activity. */
    public static FragmentManager getFragmentManagerForInline(Activity activity) {
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            // The first PageBaseFragment in the manager's list that is added wins. If none is,
            // inline content falls back to the activity's own manager.
            if (fragment instanceof PageBaseFragment && fragment.isAdded()) {
                return fragment.getChildFragmentManager();
            }
        }
        return fragmentManager;
    }

    public static Fragment getFragmentForEmbedPage(ZCComponent component, ZCHtmlTag htmlTag, int height, boolean isFromZMLPage,
                                                   InlineFragment.InlineComponentPrintHelper printHelper, PageBaseFragment parentPage) {
        // Only the ZML_PAGE type gets a ZMLPageFragment; every other type, null included, is shown
        // as an HTML page.
        PageBaseFragment page = ZCComponentType.ZML_PAGE.equals(component.getType()) ? new ZMLPageFragment() : new HTMLPageFragment();
        page.setInlineComponent(component, htmlTag, height);
        page.setPrintHelper(printHelper);
        if (parentPage != null) {
            // When a parent page is given, it is told of the new page through addInlinePage;
            // without one the page is only returned.
            parentPage.addInlinePage(page);
        }
        return page;
    }

    public static Fragment getFragmentForEmbedZCForm(ZCComponent component, ZCHtmlTag htmlTag, PageBaseFragment parentPage, boolean isFromZMLPage) {
        return ZCBaseDelegate.getHelper(FormModuleUIHelper.class).getFormFragmentToEmbedZCForm(component, htmlTag, null, parentPage, isFromZMLPage);
    }

    public static Fragment getFragmentForEmbedZCView(ZCComponent component, ZCHtmlTag htmlTag, int height, PageBaseFragment parentPage, boolean isFromZMLPage,
                                                     InlineFragment.InlineComponentPrintHelper printHelper, ReportProperties properties) {
        return ZCBaseDelegate.getHelper(ReportModuleUIHelper.class).getFragmentForEmbedView(component, htmlTag, height, parentPage, isFromZMLPage, printHelper, properties);
    }

    public static Fragment getFragmentForEmbedRecordSummary(ZCComponent component, ZCHtmlTag htmlTag, boolean isFromZMLPage, String recLinkId) {
        return ZCBaseDelegate.getHelper(ReportModuleUIHelper.class).getFragmentForEmbedRecordSummary(component, htmlTag, isFromZMLPage, recLinkId);
    }

    /**
     * The get*View methods return a container showing the embed's fragment, added to fragmentManager
     * (when null, to the page's child fragment manager) under tag, so it can be found to refresh it.
     */
    public static View getViewForEmbedZCForm(Activity activity, ZCComponent component, ZCHtmlTag htmlTag, PageBaseFragment parentPage, boolean isFromZMLPage,
                                             FragmentManager fragmentManager, int minimumHeight, String tag) {
        Fragment fragment = getFragmentForEmbedZCForm(component, htmlTag, parentPage, isFromZMLPage);
        // If fragmentManager is null, parentPage must not be null, since its child fragment
        // manager is read here.
        return getEmbedContainer(activity, fragment, fragmentManager != null ? fragmentManager : parentPage.getChildFragmentManager(), minimumHeight, tag);
    }

    public static View getViewForEmbedZCView(Activity activity, ZCComponent component, ZCHtmlTag htmlTag, int height, int minimumHeight, PageBaseFragment parentPage,
                                             FragmentManager fragmentManager, boolean isFromZMLPage, InlineFragment.InlineComponentPrintHelper printHelper,
                                             ReportProperties properties, String tag) {
        Fragment fragment = getFragmentForEmbedZCView(component, htmlTag, height, parentPage, isFromZMLPage, printHelper, properties);
        return getEmbedContainer(activity, fragment, fragmentManager != null ? fragmentManager : parentPage.getChildFragmentManager(), minimumHeight, tag);
    }

    public static View getViewForEmbedPage(Activity activity, ZCComponent component, ZCHtmlTag htmlTag, int height, int minimumHeight, FragmentManager fragmentManager,
                                           boolean isFromZMLPage, InlineFragment.InlineComponentPrintHelper printHelper, PageBaseFragment parentPage) {
        Fragment fragment = getFragmentForEmbedPage(component, htmlTag, height, isFromZMLPage, printHelper, parentPage);
        // Page embeds are added with no tag, so findFragmentByTag cannot find them later.
        return getEmbedContainer(activity, fragment, fragmentManager != null ? fragmentManager : parentPage.getChildFragmentManager(), minimumHeight, null);
    }

    public static View getViewForEmbedRecordSummary(Activity activity, ZCComponent component, ZCHtmlTag htmlTag, int minimumHeight, FragmentManager fragmentManager,
                                                    boolean isFromZMLPage, String recLinkId) {
        Fragment fragment = getFragmentForEmbedRecordSummary(component, htmlTag, isFromZMLPage, recLinkId);
        // Unlike the other get*View methods, a record summary needs no parent page: without a
        // manager it uses getFragmentManagerForInline on the activity.
        return getEmbedContainer(activity, fragment, fragmentManager != null ? fragmentManager : getFragmentManagerForInline(activity), minimumHeight, null);
    }

    private static FrameLayout getEmbedContainer(Activity activity, Fragment fragment, FragmentManager fragmentManager, int minimumHeight, String tag) {
        FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A generated id lets the transaction target this container, and generated ids do not
        // repeat, so several embeds on one page do not collide.
        container.setId(View.generateViewId());
        // A negative minimum height is clamped to 0.
        container.setMinimumHeight(Math.max(0, minimumHeight));
        // With a null fragment nothing is queued, and the empty container is still returned.
        if (fragment != null) {
            // The commit is queued rather than run now, and it is allowed after the host saved its
            // state; in that case the addition can be lost on restore. The fragment manager looks
            // the id up in its host's views when the transaction runs, so the caller must attach
            // the returned container before then.
            fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitAllowingStateLoss();
        }
        return container;
    }
}

/*
 * Implements the report module's UI hooks that other screens call: printing a record or a report,
 * building the record summary intent and fragments, embedding a report in a page, and reloading an
 * embedded report. Printing goes through ZCViewUtil's PDF download when the component names a
 * record, else through ReportPrinter's HTML print. Embedded reports come from the same factory
 * ReportActivity uses, then get their component, tag and height set.
 */
package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.report.ReportProperties;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface;

public class ReportModuleUIHelperImpl implements ReportModuleUIHelper {

    @Override
    /**
     * The record named by recLinkID in the component's query string is printed from its PDF; without
     * one, the whole report.
     */
    public void doPrintOrPDFActionForRecord(Activity activity, ZCComponent component, String fileName, boolean isPdf) {
        String recordId = DetailViewFragment.getRecLinkId(component);
        // A null or non-numeric recLinkID such as "abc" prints the whole report with no
        // orientation or paper size given; "1024" prints the PDF of record 1024.
        if (recordId == null || !TextUtils.isDigitsOnly(recordId)) {
            ReportPrinter.print(activity, component, fileName, isPdf, null, null);
            return;
        }
        // Built from the component's identifiers only, without fetching the report, and passed to
        // the PDF download.
        ZCReport report = new ZCReport(component.getAppOwner(), component.getAppLinkName(), component.getType(), component.getComponentName(),
                component.getComponentLinkName(), component.getComponentId(), null);
        // A file name "Invoice" becomes "Invoice.pdf"; an empty one passes null, so the download
        // names the file from the link name and record id.
        ZCViewUtil.fetchPdfFileAndShowPrintScreen(activity, report, Long.parseLong(recordId), ZCViewUtil.getPreparingDialogCallback(activity),
                TextUtils.isEmpty(fileName) ? null : fileName + ".pdf");
    }

    @Override
    public Intent getIntentToOpenRecordSummary(Activity activity, ZCComponent component) {
        // Only the flag travels in the intent; ReportActivity takes its component from
        // getCurrentComponentToShow, not from the component argument.
        return new Intent(activity, ReportActivity.class).putExtra(ReportActivity.IS_RECORD_SUMMARY, true);
    }

    @Override
    public void handleUnableToOpenUrl(Activity activity) {
        // A screen opened only to show a link's target has nothing else to show.
        if (activity.getIntent().getBooleanExtra("FROM_LINK_URL", false)) {
            activity.finish();
        }
    }

    @Override
    public Fragment getFragmentForEmbedRecordSummary(ZCComponent component, ZCHtmlTag htmlTag, boolean isOpenedAsPopup, String recLinkId) {
        return DetailViewFragment.newInstance(component, recLinkId);
    }

    @Override
    public Fragment getFragmentForEmbedView(ZCComponent component, ZCHtmlTag htmlTag, int defaultHeight, Fragment parentFragment,
                                            boolean isOpenedAsPopup, InlineFragment.InlineComponentPrintHelper printHelper, ReportProperties reportProperties) {
        InlineViewFragment fragment = ReportActivity.newReportFragment(component.getType(), false);
        // These fields make a ReportFragment's onCreate use this component rather than the current
        // one.
        fragment.isInlineView = true;
        fragment.dummyZCComponent = component;
        fragment.zcHtmlTag = htmlTag;
        // A report that scrolls by itself fills its container (the page holds only it).
        fragment.fragmentHeightTofill = reportProperties != null && reportProperties.isAutoScrollingEnabled() ? -1 : defaultHeight;
        if (printHelper != null) {
            printHelper.onInlineViewAdded(fragment);
        }
        return fragment;
    }

    @Override
    public void refreshReportOnRelatedElementChangeInPage(Fragment fragment) {
        Fragment report = ZCBaseDelegate.getHelper(ListReportInterface.class).processRefreshReportOnRelatedElementChangeInPage(fragment);
        // The helper may return null or a fragment of another kind; only a ZCFragment is reloaded.
        if (report instanceof ZCFragment) {
            ((ZCFragment) report).reloadComponent();
        }
    }
}

/*
 * Hooks into the report module. They cover printing a record or saving it as PDF, opening a record
 * summary, and reacting to a URL that cannot be opened. They also build fragments that embed a
 * record summary or a report in a page, and refresh a report after a related element in its page
 * changes. The print helper passed with an embedded view is the InlineComponentPrintHelper type
 * that PageBaseFragment notifies.
 */
package com.zoho.creator.ui.base.interfaces;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.report.ReportProperties;
import com.zoho.creator.ui.base.InlineFragment;

public interface ReportModuleUIHelper {

    void doPrintOrPDFActionForRecord(Activity activity, ZCComponent component, String fileName, boolean isPdf);

    Intent getIntentToOpenRecordSummary(Activity activity, ZCComponent component);

    void handleUnableToOpenUrl(Activity activity);

    Fragment getFragmentForEmbedRecordSummary(ZCComponent component, ZCHtmlTag htmlTag, boolean isOpenedAsPopup, String recLinkId);

    Fragment getFragmentForEmbedView(ZCComponent component, ZCHtmlTag htmlTag, int defaultHeight, Fragment parentFragment, boolean isOpenedAsPopup, InlineFragment.InlineComponentPrintHelper printHelper, ReportProperties reportProperties);

    void refreshReportOnRelatedElementChangeInPage(Fragment fragment);
}

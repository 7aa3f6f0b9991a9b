package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.report.ReportProperties;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;

public class ReportModuleUIHelperImpl implements ReportModuleUIHelper {

    @Override
    public void doPrintOrPDFActionForRecord(Activity activity, ZCComponent component, String fileName, boolean isPdf) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    @Override
    public Intent getIntentToOpenRecordSummary(Activity activity, ZCComponent component) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    @Override
    public void handleUnableToOpenUrl(Activity activity) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    @Override
    public Fragment getFragmentForEmbedRecordSummary(ZCComponent component, ZCHtmlTag htmlTag, boolean isOpenedAsPopup, String recLinkId) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    @Override
    public Fragment getFragmentForEmbedView(ZCComponent component, ZCHtmlTag htmlTag, int defaultHeight, Fragment parentFragment,
                                            boolean isOpenedAsPopup, InlineFragment.InlineComponentPrintHelper printHelper, ReportProperties reportProperties) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 12");
    }

    @Override
    public void refreshReportOnRelatedElementChangeInPage(Fragment fragment) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 12");
    }
}

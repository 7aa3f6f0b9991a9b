package com.zoho.creator.ui.report.listreport;

import com.zoho.creator.ui.report.base.ReportFragment;

public class ListReportFragment extends ReportFragment {

    /** Takes the state named by typeConstantForIntent and shows the link-name error. */
    public void setState(String typeConstantForIntent) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }
}

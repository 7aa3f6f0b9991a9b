package com.zoho.creator.ui.report.listreport;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;
import com.zoho.creator.ui.report.base.ReportFragment;

import java.util.List;

/** The report as a table; a row's "more" icon opens the popup of its remaining actions (TableViewFragment$32). */
public class TableViewFragment extends ReportFragment implements ZCViewInterface {

    PopupWindow popup;
    Display display;
    Snackbar snackBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        display = mActivity.getWindowManager().getDefaultDisplay();
    }

    @Override
    public boolean isTableViewFragment() {
        return true;
    }

    void dismissSnackBar() {
        if (snackBar != null) {
            snackBar.dismiss();
            snackBar = null;
        }
    }

    List<Long> getSelectedRecordsIDForCustomSummaryPrint() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 8");
    }

    View getBottomSheetFragment() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    int getHeaderLayoutWidthForBottomSheet() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }
}

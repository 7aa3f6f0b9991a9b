package com.zoho.creator.ui.report.listreport;

import android.view.View;
import android.widget.AdapterView;

import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCActionType;
import com.zoho.creator.ui.report.base.ZCViewUtil;

import java.util.List;

class TableViewFragment$32$1 implements AdapterView.OnItemClickListener {
    final TableViewFragment$32 outer;
    final int revealedIconsCount;

    TableViewFragment$32$1(TableViewFragment$32 outer, int revealedIconsCount) {
        this.outer = outer;
        this.revealedIconsCount = revealedIconsCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup lists only the actions from revealedIconsCount onward, so the row position is
        // shifted by that count. For example, with 3 revealed icons, row 0 is action 3.
        if(((ZCAction) outer.navigationMenuAction.getActions().get(position + revealedIconsCount)).getType() == ZCActionType.PRINT && ZCViewUtil.isCustomSummaryPrintAction(outer.fragment.zcReport)){
            List<Long> printRecord = outer.fragment.getSelectedRecordsIDForCustomSummaryPrint();
            // Only the first selected record is printed, and an empty selection prints nothing.
            if(printRecord.size() > 0){
                ZCViewUtil.fetchPdfFileAndShowPrintScreen(outer.fragment.mActivity, outer.fragment.zcReport, printRecord.get(0), new TableViewFragment$32$1$1(this),null);
            }

        }else{
            // With recordPosition 4 and sectionIndex 1, the position passed on is 6.
            ZCViewUtil.executeAction(outer.fragment.getActivity(), outer.fragment, (ZCAction) outer.navigationMenuAction.getActions().get(position + revealedIconsCount), outer.zcRecord, (outer.recordPosition + outer.sectionIndex) + 1, outer.sectionIndex, outer.itemIndexInSection, null, outer.fragment.zcReport, false, outer.fragment);
        }
        // Closes the popup whichever branch ran.
        outer.fragment.popup.dismiss();
    }
}

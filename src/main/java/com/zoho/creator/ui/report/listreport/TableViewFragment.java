package com.zoho.creator.ui.report.listreport;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCActionType;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordAction;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;
import com.zoho.creator.ui.report.base.MediaFieldCells;
import com.zoho.creator.ui.report.base.ReportFragment;
import com.zoho.creator.ui.report.base.ZCViewUtil;

import java.util.ArrayList;
import java.util.List;

/** The report as a table; a row's "more" icon opens the popup of its remaining actions (TableViewFragment$32). */
public class TableViewFragment extends ReportFragment implements ZCViewInterface {

    private static final int REVEALED_ICONS_COUNT = 1;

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

    /** The records selected in bulk action mode, in the order they were selected. */
    List<Long> getSelectedRecordsIDForCustomSummaryPrint() {
        return new ArrayList<>(selectedRecordIds);
    }

    /** The bar that counts the selected records in bulk action mode. */
    View getBottomSheetFragment() {
        return fragmentView.findViewById(R.id.report_bottom_sheet);
    }

    int getHeaderLayoutWidthForBottomSheet() {
        return fragmentView.findViewById(R.id.report_header_layout).getWidth();
    }

    @Override
    public Snackbar showMessage(String message) {
        snackBar = super.showMessage(message);
        return snackBar;
    }

    @Override
    protected View createValueView(LinearLayout valuesLayout, ZCRecord record, ZCRecordValue value) {
        if (MediaFieldCells.isMediaField(value.getField().getType()) && !value.getValue().isEmpty()) {
            return MediaFieldCells.createTableCell(this, mActivity, zcReport, record, value);
        }
        return super.createValueView(valuesLayout, record, value);
    }

    /** Adds the icons of the record's first actions and, when it has more, the more icon opening the others. */
    @Override
    protected void bindRow(View row, ZCRecord record, int position) {
        super.bindRow(row, record, position);
        LinearLayout actionsLayout = row.findViewById(R.id.report_row_actions);
        ZCRecordAction recordAction = zcReport.getRecordAction();
        List<ZCAction> actions = recordAction.getActions();
        int revealedIconsCount = Math.min(REVEALED_ICONS_COUNT, actions.size());
        for (int i = 0; i < revealedIconsCount; i++) {
            ZCAction action = actions.get(i);
            ImageView icon = createActionIcon(getActionIcon(action.getType()), action.getActionDisplayName());
            icon.setOnClickListener(view -> {
                dismissSnackBar();
                ZCViewUtil.executeAction(mActivity, this, action, record, position + 1, 0, position, null, zcReport, false, this);
            });
            actionsLayout.addView(icon);
        }
        if (actions.size() > revealedIconsCount) {
            ImageView more = createActionIcon(android.R.drawable.ic_menu_more, getString(R.string.report_label_moreactions));
            more.setOnClickListener(new TableViewFragment$32(this, revealedIconsCount, recordAction, record, position, 0, position));
            actionsLayout.addView(more);
        }
    }

    private ImageView createActionIcon(int drawable, String name) {
        ImageView icon = new ImageView(mActivity);
        int size = ZCBaseUtil.dp2px(40, mActivity);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageResource(drawable);
        icon.setContentDescription(name);
        return icon;
    }

    private static int getActionIcon(ZCActionType type) {
        switch (type) {
            case DELETE:
                return android.R.drawable.ic_menu_delete;
            case OPEN_URL_IN_BROWSER:
                return android.R.drawable.ic_menu_view;
            case SEND_MAIL_TO:
                return android.R.drawable.ic_menu_send;
            case PRINT:
                return android.R.drawable.ic_menu_save;
            default:
                return android.R.drawable.ic_menu_manage;
        }
    }
}

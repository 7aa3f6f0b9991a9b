/*
 * Shows a report as a table and adds action icons to each row. The first REVEALED_ICONS_COUNT
 * actions of the report's record action become icons, and the remaining actions go into a popup
 * opened by a more icon. A tap on an icon or a popup row first closes any snackbar this fragment
 * showed, then runs the action through ZCViewUtil.executeAction. A print action on a custom
 * summary report is handled differently: it fetches a PDF for the first selected record. The
 * nested listener classes read the popup, display and snackbar fields through their fragment
 * reference.
 */
package com.zoho.creator.ui.report.listreport;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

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

/** The report as a table; a row's "more" icon opens the popup of its remaining actions (MoreActionsClickListener). */
public class TableViewFragment extends ReportFragment implements ZCViewInterface {

    /**
     * With 1 and three actions, a row shows one action icon plus a more icon, and the popup lists
     * the other two actions.
     */
    private static final int REVEALED_ICONS_COUNT = 1;

    /**
     * Holds the popup from the latest more-icon tap; each tap replaces it, and choosing a popup
     * row dismisses it.
     */
    PopupWindow popup;
    /**
     * Read once in onCreate and used later as the popup's x position.
     */
    Display display;
    /**
     * Kept so that starting an action can close the message from showMessage; it is null when no
     * message is showing or after dismissSnackBar.
     */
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

    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    void dismissSnackBar() {
        if (snackBar != null) {
            snackBar.dismiss();
            snackBar = null;
        }
    }

    /** The records selected in bulk action mode, in the order they were selected. */
    List<Long> getSelectedRecordsIDForCustomSummaryPrint() {
        // Returns a new list, so the print path keeps a fixed set of ids even if the selection
        // changes afterwards.
        return new ArrayList<>(selectedRecordIds);
    }

    /** The bar that counts the selected records in bulk action mode. */
    View getBottomSheetFragment() {
        return fragmentView.findViewById(R.id.report_bottom_sheet);
    }

    /**
     * View.getWidth returns 0 until the header has been laid out.
     */
    int getHeaderLayoutWidthForBottomSheet() {
        return fragmentView.findViewById(R.id.report_header_layout).getWidth();
    }

    @Override
    public Snackbar showMessage(String message) {
        // The snackbar is stored before it is returned, so dismissSnackBar can close it when an
        // action starts.
        snackBar = super.showMessage(message);
        return snackBar;
    }

    @Override
    protected View createValueView(LinearLayout valuesLayout, ZCRecord record, ZCRecordValue value) {
        // Media fields with a non-empty value get a table-specific cell; an empty media value and
        // every other field type fall through to the base cell.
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
        // Math.min keeps the loop inside the list. With no actions, the row gets neither action
        // icons nor a more icon.
        int revealedIconsCount = Math.min(REVEALED_ICONS_COUNT, actions.size());
        for (int i = 0; i < revealedIconsCount; i++) {
            ZCAction action = actions.get(i);
            ImageView icon = createActionIcon(getActionIcon(action.getType()), action.getActionDisplayName());
            // Each listener captures its own action and the row's record and position.
            icon.setOnClickListener(view -> {
                dismissSnackBar();
                // Passes position + 1 as the record position, section 0, and position as the item
                // index; the popup path yields the same numbers from recordPosition + sectionIndex
                // + 1.
                ZCViewUtil.executeAction(mActivity, this, action, record, position + 1, 0, position, null, zcReport, false, this);
            });
            actionsLayout.addView(icon);
        }
        // The more icon is added only when some actions were left out; with one action and one
        // revealed icon, it is not added.
        if (actions.size() > revealedIconsCount) {
            ImageView more = createActionIcon(android.R.drawable.ic_menu_more, getString(R.string.report_label_moreactions));
            // Section 0 and the row position as item index lead the popup to compute the same
            // position + 1 as the icon path.
            more.setOnClickListener(new MoreActionsClickListener(this, revealedIconsCount, recordAction, record, position, 0, position));
            actionsLayout.addView(more);
        }
    }

    private ImageView createActionIcon(int drawable, String name) {
        ImageView icon = new ImageView(mActivity);
        // Every icon is the same square size, and ScaleType.CENTER draws the drawable centered at
        // its own size without scaling it.
        int size = ZCBaseUtil.dp2px(40, mActivity);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageResource(drawable);
        // The icon has no text, so the action's display name serves as its accessibility label.
        icon.setContentDescription(name);
        return icon;
    }

    /**
     * Maps the four listed action types to platform menu drawables; every other type gets the
     * manage drawable.
     */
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

    /**
     * Opens an overflow popup listing the record's actions that are not already shown as icons.
     */
    static class MoreActionsClickListener implements View.OnClickListener {
        /**
         * Gives the popup and the item listener access to the fragment's report, activity, display
         * and popup field.
         */
        final TableViewFragment fragment;
        final int revealedIconsCount;
        /**
         * The popup's rows come from this action list, starting at index revealedIconsCount.
         */
        final ZCRecordAction navigationMenuAction;
        final ZCRecord zcRecord;
        /**
         * These three values are stored only so that MoreActionItemClickListener can build
         * executeAction's position arguments.
         */
        final int recordPosition;
        final int sectionIndex;
        final int itemIndexInSection;

        MoreActionsClickListener(TableViewFragment fragment, int revealedIconsCount, ZCRecordAction navigationMenuAction, ZCRecord zcRecord, int recordPosition, int sectionIndex, int itemIndexInSection) {
            this.fragment = fragment;
            this.revealedIconsCount = revealedIconsCount;
            this.navigationMenuAction = navigationMenuAction;
            this.zcRecord = zcRecord;
            this.recordPosition = recordPosition;
            this.sectionIndex = sectionIndex;
            this.itemIndexInSection = itemIndexInSection;
        }

        @Override
        public void onClick(View view) {
            fragment.dismissSnackBar();
            // A new popup is created on every tap, and the fragment field then points to the
            // newest one, which the item listener dismisses.
            fragment.popup = new PopupWindow(fragment.getActivity());
            LayoutInflater mMenuInflater = fragment.getActivity().getLayoutInflater();
            // Inflated with no parent because the popup window becomes its container.
            View popupView = mMenuInflater.inflate(R.layout.action_more_popup, null);
            final ListView actionMorePopUpListView = popupView.findViewById(R.id.action_more_popup_window);
            popupView.findViewById(R.id.action_more_titleView).setVisibility(View.GONE);
            // Actions not shown as icons go into the overflow popup
            List<String> actionItems = new ArrayList();
            List<ZCAction> moreMenuActions = new ArrayList();
            // If revealedIconsCount is at or past the action count, the popup is empty. Both lists
            // share one index, so row i shows and holds action revealedIconsCount + i.
            for (int j = this.revealedIconsCount; j < this.navigationMenuAction.getActions().size(); j++) {
                actionItems.add(this.navigationMenuAction.getActions().get(j).getActionDisplayName());
                moreMenuActions.add(this.navigationMenuAction.getActions().get(j));
            }
            // The adapter receives the display names and the ZCAction objects as two lists in the
            // same order, plus the report.
            ZCViewUtil.ActionsListViewAdapter actionAdapter = new ZCViewUtil.ActionsListViewAdapter(fragment.getActivity(), actionItems, true, fragment.zcReport, moreMenuActions);
            actionMorePopUpListView.setDivider(null);
            actionMorePopUpListView.setAdapter(actionAdapter);
            // The item listener gets this listener as outer, so it can reach the record, the
            // positions and the fragment.
            actionMorePopUpListView.setOnItemClickListener(new MoreActionItemClickListener(this, revealedIconsCount));
            // The width is 40% of the shorter screen side in either orientation, for example 432 px
            // on a 1080 px wide portrait display.
            if (fragment.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fragment.popup.setWidth((int) (((float) fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight()) * 0.4f));
            } else {
                fragment.popup.setWidth((int) (((float) fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth()) * 0.4f));
            }
            // The popup height follows the list.
            fragment.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches and focus let a tap elsewhere or the back key close the popup.
            fragment.popup.setOutsideTouchable(true);
            fragment.popup.setFocusable(true);
            fragment.popup.setContentView(popupView);
            fragment.popup.setAnimationStyle(R.style.popup_overflow_animation);
            fragment.popup.setBackgroundDrawable(fragment.mActivity.getResources().getDrawable(R.drawable.profile_view_bg));
            // setElevation exists only from API 21, and older devices show the popup without a shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.popup.setElevation(30.0f);
            }
            int[] location = new int[2];
            // Only the tapped view's y coordinate is used; the x position comes from the display
            // width.
            view.getLocationOnScreen(location);
            // No gravity with x set to the full display width pushes the popup against the right edge.
            // Its top sits 3 dp below the top of the tapped view.
            fragment.popup.showAtLocation(view, Gravity.NO_GRAVITY, fragment.display.getWidth(), location[1] + ZCBaseUtil.dp2px(3, fragment.getContext()));
        }
    }

    static class MoreActionItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Reaches the fragment and the row's record through the listener that opened the popup.
         */
        final MoreActionsClickListener outer;
        final int revealedIconsCount;

        MoreActionItemClickListener(MoreActionsClickListener outer, int revealedIconsCount) {
            this.outer = outer;
            this.revealedIconsCount = revealedIconsCount;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup lists only the actions from revealedIconsCount onward, so the row position is
            // shifted by that count. For example, with 3 revealed icons, row 0 is action 3.
            if(outer.navigationMenuAction.getActions().get(position + revealedIconsCount).getType() == ZCActionType.PRINT && ZCViewUtil.isCustomSummaryPrintAction(outer.fragment.zcReport)){
                // On this branch the printed record comes from the bulk selection, not from the
                // row whose more icon was tapped.
                List<Long> printRecord = outer.fragment.getSelectedRecordsIDForCustomSummaryPrint();
                // Only the first selected record is printed, and an empty selection prints nothing.
                if(printRecord.size() > 0){
                    // The callback shows the progress dialog while the PDF is fetched and hides it
                    // afterwards.
                    ZCViewUtil.fetchPdfFileAndShowPrintScreen(outer.fragment.mActivity, outer.fragment.zcReport, printRecord.get(0), new PrintProgressCallback(this),null);
                }

            }else{
                // With recordPosition 4 and sectionIndex 1, the position passed on is 6.
                ZCViewUtil.executeAction(outer.fragment.getActivity(), outer.fragment, outer.navigationMenuAction.getActions().get(position + revealedIconsCount), outer.zcRecord, (outer.recordPosition + outer.sectionIndex) + 1, outer.sectionIndex, outer.itemIndexInSection, null, outer.fragment.zcReport, false, outer.fragment);
            }
            // Closes the popup whichever branch ran.
            outer.fragment.popup.dismiss();
        }
    }

    /**
     * Print callback that shows a "Preparing..." progress dialog while the PDF is fetched and
     * dismisses it afterwards.
     */
    static class PrintProgressCallback implements ZCViewUtil.PrintNetworkCallback {
        /**
         * Used to reach the fragment's resources and activity through the item listener and its
         * outer listener.
         */
        final MoreActionItemClickListener parent;
        /**
         * Set when the loader is shown and dismissed when it is hidden.
         */
        AlertDialog dialog;

        PrintProgressCallback(MoreActionItemClickListener parent) {
            this.parent = parent;
            dialog = null;
        }

        @Override
        public void showOrHideLoader(boolean showLoader) {
            if(showLoader){
                // The label is the localized preparing string followed by three dots.
                dialog = ZCViewUtil.showActionProgressBar(parent.outer.fragment.getResources().getString(R.string.downloadsoffline_label_preparing)+"...",parent.outer.fragment.mActivity);
            } else{
                // A hide that arrives before any show finds dialog still null, so there is nothing to
                // dismiss.
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        }
    }
}

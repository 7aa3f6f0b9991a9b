package com.zoho.creator.ui.report.listreport;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordAction;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.report.base.ZCViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an overflow popup listing the record's actions that are not already shown as icons.
 */
class TableViewFragment$32 implements View.OnClickListener {
    final TableViewFragment fragment;
    final int revealedIconsCount;
    final ZCRecordAction navigationMenuAction;
    final ZCRecord zcRecord;
    final int recordPosition;
    final int sectionIndex;
    final int itemIndexInSection;

    TableViewFragment$32(TableViewFragment fragment, int revealedIconsCount, ZCRecordAction navigationMenuAction, ZCRecord zcRecord, int recordPosition, int sectionIndex, int itemIndexInSection) {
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
        fragment.popup = new PopupWindow(fragment.getActivity());
        LayoutInflater mMenuInflater = fragment.getActivity().getLayoutInflater();
        View popupView = mMenuInflater.inflate(R.layout.action_more_popup, null);
        final ListView actionMorePopUpListView = (ListView) popupView.findViewById(R.id.action_more_popup_window);
        ((ZCCustomTextView) popupView.findViewById(R.id.action_more_titleView)).setVisibility(View.GONE);
        // Actions not shown as icons go into the overflow popup
        List<String> actionItems = new ArrayList();
        List<ZCAction> moreMenuActions = new ArrayList();
        // If revealedIconsCount is at or past the action count, the popup is empty. Both lists
        // share one index, so row i shows and holds action revealedIconsCount + i.
        for (int j = this.revealedIconsCount; j < this.navigationMenuAction.getActions().size(); j++) {
            actionItems.add(((ZCAction) this.navigationMenuAction.getActions().get(j)).getActionDisplayName());
            moreMenuActions.add((ZCAction) this.navigationMenuAction.getActions().get(j));
        }
        ZCViewUtil.ActionsListViewAdapter actionAdapter = new ZCViewUtil.ActionsListViewAdapter(fragment.getActivity(), actionItems, true, fragment.zcReport, moreMenuActions);
        actionMorePopUpListView.setDivider(null);
        actionMorePopUpListView.setAdapter(actionAdapter);
        actionMorePopUpListView.setOnItemClickListener(new TableViewFragment$32$1(this, revealedIconsCount));
        // Orientation 2 is landscape. The width is 40% of the shorter screen side in either
        // orientation, for example 432 px on a 1080 px wide portrait display.
        if (fragment.mActivity.getResources().getConfiguration().orientation == 2) {
            fragment.popup.setWidth((int) (((float) fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight()) * 0.4f));
        } else {
            fragment.popup.setWidth((int) (((float) fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth()) * 0.4f));
        }
        // -2 is WRAP_CONTENT, so the popup height follows the list.
        fragment.popup.setHeight(-2);
        // Outside touches and focus let a tap elsewhere or the back key close the popup.
        fragment.popup.setOutsideTouchable(true);
        fragment.popup.setFocusable(true);
        fragment.popup.setContentView(popupView);
        fragment.popup.setAnimationStyle(R.style.popup_overflow_animation);
        fragment.popup.setBackgroundDrawable(fragment.mActivity.getResources().getDrawable(R.drawable.profile_view_bg));
        // setElevation exists only from API 21, and older devices show the popup without a shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            fragment.popup.setElevation(30.0f);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Gravity 0 with x set to the full display width pushes the popup against the right edge.
        // Its top sits 3 dp below the top of the tapped view.
        fragment.popup.showAtLocation(view, 0, fragment.display.getWidth(), location[1] + ZCBaseUtil.dp2px(3, fragment.getContext()));
    }
}

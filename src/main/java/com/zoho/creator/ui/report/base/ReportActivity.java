/*
 * Opens a report screen under a toolbar and puts one fragment into its container: the record
 * summary when the intent asks for it, else a report fragment chosen by component type. The
 * "isAccessedComponent" extra is passed on to that choice. newReportFragment is also used by
 * ReportModuleUIHelperImpl, so embedded reports are built the same way.
 */
package com.zoho.creator.ui.report.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface;
import com.zoho.creator.ui.report.pivot.PivotViewFragment;

/** Shows the current report component: a pivot in PivotViewFragment, any other report in the list-report fragment. */
public class ReportActivity extends ZCBaseActivity {

    /** Intent extra: show the record summary of the current component's "recLinkID" instead of the report. */
    static final String IS_RECORD_SUMMARY = "IS_RECORD_SUMMARY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.report_activity_layout);
        ZCComponent component = getCurrentComponentToShow();
        // With no component to show, the layout stays empty and no fragment is added.
        if (component == null) {
            return;
        }
        // On recreation the fragment manager restores the fragment it already holds, and adding
        // another here would put a second one in the container.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = getIntent().getBooleanExtra(IS_RECORD_SUMMARY, false) ? new DetailViewFragment()
                : newReportFragment(component.getType(), getIntent().getBooleanExtra("isAccessedComponent", false));
        getSupportFragmentManager().beginTransaction().add(R.id.report_fragment_container, fragment).commit();
    }

    /** A pivot's PivotViewFragment, or the list-report fragment of any other report. */
    static InlineViewFragment newReportFragment(ZCComponentType type, boolean isAccessedComponent) {
        // For example, PIVOT_TABLE gives PivotViewFragment, and SUMMARY gives the helper's
        // fragment with the last flag true, the only type that sets it.
        return type == ZCComponentType.PIVOT_CHART || type == ZCComponentType.PIVOT_TABLE ? new PivotViewFragment()
                : ZCBaseDelegate.getHelper(ListReportInterface.class).getFragment(type, isAccessedComponent, type == ZCComponentType.SUMMARY);
    }
}

/*
 * Chooses the activity and fragment classes used to show reports and reaches members of
 * TableViewFragment and ListReportFragment through plain Fragment or ZCTaskInvoker references.
 * Each accessor checks the runtime type first and returns 0, null or false when the object is
 * something else.
 */
package com.zoho.creator.ui.report.listreport;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.report.base.InlineViewFragment;
import com.zoho.creator.ui.report.base.ReportActivity;
import com.zoho.creator.ui.report.base.ReportFragment;
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface;

public class ListReportHelperImpl implements ListReportInterface {

    public Class getIntentClass(){
        return ReportActivity.class;
    }
    /**
     * The type argument is ignored; every call returns a new ReportFragment.
     */
    public InlineViewFragment getFragment(ZCComponentType type){
        return new ReportFragment();
    }

    /**
     * Table view is used only when the component was opened as an accessed component and is not a
     * summary custom report. For example, (true, false) gives TableViewFragment, while (true,
     * true) or (false, false) gives ListReportFragment.
     */
    public InlineViewFragment getFragment(ZCComponentType type,boolean isAccessedComponent,boolean isSummaryCustomReport){
        if(isAccessedComponent && !isSummaryCustomReport){
            return new TableViewFragment();
        }else{
            return new ListReportFragment();
        }
    }
    /**
     * Returns true only for a ListReportFragment, after its state has been set to the given
     * constant; any other invoker is left unchanged.
     */
    public boolean setAndExecuteLinkNameError(ZCTaskInvoker zcTaskInvoker, String typeConstantForIntent){
        if(zcTaskInvoker instanceof ListReportFragment){
            ((ListReportFragment)zcTaskInvoker).setState(typeConstantForIntent);
            return true;
        }
        return false;
    }

    /**
     * A fragment that is not a TableViewFragment yields 0.
     */
    public int getRecordPositionFromTableViewFragment(Fragment fragment){
        if(fragment instanceof TableViewFragment){
            return ((TableViewFragment)fragment).getRecordPosition();
        }
        return 0;
    }

    public View getBottomSheetFragmentFromTableViewFragment(Fragment fragment){
        if(fragment instanceof TableViewFragment){
            return ((TableViewFragment)fragment).getBottomSheetFragment();
        }
        return null;
    }

    public int getHeaderLayoutWidthForBottomSheetFromTableViewFragment(Fragment fragment){
        if(fragment instanceof TableViewFragment){
            return ((TableViewFragment)fragment).getHeaderLayoutWidthForBottomSheet();
        }
        return 0;
    }

    public boolean isViewInitialFragment(ZCTaskInvoker zcTaskInvoker) {
        return false;
    }

    public Fragment processRefreshReportOnRelatedElementChangeInPage(Fragment fragment){
        return fragment;
    }
}

/*
 * Declares what a list-report host supplies: the activity class for intents, inline fragments
 * chosen by component type, handling of a link-name error, and values read from a table fragment.
 * The fragment-based methods take a plain Fragment, so each implementation must cast it to the
 * type it expects.
 */
package com.zoho.creator.ui.report.base.interfaces;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.report.base.InlineViewFragment;

public interface ListReportInterface {

    Class getIntentClass();

    InlineViewFragment getFragment(ZCComponentType type);

    InlineViewFragment getFragment(ZCComponentType type, boolean isAccessedComponent, boolean isSummaryCustomReport);

    boolean setAndExecuteLinkNameError(ZCTaskInvoker zcTaskInvoker, String typeConstantForIntent);

    int getRecordPositionFromTableViewFragment(Fragment fragment);

    /**
     * These accessors read a record position, the bottom sheet view and the header width from the
     * fragment they are given.
     */
    View getBottomSheetFragmentFromTableViewFragment(Fragment fragment);

    int getHeaderLayoutWidthForBottomSheetFromTableViewFragment(Fragment fragment);

    boolean isViewInitialFragment(ZCTaskInvoker zcTaskInvoker);

    Fragment processRefreshReportOnRelatedElementChangeInPage(Fragment fragment);
}

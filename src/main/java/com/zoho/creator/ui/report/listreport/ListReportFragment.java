/*
 * Adds to the base report fragment a way to report that the component could not be found by its
 * link name. It shows an alert built from a localized message and the component's name, and its
 * neutral button closes the activity.
 */
package com.zoho.creator.ui.report.listreport;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.report.base.ReportFragment;

public class ListReportFragment extends ReportFragment {

    /** Shows the link-name error, "Unable to find" the report; its button notes ISLINKNAMEERROR and closes the screen. */
    public void setState(String typeConstantForIntent) {
        // The text is the localized message, one space, then the component name; the second text
        // argument is empty.
        AlertDialog dialog = ZCBaseUtil.showAlertDialog(mActivity, getString(R.string.generalinfo_errormessage_linkname) + " "
                + zcComponent.getComponentName(), "");
        // The listener is set on the button view itself, which replaces AlertDialog's own
        // dismissing handler, so the handler must call dismiss explicitly.
        ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
            ZCBaseUtil.setUserObject("ISLINKNAMEERROR", true);
            dialog.dismiss();
            mActivity.finish();
        });
    }
}

package com.zoho.creator.ui.report.listreport;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.ui.report.base.ZCViewUtil;

/**
 * Print callback that shows a "Preparing..." progress dialog while the PDF is fetched and
 * dismisses it afterwards.
 */
class TableViewFragment$32$1$1 implements ZCViewUtil.PrintNetworkCallback {
    final TableViewFragment$32$1 parent;
    AlertDialog dialog;

    TableViewFragment$32$1$1(TableViewFragment$32$1 parent) {
        this.parent = parent;
        dialog = null;
    }

    @Override
    public void showOrHideLoader(boolean showLoader) {
        if(showLoader){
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

/*
 * Report view contract. ViewInterfaceMethodParam is an empty nested class.
 */
package com.zoho.creator.ui.base.interfaces.report;

public interface ZCViewInterface {

    class ViewInterfaceMethodParam {
    }

    boolean isTableViewFragment();
}

/*
 * Contract for background work that may fail with ZCException, then a completion step. The getters
 * supply the progress and reload view ids, view, context and crouton flag.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.view.View;

import com.zoho.creator.framework.exception.ZCException;

public interface ZCTaskInvoker {

    void doInBackground() throws ZCException, CloneNotSupportedException;

    void onPostExecute();

    int getProgressBarId();

    int getReloadPageId();

    View getFragmentView();

    Context getContext();

    boolean getShowCrouton();

    void setShowCrouton(boolean showCrouton);
}

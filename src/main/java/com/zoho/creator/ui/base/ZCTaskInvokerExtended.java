/*
 * Passes an invokerState number to each step and a ZCAsyncTaskHelper to the work. It adds a finish
 * callback that receives a ZCException.
 */
package com.zoho.creator.ui.base;

import com.zoho.creator.framework.exception.ZCException;

public interface ZCTaskInvokerExtended extends ZCTaskInvoker {

    void doInBackground(int invokerState, ZCAsyncTaskHelper asyncTaskHelper) throws ZCException, CloneNotSupportedException;

    void onPostExecute(int invokerState);

    void onAsyncTaskFinished(int invokerState, ZCException exception);
}

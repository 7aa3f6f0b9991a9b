package com.zoho.creator.ui.page;

import android.os.AsyncTask;

import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest;
import com.zoho.creator.framework.model.components.page.ZCJSWidgetResponse;

/** Runs a widget's request on the server; the callback gets the response on the UI thread. */
public class JSWidgetRequestTask extends AsyncTask<Void, Void, ZCJSWidgetResponse> {

    private final ZCJSWidgetRequest request;
    private final JSWidgetRequestCallback callback;

    private JSWidgetRequestTask(ZCJSWidgetRequest request, JSWidgetRequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /** Starts the task; the returned task may be cancelled. */
    public static JSWidgetRequestTask getResponseForJSWidgetRequest(ZCJSWidgetRequest request, JSWidgetRequestCallback callback) {
        JSWidgetRequestTask task = new JSWidgetRequestTask(request, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    @Override
    protected ZCJSWidgetResponse doInBackground(Void... params) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 12");
    }

    @Override
    protected void onPostExecute(ZCJSWidgetResponse response) {
        callback.onRequestCompleted(this, response);
    }

    public interface JSWidgetRequestCallback {
        void onRequestCompleted(JSWidgetRequestTask task, ZCJSWidgetResponse response);
    }
}

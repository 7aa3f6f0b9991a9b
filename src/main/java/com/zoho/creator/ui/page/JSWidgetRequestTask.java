/*
 * Carries one widget request from page script to the server off the UI thread. The static factory
 * starts the task, doInBackground builds the URL and sends or fetches, and onPostExecute hands the
 * result to the callback. A bad path or a ZCException also comes back as a response, with the
 * message in its second argument, so the callback runs on every outcome unless the task is
 * cancelled.
 */
package com.zoho.creator.ui.page;

import android.os.AsyncTask;
import android.util.Base64;

import com.zoho.creator.framework.exception.ZCException;

import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest;
import com.zoho.creator.framework.model.components.page.ZCJSWidgetResponse;
import com.zoho.creator.framework.network.NetworkUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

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
        // THREAD_POOL_EXECUTOR lets several widget requests run at once instead of queuing on
        // AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * The request's "url" is a path on the server. "download" answers the file's bytes in Base64;
     * "upload" posts the "params" object with the script's file as fileData; any other operation
     * posts "params" when "method" is POST, else gets the url, and answers the text.
     */
    @Override
    protected ZCJSWidgetResponse doInBackground(Void... params) {
        JSONObject data = request.getRequestData();
        String path = data.optString("url");
        // Only a path with exactly one leading slash is accepted. For example, /api/x passes,
        // while api/x, //host/x and a missing url (which optString reads as empty) get an error
        // response and no request.
        if (!path.startsWith("/") || path.startsWith("//")) {
            return new ZCJSWidgetResponse("", "The request's url is no path on the server: " + path);
        }
        String url = ZOHOCreator.getServerUrl() + path;
        String operation = request.getOperationType();
        try {
            // Download is checked first, so params and method are ignored for it.
            if ("download".equals(operation)) {
                // NO_WRAP leaves no line breaks in the Base64 text.
                return new ZCJSWidgetResponse(Base64.encodeToString(NetworkUtil.INSTANCE.getBytes(url), Base64.NO_WRAP), null);
            }
            List<Pair<String, String>> form = new ArrayList<>();
            // A missing or non-object params gives an empty form. Each value is sent as a string,
            // so {"n":1} sends n=1.
            JSONObject formParams = data.optJSONObject("params");
            if (formParams != null) {
                for (Iterator<String> keys = formParams.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    form.add(new Pair<>(key, formParams.optString(key)));
                }
            }
            String answer;
            if ("upload".equals(operation)) {
                // A null file sends an empty fileData. It is added after the params, so a params
                // key named fileData is sent twice.
                form.add(new Pair<>("fileData", request.getFileData() == null ? "" : request.getFileData()));
                answer = NetworkUtil.INSTANCE.postURL(url, form);
            } else if ("POST".equalsIgnoreCase(data.optString("method"))) {
                answer = NetworkUtil.INSTANCE.postURL(url, form);
            } else {
                answer = NetworkUtil.INSTANCE.getURL(url);
            }
            return new ZCJSWidgetResponse(answer, null);
        } catch (ZCException e) {
            // Only ZCException is caught, and its message may be null.
            return new ZCJSWidgetResponse("", e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(ZCJSWidgetResponse response) {
        // Runs on the UI thread. The task is passed so that the callback can match it with the one
        // the factory returned.
        callback.onRequestCompleted(this, response);
    }

    public interface JSWidgetRequestCallback {
        void onRequestCompleted(JSWidgetRequestTask task, ZCJSWidgetResponse response);
    }
}

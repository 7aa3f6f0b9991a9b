/*
 * Loads one bitmap off the main thread, either from offline entry data or by downloading it for a
 * report at the given size. onPreExecute tells the UI callback that loading started.
 * doInBackground picks the source. onPostExecute hands the result, with this task, to the
 * callback, or reports cancellation. isDoInBackStarted lets callers tell whether a load was
 * actually attempted.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask

class ImageDownloaderAsyncTask(context: Context, private val fileDownloadDataHolder: ImageDownloadUtil.FileDownloadDataHolder, private val size: String, private val isOfflineEntriesFlow: Boolean, private val uiCallback: ImageDownloadUtil.UICallback) : AsyncTask<String, Any, Bitmap?>(), ImageDownloadUtil.AsyncTaskInterface {
    private val context: Context

    /**
     * Set only after doInBackground passes both early checks, so false means no load was
     * attempted.
     */
    private var isDoInBackStarted: Boolean = false
    
    init {
        // Keeping the application context rather than the one passed in stops a background task
        // from holding on to an activity.
        this.context = context.applicationContext
    }

    override fun getData(): String? {
        return fileDownloadDataHolder.urlString
    }

    override fun onPreExecute() {
        super.onPreExecute()
        uiCallback.onLoadingStarted();
    }

    override fun doInBackground(vararg params: String?): Bitmap? {
        if(isCancelled()) {
            return null
        }
        // A null or empty URL returns a null bitmap and leaves the started flag false.
        if(fileDownloadDataHolder.urlString.isNullOrEmpty()) {
            return null
        }
        isDoInBackStarted = true;
        if(isOfflineEntriesFlow) {
            return ImageDownloadUtil.getBitmapForOfflineEntriesSync(fileDownloadDataHolder.recordValue);
        } else {
            return ImageDownloadUtil.downloadFileForReportSync(context, fileDownloadDataHolder, fileDownloadDataHolder.urlString, size);
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if(isCancelled()) {
            uiCallback.onCancelled();
        } else {
        uiCallback.onLoadingFinished(this, result);
    }
    }

    override fun onCancelled() {
        super.onCancelled()
        uiCallback.onCancelled();
    }

    override fun isDoInBackStarted(): Boolean {
        return isDoInBackStarted;
    }
}

/*
 * Sends the feedback posts through NetworkUtil, with ZOHOCreator.serverUrl as the base.
 * enableEditAccess runs on the caller's thread. submit reads the attachments and posts the form on
 * the IO dispatcher, then tells the callback on the main thread.
 */
package com.zoho.creator.framework.utils

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.network.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The feedback calls of ZOHOCreator: both post to the server, the grant of edit access to
 * <server>/api/{owner}/{app}/editaccess, a feedback form to <server>/api/feedback.
 */
internal object ZCFeedbackAPI {

    /**
     * Blocking; a refused or failed grant is only logged.
     */
    fun enableEditAccess(appOwner: String, appLinkName: String) {
        try {
            NetworkUtil.postURL(ZOHOCreator.serverUrl + "/api/" + appOwner + "/" + appLinkName + "/editaccess", emptyList())
        } catch (e: ZCException) {
            Log.e("ZCFeedback", e.toString())
        }
    }

    /**
     * Posts in the background; the text of each attachment goes as attachment1, attachment2 ...
     */
    fun submit(activity: Activity, message: String, includeErrorLog: Boolean, isAnonymous: Boolean, attachments: List<Uri>, callback: TaskStatusCallback) {
        // The resolver is taken before launching, so the coroutine uses the resolver and not the
        // activity.
        val resolver = activity.contentResolver
        CoroutineScope(Dispatchers.IO).launch {
            val sent = try {
                val form = mutableListOf("message" to message, "includeErrorLog" to includeErrorLog.toString(), "anonymous" to isAnonymous.toString())
                // Numbering follows the list position from 1, and a URI the resolver opens to null
                // adds nothing. With three attachments where the second gives null, the form holds
                // attachment1 and attachment3.
                attachments.forEachIndexed { i, uri ->
                    resolver.openInputStream(uri)?.use { form.add("attachment" + (i + 1) to it.bufferedReader().readText()) }
                }
                // parseFeedbackMailAPIResponse turns the server's reply into the result. A
                // ZCException from the post, or an IOException while reading an attachment, counts
                // as a failure instead.
                parseFeedbackMailAPIResponse(NetworkUtil.postURL(ZOHOCreator.serverUrl + "/api/feedback", form))
            } catch (e: ZCException) {
                false
            } catch (e: IOException) {
                false
            }
            // Exactly one of the callback's two methods runs, and always on the main thread.
            withContext(Dispatchers.Main) {
                if (sent) callback.onSuccess() else callback.onFailure()
            }
        }
    }
}

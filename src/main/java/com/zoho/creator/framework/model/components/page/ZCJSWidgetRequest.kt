/*
 * Turns a widget's posted text into a request, or into null when the text cannot be used, so
 * callers need a single null check.
 */
package com.zoho.creator.framework.model.components.page

import org.json.JSONException
import org.json.JSONObject

/**
 * A request a widget's script posts to the app: a JSON object with "operationType" (e.g. "upload",
 * "download"), "requestId" and the operation's own keys, kept in requestData. For an upload the
 * file's content is fetched from the script afterwards and set as fileData.
 */
class ZCJSWidgetRequest private constructor(val operationType: String, val requestId: String, val requestData: JSONObject) {

    /**
     * Null until the upload's content arrives; the only mutable part of a request.
     */
    var fileData: String? = null

    companion object {
        fun getInstance(postData: String?): ZCJSWidgetRequest? {
            // Null, empty or whitespace-only text gives null without any parsing.
            if (postData.isNullOrBlank()) {
                return null
            }
            return try {
                val json = JSONObject(postData)
                val operationType = json.optString("operationType")
                val requestId = json.optString("requestId")
                // Both keys must be non-empty; optString gives "" for a missing key, so
                // {"requestId":"7"} alone gives null.
                if (operationType.isEmpty() || requestId.isEmpty()) null else ZCJSWidgetRequest(operationType, requestId, json)
            } catch (e: JSONException) {
                // Text that is not a JSON object also gives null.
                null
            }
        }
    }
}

/*
 * Decides whether a feedback mail succeeded from the answer text alone, logging the server's
 * message.
 */
package com.zoho.creator.framework.utils

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * True when the server's answer to a feedback mail, {"code", "message"}, has code 0.
 */
fun parseFeedbackMailAPIResponse(response: String): Boolean {
    return try {
        val answer = JSONObject(response)
        Log.i("ZCFeedback", answer.optString("message"))
        // A missing code counts as -1 and fails; both {"code":0} and {"code":"0"} give true, as
        // optInt converts numeric strings.
        answer.optInt("code", -1) == 0
    } catch (e: JSONException) {
        // Text that is not JSON counts as failure instead of throwing.
        false
    }
}

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

import android.content.Context
import android.webkit.WebView
import org.json.JSONTokener

class CustomWebView(context: Context) : WebView(context) {
    var isInitialLoadingFinished = false

    /** Runs the script in the page; a string result reaches the listener unquoted. */
    fun evaluateJS(script: String, listener: JSEvaluationListener) {
        evaluateJavascript(script) { result ->
            val value = if (result != null && result.startsWith("\"")) JSONTokener(result).nextValue().toString() else result
            listener.onJSEvaluationFinished(value)
        }
    }

    fun interface JSEvaluationListener {
        fun onJSEvaluationFinished(response: String?)
    }
}

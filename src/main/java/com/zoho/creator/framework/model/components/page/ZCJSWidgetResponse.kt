package com.zoho.creator.framework.model.components.page

/**
 * widgetResponse is handed to the widget's script as it is; errorDescription is empty on success.
 */
class ZCJSWidgetResponse(val widgetResponse: String, private val errorDescription: String?) {

    fun getErrorDescription(escapeForJSString: Boolean): String {
        val description = errorDescription ?: ""
        if (!escapeForJSString) {
            return description
        }
        return description.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
    }
}

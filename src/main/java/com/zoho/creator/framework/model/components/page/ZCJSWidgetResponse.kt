/*
 * Escapes the answer once at construction; the error description is escaped on each call, and only
 * when asked.
 */
package com.zoho.creator.framework.model.components.page

/**
 * widgetResponse is the answer escaped for a JS string literal, as the widget's script gets it;
 * errorDescription is empty on success.
 */
class ZCJSWidgetResponse(answer: String, private val errorDescription: String?) {

    val widgetResponse = escapeForJSString(answer)

    fun getErrorDescription(escapeForJSString: Boolean): String {
        val description = errorDescription ?: ""
        return if (escapeForJSString) escapeForJSString(description) else description
    }

    /**
     * Backslashes are doubled first so the backslashes added later are not doubled again, e.g. a"b
     * becomes a\"b. U+2028 and U+2029 are escaped because older JavaScript treats them as line
     * ends inside string literals.
     */
    private fun escapeForJSString(text: String): String = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
        .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
}

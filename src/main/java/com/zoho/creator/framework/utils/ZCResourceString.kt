/*
 * Looks up framework message text in a fixed in-memory map, so getString("missing_key") returns
 * "missing_key".
 */
package com.zoho.creator.framework.utils

/**
 * The framework's own messages, looked up by key; an unknown key is shown as it is.
 */
object ZCResourceString {
    private val strings = mapOf(
        "an_error_has_occured" to "An error has occurred"
    )

    fun getString(key: String): String = strings[key] ?: key
}

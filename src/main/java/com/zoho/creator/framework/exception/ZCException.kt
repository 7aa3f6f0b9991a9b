/*
 * Carries one failed framework call. The message-only constructor sets the type to ERROR_OCCURED
 * and gives no detail.
 */
package com.zoho.creator.framework.exception

/**
 * type tells what failed: ERROR_OCCURED for a bad response, LINK_NAME_ERROR when the server knows
 * nothing by the requested name (HTTP 404), NETWORK_ERROR when the server could not be reached. detailedMessage carries text for logs, message the text for the user.
 */
class ZCException(message: String?, val type: Int, val detailedMessage: String?) : Exception(message) {

    constructor(message: String?) : this(message, ERROR_OCCURED, null)

    /**
     * e.g. type 3, message "Failed" and detail "timeout" print "ZCException(3): Failed timeout"; a
     * null detail is left out.
     */
    override fun toString(): String = "ZCException($type): $message" + (detailedMessage?.let { " $it" } ?: "")

    companion object {
        const val ERROR_OCCURED = 2
        const val NETWORK_ERROR = 3
        const val LINK_NAME_ERROR = 4
    }
}

/*
 * Builds the feedback URL on serverUrl and pairs it with the title and message to post.
 */
package com.zoho.creator.framework.utils

object ZCURL {

    fun getSendFeedbackMailURL(title: String, message: String): URLPair {
        return URLPair(ZOHOCreator.serverUrl + "/api/feedback", listOf("title" to title, "message" to message))
    }
}

package com.zoho.creator.framework.utils

/**
 * A URL with the name-value pairs to post to it.
 */
class URLPair(val url: String, val nvPair: List<Pair<String, String>>)

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

/** state 501: the ZML could not be parsed. */
class ZMLException(val state: Int, val exceptionMessage: String) : Exception(exceptionMessage)

/*
 * Builds the framework's file paths under the application's files directory. That directory is
 * reachable only once ZOHOCreator.applicationContext is set; until then getRootDirectory throws
 * IllegalStateException.
 */
package com.zoho.creator.framework.utils

import java.io.File

/**
 * Where the framework keeps its files: under the application's files directory.
 */
object ZCFileUtil {

    internal fun getRootDirectory(): File {
        val context = ZOHOCreator.applicationContext ?: throw IllegalStateException("ZOHOCreator.applicationContext is not set")
        return context.filesDir
    }

    /**
     * The cached section list of an application.
     */
    fun getSectionListMetaFile(appOwner: String?, appLinkName: String?): File {
        // A null owner or link name goes into the path as the text "null".
        return File(getRootDirectory(), "sections/$appOwner/$appLinkName.json")
    }
}

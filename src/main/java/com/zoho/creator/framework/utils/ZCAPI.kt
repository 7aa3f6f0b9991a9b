/*
 * Finds the user-access log that feedback attaches, a fixed file name under ZCFileUtil's root
 * directory.
 */
package com.zoho.creator.framework.utils

import java.io.File

object ZCAPI {

    /**
     * The log of what the user accessed, attached to feedback; null while there is none.
     */
    fun getFilePathOfUserAccessedInformations(): String? {
        val log = File(ZCFileUtil.getRootDirectory(), "user_accessed_informations.log")
        return if (log.exists()) log.absolutePath else null
    }
}

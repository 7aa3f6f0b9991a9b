package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent

object ZOHOCreatorReportUtil {

    /**
     * The URL a web view shows a pivot chart or pivot table from.
     */
    @Throws(ZCException::class)
    fun getPivotReportURL(component: ZCComponent): String {
        TODO("NOT_YET_WRITTEN: issue 10")
    }
}

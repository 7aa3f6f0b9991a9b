package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCOpenUrl

class DefaultOpenUrlParser {

    fun parse(zcOpenUrl: ZCOpenUrl, currentApplication: ZCApplication): OpenUrlUtil.BaseUrlInfo? {
        TODO("NOT_YET_WRITTEN: issue 11")
    }
}

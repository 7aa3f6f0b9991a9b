package com.zoho.creator.framework.model.components.page

import com.zoho.creator.framework.model.components.ZCOpenUrl

/**
 * What a page asks the client to do once it is loaded; null openUrls means there is nothing to open.
 */
class ZCClientTask(val openUrls: List<ZCOpenUrl>?)

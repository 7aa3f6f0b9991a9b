package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import java.net.URLEncoder

/**
 * Fetches a page's content: the HTML of an HTML page, the ZML of a ZML page and the data and
 * functions its elements use.
 */
object ZOHOCreatorPageUtil {

    @Throws(ZCException::class)
    fun getHtmlView(component: ZCComponent): ZCHtmlView {
        TODO("NOT_YET_WRITTEN: issue 13")
    }

    @Throws(ZCException::class)
    fun getZMLStringForPage(component: ZCComponent, refreshFromServer: Boolean): String {
        TODO("NOT_YET_WRITTEN: issue 12")
    }

    @Throws(ZCException::class)
    fun getDisplayDataForPage(component: ZCComponent, elementIds: List<String>): String {
        TODO("NOT_YET_WRITTEN: issue 12")
    }

    @Throws(ZCException::class)
    fun executePageFunction(component: ZCComponent, elementId: String?, functionArgs: String?, config: String?): ZCCustomFunctionResponse {
        TODO("NOT_YET_WRITTEN: issue 12")
    }

    @Throws(ZCException::class)
    fun getUpdatedZMLForElements(component: ZCComponent, elementIds: Array<String>): String {
        TODO("NOT_YET_WRITTEN: issue 12")
    }

    /**
     * An image from the application's image library, as used on the page.
     */
    fun getMyLibraryImageSourceDownloadUrlForPage(component: ZCComponent, imageName: String): String {
        return ZOHOCreator.serverUrl + "/api/v2/" + component.appOwner + "/" + component.appLinkName + "/page/" +
                component.componentLinkName + "/pageImage?name=" + URLEncoder.encode(imageName, "UTF-8")
    }
}

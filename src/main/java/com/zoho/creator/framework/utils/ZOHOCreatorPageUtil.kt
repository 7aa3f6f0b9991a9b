/*
 * Reads page definitions from the server as JSON through getPage, which every fetch here calls, so
 * each fetch is one fresh GET with no cache. The "content" member carries the HTML or ZML text.
 * The page's other scalar members are merged into the ZML root as attributes, and "displayData" is
 * filtered by element id. Page functions are posted to the application's function path, while
 * image URLs are only built.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/**
 * Fetches a page's content: the HTML of an HTML page, the ZML of a ZML page and the data and
 * functions its elements use.
 */
object ZOHOCreatorPageUtil {

    /**
     * The HTML view holds only the page's "content" string, which optString gives as empty when
     * the member is absent.
     */
    @Throws(ZCException::class)
    fun getHtmlView(component: ZCComponent): ZCHtmlView = ZCHtmlView(getPage(component).optString("content"))

    /**
     * The page's ZML with the page's flags from the server (printEnabled, pdfEnabled ...) set as
     * attributes of its root element, where the ZML does not set them itself. Pages are not kept
     * on the device, so every call asks the server.
     */
    @Throws(ZCException::class)
    fun getZMLStringForPage(component: ZCComponent, refreshFromServer: Boolean): String {
        val page = getPage(component)
        // Parsed as XML, so tag and attribute case is kept. Pretty printing is off, so outerHtml
        // adds no indentation or line breaks.
        val zml = Jsoup.parse(page.optString("content"), "", Parser.xmlParser())
        zml.outputSettings().prettyPrint(false)
        // With empty content or no root element, the raw content is returned unchanged.
        val root = zml.children().firstOrNull() ?: return page.optString("content")
        for (key in page.keys()) {
            val value = page.get(key)
            // Only scalar members become attributes, and an attribute already on the root wins.
            // For example, printEnabled true with no such attribute adds printEnabled="true",
            // while nested objects and arrays are skipped.
            if (key != "type" && key != "content" && value !is JSONObject && value !is JSONArray && !root.hasAttr(key)) {
                root.attr(key, value.toString())
            }
        }
        return zml.outerHtml()
    }

    /**
     * The display data of the page's external-data elements: a JSON object holding, for each of
     * these element ids the page has data for, its HTML.
     */
    @Throws(ZCException::class)
    fun getDisplayDataForPage(component: ZCComponent, elementIds: List<String>): String {
        // A page with no displayData object yields an empty result, "{}".
        val data = getPage(component).optJSONObject("displayData") ?: JSONObject()
        val displayData = JSONObject()
        // Ids the page has no data for are left out, and a repeated id only writes the same entry
        // again. With ids a and b and data only for a, the result holds key a alone.
        for (id in elementIds) {
            if (data.has(id)) {
                displayData.put(id, data.get(id))
            }
        }
        return displayData.toString()
    }

    /**
     * Runs the server function elementId names with functionArgs ("a=1&b=2") and config, and
     * reads its answer: infoMsg (list), successMessage, openUrlValue, openUrlWindowType,
     * openUrlIframeName.
     */
    @Throws(ZCException::class)
    fun executePageFunction(component: ZCComponent, elementId: String?, functionArgs: String?, config: String?): ZCCustomFunctionResponse {
        // Checked before any parsing or request, so a null or empty id never reaches the server.
        if (elementId.isNullOrEmpty()) {
            throw ZCException(ZCResourceString.getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "The page action names no function")
        }
        val args = ArrayList<Pair<String, String>>()
        // Empty pieces, as from "&&", are skipped. Each piece splits on its first "=" only, so
        // "x=1=2" gives x with "1=2" and "flag" gives flag with an empty value. Both halves are
        // decoded.
        for (arg in functionArgs.orEmpty().split("&").filter { it.isNotEmpty() }) {
            val nameAndValue = arg.split("=", limit = 2)
            args.add(NetworkUtil.decode(nameAndValue[0]) to NetworkUtil.decode(nameAndValue.getOrElse(1) { "" }))
        }
        if (!config.isNullOrEmpty()) {
            // config is sent last and unchanged, under the name "config".
            args.add("config" to config)
        }
        // The element id is encoded as a path segment, and JSONParserKt parses the answer into the
        // response.
        return JSONParserKt.parseCustomFunctionResponse(NetworkUtil.postURL(ZOHOCreator.serverUrl + "/api/" + component.appOwner + "/" +
                component.appLinkName + "/function/" + NetworkUtil.encode(elementId), args))
    }

    /**
     * The ZML the given elements now have: the page's ZML as it is now, from which the page
     * builder takes the elements with these ids.
     */
    @Throws(ZCException::class)
    fun getUpdatedZMLForElements(component: ZCComponent, elementIds: Array<String>): String {
        // Passes refreshFromServer true, though getZMLStringForPage asks the server either way.
        return getZMLStringForPage(component, true)
    }

    @Throws(ZCException::class)
    private fun getPage(component: ZCComponent): JSONObject = JSONParserKt.parse(
        NetworkUtil.getURL(ZOHOCreator.serverUrl + "/api/" + component.appOwner + "/" + component.appLinkName + "/page/" + component.componentLinkName)) { it }

    /**
     * An image from the application's image library, as used on the page.
     */
    fun getMyLibraryImageSourceDownloadUrlForPage(component: ZCComponent, imageName: String): String {
        // Only builds the URL: the image name is encoded into the query and nothing is requested.
        return ZOHOCreator.serverUrl + "/api/v2/" + component.appOwner + "/" + component.appLinkName + "/page/" +
                component.componentLinkName + "/pageImage?name=" + NetworkUtil.encode(imageName)
    }
}

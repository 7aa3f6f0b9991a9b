/*
 * parse trims the url, cuts a full server URL down to its path and then tries the forms in a fixed
 * order, so earlier checks win: script first, then image downloads. After that the /export prefix
 * is dropped and any zc_NextUrl is split off before the path is read. A path with '#' is read as
 * owner/app plus a type:link hash; otherwise the segment count and the third segment choose
 * dashboard, record action, record edit, permalink/embed or export. Only a blank url gives null;
 * every unmatched form becomes UnHandledUrl with its window type.
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Reads the URL forms the pages write, as a path or a full URL of the server:
 * "/owner/app" (dashboard), "/owner/app/#form:link?params" (also #report:, #view:, #page:, or a bare
 * "#form:link" of the current application), ".../#Script:action", "/owner/app/record-summary|record-pdf|
 * record-print/report/ID", "/owner/app/form/record-edit/report/ID", "/owner/app/form-perma|report-embed...
 * /link", "[/export]/owner/app/pdf|print/report?zc_FileName=&zc_Orientation=&zc_PaperSize=", image downloads
 * ("zcDownloadType=image", "/DownloadFileFromMig.do", "/file/.../download?filepath=x.png"). A "zc_NextUrl="
 * parameter, last in the query, names the URL to open next. Anything else is left to the browser.
 */
class DefaultOpenUrlParser {

    fun parse(zcOpenUrl: ZCOpenUrl, currentApplication: ZCApplication): OpenUrlUtil.BaseUrlInfo? {
        val url = zcOpenUrl.url.trim()
        val windowType = zcOpenUrl.windowType
        // A blank url gives null, while an unrecognised one gives UnHandledUrl.
        if (url.isEmpty()) {
            return null
        }
        // A full server URL keeps only what follows serverUrl, so serverUrl + "/o/a" becomes
        // "/o/a". Anything not starting with '/' or '#' goes straight to the browser.
        var path = when {
            ZOHOCreator.isCreatorLiveUrl(url) -> url.substring(ZOHOCreator.serverUrl.length)
            url.startsWith("/") || url.startsWith("#") -> url
            else -> return OpenUrlUtil.UnHandledUrl(url, windowType)
        }
        // Only the part before '?' is searched, ignoring case, so a query value containing
        // "#script:" doesn't match. The owner and app are always the current application's,
        // whatever the path names.
        if (path.substringBefore('?').contains("#script:", true)) {
            return info(url, windowType, currentApplication.appOwner, currentApplication.appLinkName, null, isScriptHandling = true)
        }
        // Matched anywhere in the path, query included.
        if (path.contains("zcDownloadType=image")) {
            return OpenUrlUtil.MobileImageDownloadUrl(url)
        }
        // A download whose name lacks a supported image extension falls through to the path rules
        // below. Without a '.', the whole name is compared as the extension.
        if (path.contains("/DownloadFileFromMig.do") || (path.startsWith("/file/") && path.contains("/download"))) {
            val fileName = ZCBaseUtil.getFileNameFromCreatorUrl(ZOHOCreator.serverUrl + path, "")
            if (ZCBaseUtil.supportedImageFormats.contains(fileName.substringAfterLast('.').lowercase())) {
                return OpenUrlUtil.ImageDownloadUrl(url, fileName)
            }
        }
        // substring(7) drops "/export" and keeps the slash after it: "/export/o/a/pdf/r" becomes
        // "/o/a/pdf/r".
        if (path.startsWith("/export/")) {
            path = path.substring(7)
        }
        // With no '?', the query is empty.
        var query = path.substringAfter('?', "")
        val beforeQuery = path.substringBefore('?')
        var nextUrl: String? = null
        // Matched ignoring case. Everything after its 11 characters is the next URL, including its
        // own '&' parameters. "a=1&zc_NextUrl=/o/b?x=2&y=3" gives query "a=1" and next URL
        // "/o/b?x=2&y=3".
        val nextIndex = query.indexOf("zc_NextUrl=", ignoreCase = true)
        if (nextIndex >= 0) {
            nextUrl = query.substring(nextIndex + 11)
            query = query.substring(0, nextIndex).trimEnd('&')
        }
        // Empty pieces are dropped, so leading, trailing and doubled slashes don't count:
        // "/o/a/#form:f" gives [o, a].
        val segments = beforeQuery.substringBefore('#').split('/').filter { it.isNotEmpty() }
        val hash = if (beforeQuery.contains('#')) beforeQuery.substringAfter('#') else null
        if (hash != null) {
            // A hash URL needs both owner and app, or neither (a bare "#form:f" means the current
            // application). A single segment is unhandled, and segments after the second are
            // ignored.
            val (owner, app) = when {
                segments.size >= 2 -> segments[0] to segments[1]
                segments.isEmpty() -> currentApplication.appOwner to currentApplication.appLinkName
                else -> return OpenUrlUtil.UnHandledUrl(url, windowType)
            }
            // "#form:orders" gives FORM and "orders". A hash with no ':' is UNKNOWN with the whole
            // hash as the link name, since substringAfter then returns the whole string.
            val type = if (hash.contains(':')) typeOf(hash.substringBefore(':')) else ZCComponentType.UNKNOWN
            return info(url, windowType, owner, app, hash.substringAfter(':'), type, query = query, nextUrl = nextUrl)
        }
        // Exactly two segments is the application itself: no component link name, type UNKNOWN.
        if (segments.size == 2) {
            return info(url, windowType, segments[0], segments[1], null, query = query, nextUrl = nextUrl)
        }
        // Zero, one or three segments match no form here.
        if (segments.size < 4) {
            return OpenUrlUtil.UnHandledUrl(url, windowType)
        }
        val (owner, app) = segments
        val keyword = segments[2].lowercase()
        // Names are lowercased, so "zc_FileName" and "ZC_FILENAME" both match the lookups below. A
        // repeated name keeps its last value, and a part without '=' maps to "". An empty query
        // gives the single entry "" to "".
        val params = query.split('&').associate { it.substringBefore('=').lowercase() to it.substringAfter('=', "") }
        return when {
            keyword in RECORD_ACTIONS -> {
                // "/o/a/record-pdf/rep/7" gives link name "rep" and query "recLinkID=7", followed
                // by any original query after '&'. Without a fifth segment, the query is
                // unchanged.
                val recordQuery = segments.getOrNull(4)?.let { "recLinkID=$it" }
                info(url, windowType, owner, app, segments[3], ZCComponentType.REPORT, RECORD_ACTIONS[keyword], join(recordQuery, query), nextUrl,
                        fileName = params["zc_filename"])
            }
            // Tested after the record actions, so those win in segments[2]. Here segments[2] is
            // the form, and "/o/a/f/record-edit/rep/7" gives query "viewLinkName=rep&recLinkID=7".
            // With fewer than six segments the URL falls through to the branches below.
            segments[3].equals("record-edit", true) && segments.size >= 6 ->
                info(url, windowType, owner, app, segments[2], ZCComponentType.FORM, null, join("viewLinkName=${segments[4]}&recLinkID=${segments[5]}", query),
                        nextUrl, isRecordEditUrl = true)
            // The part before the first '-' picks the type: "form-perma" gives FORM and
            // "report-embed" gives REPORT. An unknown prefix still yields an OpenUrlInfo, typed
            // UNKNOWN.
            keyword.endsWith("-perma") || keyword.endsWith("-embed") ->
                info(url, windowType, owner, app, segments[3], typeOf(keyword.substringBefore('-')), query = query, nextUrl = nextUrl)
            // Both exports are REPORT with action EXPORT, and exportAction tells "pdf" from
            // "print". The paper options come from the lowercased parameters and are null when
            // absent.
            keyword == "pdf" || keyword == "print" ->
                info(url, windowType, owner, app, segments[3], ZCComponentType.REPORT, OpenUrlUtil.ComponentAction.EXPORT, query, nextUrl,
                        fileName = params["zc_filename"], pdfOrientation = params["zc_orientation"], pdfSize = params["zc_papersize"], exportAction = keyword)
            else -> OpenUrlUtil.UnHandledUrl(url, windowType)
        }
    }

    /**
     * Passes its arguments to OpenUrlInfo in constructor order; the defaults let each branch of
     * parse name only what it sets.
     */
    private fun info(url: String, windowType: String?, owner: String?, app: String?, componentLinkName: String?,
                     type: ZCComponentType = ZCComponentType.UNKNOWN, action: OpenUrlUtil.ComponentAction? = null, query: String = "",
                     nextUrl: String? = null, isScriptHandling: Boolean = false, isRecordEditUrl: Boolean = false, fileName: String? = null,
                     pdfOrientation: String? = null, pdfSize: String? = null, exportAction: String? = null): OpenUrlUtil.OpenUrlInfo {
        return OpenUrlUtil.OpenUrlInfo(url, isScriptHandling, windowType, owner, app, componentLinkName, type, action, query, nextUrl,
                isRecordEditUrl, fileName, pdfOrientation, pdfSize, exportAction)
    }

    /**
     * Case-insensitive, with "view" as another name for report.
     */
    private fun typeOf(marker: String): ZCComponentType = when (marker.lowercase()) {
        "form" -> ZCComponentType.FORM
        "report", "view" -> ZCComponentType.REPORT
        "page" -> ZCComponentType.PAGE
        else -> ZCComponentType.UNKNOWN
    }

    /**
     * join("recLinkID=7", "") gives "recLinkID=7" and join(null, "a=1") gives "a=1"; both empty
     * gives "".
     */
    private fun join(first: String?, second: String): String = listOfNotNull(first, second.ifEmpty { null }).joinToString("&")

    private companion object {
        // Keys are lowercase because the keyword is lowercased before lookup.
        val RECORD_ACTIONS = mapOf(
            "record-summary" to OpenUrlUtil.ComponentAction.RECORD_SUMMARY,
            "record-pdf" to OpenUrlUtil.ComponentAction.REPORT_PDF,
            "record-print" to OpenUrlUtil.ComponentAction.REPORT_PRINT
        )
    }
}

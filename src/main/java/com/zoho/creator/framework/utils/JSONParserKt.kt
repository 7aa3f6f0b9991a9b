package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCClientTask
import org.json.JSONArray
import org.json.JSONException
import org.jsoup.nodes.Document

/**
 * Reads what the server sends. Image paths in pages are relative to the server ("/..."), so they
 * are made absolute before a web view shows them.
 */
object JSONParserKt {

    private val cssUrlPattern = Regex("url\\(\\s*(['\"]?)(/(?!/)[^'\")]*)\\1\\s*\\)")

    fun getUrlForCreatorImage(url: String): String {
        if (url.startsWith("http") || url.startsWith("data:") || url.startsWith("//")) {
            return url
        }
        return ZOHOCreator.serverUrl + (if (url.startsWith("/")) url else "/$url")
    }

    /**
     * Makes the relative url(...) references in inline styles absolute.
     */
    fun replaceHtmlBgURLForCreatorImage(html: String): String {
        return cssUrlPattern.replace(html) { match ->
            val quote = match.groupValues[1]
            "url(" + quote + ZOHOCreator.serverUrl + match.groupValues[2] + quote + ")"
        }
    }

    fun findElementAndReplaceUrlForCreatorImage(document: Document) {
        for (image in document.select("img[src]")) {
            val src = image.attr("src")
            if (src.startsWith("/") && !src.startsWith("//")) {
                image.attr("src", getUrlForCreatorImage(src))
            }
        }
    }

    /**
     * clientTasks is a JSON array of {"url": ..., "windowType": ...} objects, one per URL to open.
     */
    fun parseZMLPageClientTasks(clientTasks: String?): ZCClientTask {
        if (clientTasks.isNullOrBlank()) {
            return ZCClientTask(null)
        }
        try {
            val tasks = JSONArray(clientTasks)
            val openUrls = ArrayList<ZCOpenUrl>()
            for (i in 0 until tasks.length()) {
                val task = tasks.getJSONObject(i)
                val url = task.optString("url")
                if (url.isNotEmpty()) {
                    openUrls.add(ZCOpenUrl(url, task.optString("windowType", "Same window")))
                }
            }
            return ZCClientTask(openUrls)
        } catch (e: JSONException) {
            return ZCClientTask(null)
        }
    }
}

/*
 * Turns server answers into model objects and makes page image references absolute. Every JSON
 * reader goes through parse(), which turns any JSONException into a ZCException with the raw
 * answer in its detail, including a required key that getString or getLong cannot find, so callers
 * catch one type. Optional keys are read with opt… and default to "", false or null. The image
 * helpers prefix the shared serverUrl, which ZCreatorApplication sets at start-up, so they give
 * correct results only after that.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.page.ZCClientTask
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.nodes.Document

/**
 * Reads what the server sends: the portal, applications, sections, reports and function answers (a
 * malformed answer is a ZCException). Image paths in pages are relative to the server ("/..."), so they
 * are made absolute before a web view shows them.
 */
object JSONParserKt {

    /**
     * Group 1 is an optional quote and group 2 a path starting with exactly one "/"; the \1
     * backreference requires the closing quote to match the opening one. "//host/…" is skipped by
     * the (?!/) lookahead.
     */
    private val cssUrlPattern = Regex("url\\(\\s*(['\"]?)(/(?!/)[^'\")]*)\\1\\s*\\)")

    fun getUrlForCreatorImage(url: String): String {
        // Absolute, data: and protocol-relative URLs are returned unchanged.
        if (url.startsWith("http") || url.startsWith("data:") || url.startsWith("//")) {
            return url
        }
        // A missing leading slash is added; with serverUrl S, "img/a.png" and "/img/a.png" both
        // give S + "/img/a.png".
        return ZOHOCreator.serverUrl + (if (url.startsWith("/")) url else "/$url")
    }

    /**
     * Makes the relative url(...) references in inline styles absolute.
     */
    fun replaceHtmlBgURLForCreatorImage(html: String): String {
        // e.g. url('/files/a.png') becomes url(' + serverUrl + /files/a.png'), keeping the same
        // quote; the path is inserted as matched, without encoding.
        return cssUrlPattern.replace(html) { match ->
            val quote = match.groupValues[1]
            "url(" + quote + ZOHOCreator.serverUrl + match.groupValues[2] + quote + ")"
        }
    }

    fun findElementAndReplaceUrlForCreatorImage(document: Document) {
        // Only img elements that have a src attribute are visited; the Document is changed in
        // place.
        for (image in document.select("img[src]")) {
            val src = image.attr("src")
            // Only server-relative paths are changed, so "//cdn/x.png" and "a.png" stay as they
            // are, although getUrlForCreatorImage would prefix "a.png".
            if (src.startsWith("/") && !src.startsWith("//")) {
                image.attr("src", getUrlForCreatorImage(src))
            }
        }
    }

    /**
     * clientTasks is a JSON array of {"url": ..., "windowType": ...} objects, one per URL to open.
     */
    fun parseZMLPageClientTasks(clientTasks: String?): ZCClientTask {
        // Null, empty or whitespace-only text means there is nothing to open.
        if (clientTasks.isNullOrBlank()) {
            return ZCClientTask(null)
        }
        try {
            val tasks = JSONArray(clientTasks)
            val openUrls = ArrayList<ZCOpenUrl>()
            for (i in 0 until tasks.length()) {
                // getJSONObject throws on an entry that is not an object, which lands in the catch
                // below and drops the whole list.
                val task = tasks.getJSONObject(i)
                val url = task.optString("url")
                // Entries without a url are skipped; a missing windowType becomes "Same window".
                if (url.isNotEmpty()) {
                    openUrls.add(ZCOpenUrl(url, task.optString("windowType", "Same window")))
                }
            }
            // An array with no usable entries gives an empty list, which is different from the
            // null given for unreadable text.
            return ZCClientTask(openUrls)
        } catch (e: JSONException) {
            return ZCClientTask(null)
        }
    }

    @Throws(ZCException::class)
    fun parsePortal(response: String): ZCPortal = parse(response) { json ->
        val portalName = json.optString("portalName")
        // portalId is required: without it getLong throws and parse reports a ZCException.
        // portalName fills two name arguments and is also the fallback display name.
        ZCPortal(ZOHOCreator.serverUrl, json.getLong("portalId"), ZOHOCreator.getCreatorServerDomain(), "", portalName, portalName, null, false,
            json.optString("appDisplayName", portalName))
    }

    @Throws(ZCException::class)
    fun parseApplications(response: String): List<ZCApplication> = parse(response) { json ->
        val applications = json.getJSONArray("applications")
        // The server's order is kept; a missing appOwner, appName or appLinkName fails the whole
        // answer, not just that app.
        List(applications.length()) { i ->
            val app = applications.getJSONObject(i)
            ZCApplication(app.getString("appOwner"), app.getString("appName"), app.getString("appLinkName"), true, null).apply {
                // A missing category keeps the value the constructor set.
                appCategory = app.optInt("category", appCategory)
            }
        }
    }

    @Throws(ZCException::class)
    fun parseSections(appOwner: String, appLinkName: String, response: String): MutableList<ZCSection> = parse(response) { json ->
        val sections = json.getJSONArray("sections")
        // Sections, and the components inside each, keep the server's order.
        MutableList(sections.length()) { i ->
            val section = sections.getJSONObject(i)
            val components = section.getJSONArray("components")
            ZCSection(appOwner, appLinkName, section.getString("sectionName"), section.getString("sectionLinkName"), List(components.length()) { j ->
                val component = components.getJSONObject(j)
                // An absent or unrecognised type becomes UNKNOWN instead of failing; optString
                // gives "" for an absent type, and "" matches no constant.
                val type = enumNamed<ZCComponentType>(component.optString("type")) ?: ZCComponentType.UNKNOWN
                // Listed components get id -1.
                ZCComponent(appOwner, appLinkName, type, component.getString("componentName"), component.getString("componentLinkName"), -1)
            }, emptyList())
        }
    }

    /**
     * A linear, case-sensitive search by constant name that returns null where valueOf would
     * throw.
     */
    private inline fun <reified T : Enum<T>> enumNamed(name: String): T? = enumValues<T>().firstOrNull { it.name == name }

    /**
     * Only JSONException is converted; other exceptions from read pass through unchanged.
     */
    internal fun <T> parse(response: String, read: (JSONObject) -> T): T {
        try {
            return read(JSONObject(response))
        } catch (e: JSONException) {
            // The user sees the generic resource text, and the detail keeps the whole answer for
            // logs.
            throw ZCException(ZCResourceString.getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "Unexpected answer: $response")
        }
    }

    /**
     * A report answer: {"reportName", "baseFormLinkName", "customRecordSummary", "fields",
     * "records":[{"ID", "values":{fieldName: text}}], "actions"}. A field type that is no ZCFieldType (a plain
     * kind such as SINGLE_LINE) gives a null type, an unknown action type UNKNOWN.
     */
    @Throws(ZCException::class)
    fun parseReport(component: ZCComponent, json: String): ZCReport = parse(json) { root ->
        val report = ZCReport(component.appOwner, component.appLinkName, component.type, component.componentName,
            component.componentLinkName, component.componentId, root.optString("baseFormLinkName"))
        // A missing key gives false.
        report.isCustomRecordSummary = root.optBoolean("customRecordSummary")
        // fields is required; records and actions below are optional.
        val fields = root.getJSONArray("fields")
        for (i in 0 until fields.length()) {
            val fieldJson = fields.getJSONObject(i)
            val typeName = fieldJson.optString("type")
            // e.g. "IMAGE" gives ZCFieldType.IMAGE, while "SINGLE_LINE" or a missing type gives
            // null.
            val field = ZCField(fieldJson.getString("fieldName"), enumNamed<ZCFieldType>(typeName))
            field.displayName = fieldJson.optString("displayName", field.fieldName)
            // Each field points back at the report being built.
            field.baseView = report
            report.fields.add(field)
        }
        val records = root.optJSONArray("records")
        // A missing records array runs the loop zero times, so records!! is only reached when the
        // array exists.
        for (i in 0 until (records?.length() ?: 0)) {
            val recordJson = records!!.getJSONObject(i)
            val values = recordJson.optJSONObject("values") ?: JSONObject()
            // One value per field, in field order; a field missing from "values" gets "", and keys
            // that are not fields are ignored.
            val recordValues = report.fields.mapTo(ArrayList()) { ZCRecordValue(it, values.optString(it.fieldName)) }
            // ID is required; the label is the first field's value, or "" when there are no
            // fields. e.g. fields [item, city] with values {"item":"Chair"} give values ["Chair",
            // ""] and the label "Chair".
            report.records.add(ZCRecord(recordJson.getLong("ID"), recordValues, recordValues.firstOrNull()?.value ?: ""))
        }
        val actions = root.optJSONArray("actions")
        val recordActions = ArrayList<ZCAction>()
        for (i in 0 until (actions?.length() ?: 0)) {
            val actionJson = actions!!.getJSONObject(i)
            val typeName = actionJson.optString("type")
            // An unknown type is kept as UNKNOWN, and the display name falls back to the raw type
            // text.
            val action = ZCAction(enumNamed<ZCActionType>(typeName) ?: ZCActionType.UNKNOWN,
                actionJson.optString("actionDisplayName", typeName))
            // optString gives "" for a missing key; ifEmpty turns that into null.
            action.functionName = actionJson.optString("functionName").ifEmpty { null }
            action.url = actionJson.optString("url").ifEmpty { null }
            action.fieldName = actionJson.optString("fieldName").ifEmpty { null }
            recordActions.add(action)
        }
        report.recordAction = ZCRecordAction(recordActions)
        report
    }

    /**
     * {"infoMsg":[...], "successMessage", "openUrlValue", "openUrlWindowType", "openUrlIframeName"}, each optional.
     */
    @Throws(ZCException::class)
    fun parseCustomFunctionResponse(json: String): ZCCustomFunctionResponse = parse(json) { root ->
        val infoJson = root.optJSONArray("infoMsg")
        // A missing infoMsg gives an empty list; otherwise the server's order is kept.
        val infoMsg = (0 until (infoJson?.length() ?: 0)).map { infoJson!!.getString(it) }
        // Missing strings become "", so an empty openUrlValue means there is no URL to open.
        ZCCustomFunctionResponse(infoMsg, root.optString("successMessage"), root.optString("openUrlValue"),
            root.optString("openUrlWindowType"), root.optString("openUrlIframeName"))
    }
}

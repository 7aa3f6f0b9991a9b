/*
 * Runs a report's server calls on URLs that reportURL builds from serverUrl: fetching the report
 * with an optional query, deleting a record, running an action's function and fetching a record's
 * PDF. Reads go through NetworkUtil.getURL or getBytes and changes through postURL. Answers are
 * parsed by JSONParserKt or org.json.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONObject

object ZOHOCreatorReportUtil {

    /**
     * The URL a web view shows a pivot chart or pivot table from. A web view sends no authorization
     * header, so the URL carries the user's access token.
     */
    @Throws(ZCException::class)
    fun getPivotReportURL(component: ZCComponent): String {
        // getZohoUser(true) throws ZCException when nobody is signed in. The empty fallback
        // therefore applies only to a user without a token, giving an empty access_token value.
        val accessToken = ZOHOCreator.getZohoUser(true)?.accessToken ?: ""
        return reportURL(component) + "/pivot?access_token=" + NetworkUtil.encode(accessToken)
    }

    /**
     * The report with its fields, records and record actions.
     */
    @Throws(ZCException::class)
    fun getReport(component: ZCComponent): ZCReport {
        // The component's query string (a page's search, a field's value) narrows the records on the server.
        val query = component.queryString
        // A null or empty query gives the bare report URL. Otherwise the query follows "?", and
        // the whole URL passes through getURLWithEncodedQuery.
        val url = if (query.isNullOrEmpty()) reportURL(component) else NetworkUtil.getURLWithEncodedQuery(reportURL(component) + "?" + query)
        return JSONParserKt.parseReport(component, NetworkUtil.getURL(url))
    }

    /**
     * Deletes the record on the server; answers the server's message.
     */
    @Throws(ZCException::class)
    fun deleteRecord(report: ZCReport, recordId: Long): String {
        // optString yields an empty string when the answer has no message. A reply that is not a
        // JSON object makes the JSONObject constructor throw JSONException rather than
        // ZCException.
        return JSONObject(NetworkUtil.postURL(reportURL(report) + "/records/" + recordId + "/delete", emptyList())).optString("message")
    }

    /**
     * Runs the action's function on the server with the record's ID and values as arguments.
     */
    @Throws(ZCException::class)
    fun executeCustomAction(report: ZCReport, action: ZCAction, record: ZCRecord): ZCCustomFunctionResponse {
        // ID comes first, then one pair per record value under its field's name. Record 5 with
        // Name "x" posts ID=5 and Name=x.
        val args = listOf("ID" to record.recordId.toString()) + record.recordValues.map { it.field.fieldName to it.value }
        // functionName goes into the path as it is, without encoding.
        val url = ZOHOCreator.serverUrl + "/api/" + report.appOwner + "/" + report.appLinkName + "/function/" + action.functionName
        return JSONParserKt.parseCustomFunctionResponse(NetworkUtil.postURL(url, args))
    }

    /**
     * The record as a PDF document, as the server renders it.
     */
    @Throws(ZCException::class)
    fun getRecordPdf(report: ZCReport, recordId: Long): ByteArray {
        // Returns the raw bytes of the server's response.
        return NetworkUtil.getBytes(reportURL(report) + "/records/" + recordId + "/pdf")
    }

    /**
     * Shared by every report call here; the owner, app and link name are joined unencoded.
     */
    private fun reportURL(component: ZCComponent): String {
        return ZOHOCreator.serverUrl + "/api/" + component.appOwner + "/" + component.appLinkName + "/report/" + component.componentLinkName
    }
}

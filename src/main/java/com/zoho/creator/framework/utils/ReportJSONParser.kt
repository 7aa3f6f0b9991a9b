package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordAction
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the server's report answers: {"reportName", "baseFormLinkName", "customRecordSummary", "fields",
 * "records":[{"ID", "values":{fieldName: text}}], "actions"}. A field type that is no ZCFieldType (a plain
 * kind such as SINGLE_LINE) gives a null type, an unknown action type UNKNOWN.
 */
object ReportJSONParser {

    @Throws(ZCException::class)
    fun parseReport(component: ZCComponent, json: String): ZCReport {
        try {
            val root = JSONObject(json)
            val report = ZCReport(component.appOwner, component.appLinkName, component.type, component.componentName,
                component.componentLinkName, component.componentId, root.optString("baseFormLinkName"))
            report.isCustomRecordSummary = root.optBoolean("customRecordSummary")
            val fields = root.getJSONArray("fields")
            for (i in 0 until fields.length()) {
                val fieldJson = fields.getJSONObject(i)
                val typeName = fieldJson.optString("type")
                val field = ZCField(fieldJson.getString("fieldName"), ZCFieldType.values().firstOrNull { it.name == typeName })
                field.displayName = fieldJson.optString("displayName", field.fieldName)
                field.baseView = report
                report.fields.add(field)
            }
            val records = root.optJSONArray("records")
            for (i in 0 until (records?.length() ?: 0)) {
                val recordJson = records!!.getJSONObject(i)
                val values = recordJson.optJSONObject("values") ?: JSONObject()
                val recordValues = report.fields.mapTo(ArrayList()) { ZCRecordValue(it, values.optString(it.fieldName)) }
                report.records.add(ZCRecord(recordJson.getLong("ID"), recordValues, recordValues.firstOrNull()?.value ?: ""))
            }
            val actions = root.optJSONArray("actions")
            val recordActions = ArrayList<ZCAction>()
            for (i in 0 until (actions?.length() ?: 0)) {
                val actionJson = actions!!.getJSONObject(i)
                val typeName = actionJson.optString("type")
                val action = ZCAction(ZCActionType.values().firstOrNull { it.name == typeName } ?: ZCActionType.UNKNOWN,
                    actionJson.optString("actionDisplayName", typeName))
                action.functionName = actionJson.optString("functionName").ifEmpty { null }
                action.url = actionJson.optString("url").ifEmpty { null }
                action.fieldName = actionJson.optString("fieldName").ifEmpty { null }
                recordActions.add(action)
            }
            report.recordAction = ZCRecordAction(recordActions)
            return report
        } catch (e: JSONException) {
            throw ZCException(ZCResourceString.getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "Report ${component.componentLinkName}: $e")
        }
    }

    /**
     * {"infoMsg":[...], "successMessage", "openUrlValue", "openUrlWindowType", "openUrlIframeName"}, each optional.
     */
    @Throws(ZCException::class)
    fun parseCustomFunctionResponse(json: String): ZCCustomFunctionResponse {
        try {
            val root = JSONObject(json)
            val infoJson = root.optJSONArray("infoMsg")
            val infoMsg = (0 until (infoJson?.length() ?: 0)).map { infoJson!!.getString(it) }
            return ZCCustomFunctionResponse(infoMsg, root.optString("successMessage"), root.optString("openUrlValue"),
                root.optString("openUrlWindowType"), root.optString("openUrlIframeName"))
        } catch (e: JSONException) {
            throw ZCException(ZCResourceString.getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "Function answer: $e")
        }
    }
}

package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the server's answers about the portal, the user's applications and their sections. A
 * malformed answer is a ZCException.
 */
object JSONParser {

    @Throws(ZCException::class)
    fun parsePortal(response: String): ZCPortal = parse(response) { json ->
        val portalName = json.optString("portalName")
        ZCPortal(ZOHOCreator.serverUrl, json.getLong("portalId"), ZOHOCreator.getCreatorServerDomain(), "", portalName, portalName, null, false,
            json.optString("appDisplayName", portalName))
    }

    @Throws(ZCException::class)
    fun parseApplications(response: String): List<ZCApplication> = parse(response) { json ->
        val applications = json.getJSONArray("applications")
        List(applications.length()) { i ->
            val app = applications.getJSONObject(i)
            ZCApplication(app.getString("appOwner"), app.getString("appName"), app.getString("appLinkName"), true, null).apply {
                appCategory = app.optInt("category", appCategory)
            }
        }
    }

    @Throws(ZCException::class)
    fun parseSections(appOwner: String, appLinkName: String, response: String): MutableList<ZCSection> = parse(response) { json ->
        val sections = json.getJSONArray("sections")
        MutableList(sections.length()) { i ->
            val section = sections.getJSONObject(i)
            val components = section.getJSONArray("components")
            ZCSection(appOwner, appLinkName, section.getString("sectionName"), section.getString("sectionLinkName"), List(components.length()) { j ->
                val component = components.getJSONObject(j)
                val type = ZCComponentType.values().firstOrNull { it.name == component.optString("type") } ?: ZCComponentType.UNKNOWN
                ZCComponent(appOwner, appLinkName, type, component.getString("componentName"), component.getString("componentLinkName"), -1)
            }, emptyList())
        }
    }

    private fun <T> parse(response: String, read: (JSONObject) -> T): T {
        try {
            return read(JSONObject(response))
        } catch (e: JSONException) {
            throw ZCException(ZCResourceString.getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "Unexpected answer: $response")
        }
    }
}

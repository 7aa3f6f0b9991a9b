/*
 * parseReport builds each action and sets functionName, url and fieldName to null when the answer
 * omits them or leaves them empty.
 */
package com.zoho.creator.framework.model.components.report

/**
 * What an action works on: functionName for CUSTOM_ACTION, url for OPEN_URL_IN_BROWSER, fieldName (the
 * field holding the address) for SEND_MAIL_TO.
 */
class ZCAction(val type: ZCActionType, val actionDisplayName: String) {
    var functionName: String? = null
    var url: String? = null
    var fieldName: String? = null
}

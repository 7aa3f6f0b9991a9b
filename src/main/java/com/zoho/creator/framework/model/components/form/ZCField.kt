/*
 * parseReport creates each field with its type and display name, then sets baseView to the report
 * being built.
 */
package com.zoho.creator.framework.model.components.form

import com.zoho.creator.framework.model.components.report.ZCReport

/**
 * A field of a form as shown in a report. baseView is the report the field's values come from. type
 * is null for the kinds of field that need no special handling.
 */
class ZCField(val fieldName: String, val type: ZCFieldType?) {

    var baseView: ZCReport? = null

    /**
     * Defaults to fieldName; parseReport replaces it when the answer has a displayName.
     */
    var displayName: String = fieldName

    val isImageField: Boolean
        get() = type == ZCFieldType.IMAGE || type == ZCFieldType.SIGNATURE
}

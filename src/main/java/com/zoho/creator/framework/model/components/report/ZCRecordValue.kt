package com.zoho.creator.framework.model.components.report

import com.zoho.creator.framework.model.components.form.ZCField

/**
 * The value of one field in a record. For media fields the value is the file's path or URL.
 */
class ZCRecordValue(val field: ZCField, val value: String)

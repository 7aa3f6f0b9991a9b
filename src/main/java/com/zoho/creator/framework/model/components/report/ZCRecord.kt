/*
 * Open so other record types can extend it. The main constructor stores the given list itself, so
 * later changes to recordValues change the record.
 */
package com.zoho.creator.framework.model.components.report

/**
 * A row of a report: its id and field values, with the text it is listed under. A record built from
 * the label alone has no id (-1) and no values.
 */
open class ZCRecord {
    val recordId: Long
    val recordValues: MutableList<ZCRecordValue>
    val label: String

    /**
     * Gives a new, empty, mutable value list.
     */
    constructor(label: String) : this(-1, ArrayList(), label)

    constructor(recordId: Long, recordValues: MutableList<ZCRecordValue>, label: String) {
        this.recordId = recordId
        this.recordValues = recordValues
        this.label = label
    }
}

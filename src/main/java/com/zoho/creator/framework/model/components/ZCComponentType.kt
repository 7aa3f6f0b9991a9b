/*
 * Constants are matched by exact name against the server's type text, so "REPORT" maps to REPORT
 * and "report" becomes UNKNOWN.
 */
package com.zoho.creator.framework.model.components

enum class ZCComponentType {
    FORM,
    REPORT,
    GRID,
    SPREADSHEET,
    SUMMARY,
    RECORD_SUMMARY,
    CALENDAR,
    KANBAN,
    MAP,
    PIVOT_CHART,
    PIVOT_TABLE,
    PAGE,
    ZML_PAGE,
    UNKNOWN
}

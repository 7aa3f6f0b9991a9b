/*
 * One mutable property per display switch, set one at a time as an embed's parameters are read; a
 * new instance has no loading message.
 */
package com.zoho.creator.framework.model.components.page

/**
 * Display settings of a component embedded in a page, read from the embed's parameters. Everything
 * is allowed and shown unless the page turns it off.
 */
class ZCHtmlTag {
    var loadingMessage: String? = null
    /**
     * Empty rather than null when the page passes no field values.
     */
    var fieldValueParams: String = ""
    /**
     * Java callers see hasTitle() instead of getHasTitle(); the setter keeps the name setHasTitle.
     */
    @get:JvmName("hasTitle")
    var hasTitle = true
    var isHeaderMenuAllowed = true
    var isFooterMenuAllowed = true
    var isRecordExportAllowed = true
    var isAddRecordAllowed = true
    var isBulkEditAllowed = true
    var isBulkDuplicateAllowed = true
    var isBulkDeleteAllowed = true
    var isAutoFilterAllowed = true
    var isSearchAllowed = true
    var isGroupByAllowed = true
    var isCustomFilterAllowed = true
    var isSortAllowed = true
    var showRecordsCount = true
}

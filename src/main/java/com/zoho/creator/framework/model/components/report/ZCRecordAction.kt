package com.zoho.creator.framework.model.components.report

/**
 * The actions a report offers on one record, in display order.
 */
class ZCRecordAction(val actions: List<ZCAction>)

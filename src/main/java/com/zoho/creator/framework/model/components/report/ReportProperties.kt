/*
 * Auto-scrolling starts off; a host turns it on by setting the property.
 */
package com.zoho.creator.framework.model.components.report

/**
 * How an embedded report behaves inside its host page.
 */
class ReportProperties {
    var isAutoScrollingEnabled = false
}

/*
 * Value holder naming a subform's app, view, component, record and inline flag.
 */
package com.zoho.creator.framework.model.components.report

data class SubFormReportProperties(val subFormAppLinkName: String, val subFormViewLinkName: String, val subFormViewCompId: Long, val subFormRecId: Long, val isInlineSubForm: Boolean)

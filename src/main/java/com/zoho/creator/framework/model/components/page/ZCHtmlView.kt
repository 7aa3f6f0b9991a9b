/*
 * Wraps the HTML text of a page view as one immutable value.
 */
package com.zoho.creator.framework.model.components.page

class ZCHtmlView(val htmlContent: String)

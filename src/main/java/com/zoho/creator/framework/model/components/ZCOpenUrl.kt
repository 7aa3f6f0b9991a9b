package com.zoho.creator.framework.model.components

/**
 * A URL a component asks to open once it is shown, with its window type ("Same window",
 * "New window" or "Popup window").
 */
class ZCOpenUrl(val url: String, val windowType: String?)

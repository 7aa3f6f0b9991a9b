package com.zoho.creator.framework.model.components.page

/**
 * The result of a page function: info messages and a success message to show, then a URL to open
 * (empty when there is none) with its window type and iframe name.
 */
class ZCCustomFunctionResponse(
    val infoMsg: List<String>,
    val successMessage: String,
    val openUrlValue: String,
    val openUrlWindowType: String,
    val openUrlIframeName: String
)

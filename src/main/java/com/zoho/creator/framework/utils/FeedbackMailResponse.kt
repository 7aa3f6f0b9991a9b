package com.zoho.creator.framework.utils

fun parseFeedbackMailAPIResponse(response: String) {
    TODO("NOT_YET_WRITTEN: issue 5")
}

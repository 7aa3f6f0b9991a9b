package com.zoho.creator.framework.model.components.report

class ZCAction(val type: ZCActionType, val actionDisplayName: String)

/*
 * Lets the app hand all build-specific values to the framework in one object, which
 * ZCreatorApplication passes in first in onCreate.
 */
package com.zoho.creator.framework.interfaces

/**
 * What the app tells the framework about its build: the API version it talks, how its requests
 * identify themselves, and which features it turns off.
 */
interface BuildConfiguration {
    val isV2API: Boolean
    val removePushNotificationOptionInReport: Boolean
    val userAgentPrefix: String
    val userAgentSuffix: String
    val agentType: String
    val authDescription: String
    val isCodeSignedApp: Boolean
    val disableWritingLogs: Boolean
    val restrictOffline: Boolean
}

/*
 * Supplies fixed build settings for a code-signed standalone portal app: V2 API off, log writing
 * off, offline allowed, and a user-agent suffix that ends with the app's package name.
 */
package com.brinerio.emarketplace

import android.content.Context
import com.zoho.creator.framework.interfaces.BuildConfiguration

class IndividualPortalAppBuildPropertiesImpl(private val context: Context): BuildConfiguration {

    override val isV2API: Boolean = false
    override val removePushNotificationOptionInReport: Boolean = false
    override val userAgentPrefix: String = "ZohoCreator"
    override val userAgentSuffix: String = "PortalStandaloneApp/" + context.packageName
    override val agentType: String = "CreatorRebrandedApp - Android"
    override val authDescription: String = "ZohoCreator Android"
    override val isCodeSignedApp: Boolean = true
    override val disableWritingLogs: Boolean = true
    override val restrictOffline: Boolean = false
}

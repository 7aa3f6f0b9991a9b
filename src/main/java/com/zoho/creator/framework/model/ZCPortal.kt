/*
 * Holds a portal's link details or, through the two-argument constructor, only a status and
 * message. statusInt tells the two apart: it stays 1 for the full constructor and becomes 2 for
 * the status one. Most fields are read-only from outside. creatorServerDomain, status and the
 * header and colour settings can still be set by callers afterwards.
 */
package com.zoho.creator.framework.model

class ZCPortal {
    var mobilePortalURL: String? = null
        private set
    var subDomain: String? = null
        private set
    var appDisplayName: String? = null
        private set
    var portalID: Long = 0
        private set
    var portalDomainWithoutPrefix: String? = null
        private set
    var creatorServerDomain: String? = null
    var sharedBy: String? = null
        private set
    var appLinkName: String? = null
        private set
    var applicationID: String? = null
        private set
    var isSelfSignUp: Boolean = false
        private set
    var message: String? = null
        private set
    var status: String? = null

    var textToShownInHeader: String? = null
    var isAppDisplayNameHaveToShowBelowIcon = true
    var screenBgColor = "#FFFFFF"
    var headerTextSize = 18
    var statusInt: Int = 1
        private set
    var isAppIconBgColorSameAsPortalBgColor: Boolean = false

    constructor(
        mobilePortalURL: String?,
        portalID: Long,
        portalDomainWithoutPrefix: String?,
        portalSharedBy: String,
        portalAppLinkName: String,
        subDomain: String?,
        applicationID: String?,
        selfSignUp: Boolean,
        appDisplayName: String?
    ) {
        this.mobilePortalURL = mobilePortalURL
        this.portalID = portalID
        this.portalDomainWithoutPrefix = portalDomainWithoutPrefix
        sharedBy = portalSharedBy
        appLinkName = portalAppLinkName
        this.subDomain = subDomain
        this.applicationID = applicationID
        isSelfSignUp = selfSignUp
        this.appDisplayName = appDisplayName
    }

    /**
     * Leaves every link field null and portalID at 0, so callers should read status and message
     * instead.
     */
    constructor(status: String, message: String) {
        this.status = status
        this.message = message
        statusInt = 2
    }

    fun setClientIDAndClientSecret(clientID: String?, clientSecret: String?) {}
}

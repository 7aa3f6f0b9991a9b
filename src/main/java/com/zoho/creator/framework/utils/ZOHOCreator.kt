/*
 * Holds the framework's process-wide state in one object. Setters store values, and getters read
 * them back or fall back to false, 0 or null while nothing is set. Every URL built here is string
 * concatenation on serverUrl, so it must be set before any request. Section lists come from the
 * server, are parsed by JSONParserKt and are cached as raw JSON under ZCFileUtil's directory,
 * which needs applicationContext. Feedback and edit-access calls pass straight to ZCFeedbackAPI.
 */
package com.zoho.creator.framework.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.user.ZOHOUser

/**
 * The framework's state: the build configuration and server the app hands in at start, the signed-in
 * user and portal, and what the user is looking at (application, section list, component, html
 * view). Every URL is built on serverUrl.
 */
object ZOHOCreator {

    private const val SERVICE_NAME = "ZohoCreator"
    private const val BOOKINGS_SERVICE_NAME = "ZohoBookings"

    /**
     * scheme://host[:port] of the server, kept without a trailing slash.
     */
    @JvmStatic
    var serverUrl: String = ""
        set(value) {
            field = value.trimEnd('/')
        }

    /**
     * Must be set before any file path is resolved, because ZCFileUtil.getRootDirectory throws
     * while it is null.
     */
    @JvmStatic
    var applicationContext: Context? = null

    /**
     * Null until setBuildConfiguration is called. Until then the flag getters answer false,
     * getAgentType answers null and getUserAgent gives a bare Android string.
     */
    private var buildConfiguration: BuildConfiguration? = null
    private var signedInUser: ZOHOUser? = null
    private var portal: ZCPortal? = null
    private var application: ZCApplication? = null
    private var component: ZCComponent? = null
    private var sectionList: MutableList<ZCSection>? = null
    private var htmlView: ZCHtmlView? = null

    @JvmStatic
    fun setBuildConfiguration(configuration: BuildConfiguration) {
        buildConfiguration = configuration
    }

    @JvmStatic
    fun isV2API(): Boolean = buildConfiguration?.isV2API ?: false

    @JvmStatic
    fun isCodeSignedApp(): Boolean = buildConfiguration?.isCodeSignedApp ?: false

    /**
     * For example "ZohoCreator (Android 15) PortalStandaloneApp/com.brinerio.emarketplace".
     */
    @JvmStatic
    fun getUserAgent(): String {
        // Without a configuration the agent is just "Android " plus Build.VERSION.RELEASE. With
        // one, the prefix and suffix wrap the release, which sits in parentheses.
        val configuration = buildConfiguration ?: return "Android " + Build.VERSION.RELEASE
        return configuration.userAgentPrefix + " (Android " + Build.VERSION.RELEASE + ") " + configuration.userAgentSuffix
    }

    @JvmStatic
    fun getAgentType(): String? = buildConfiguration?.agentType

    @JvmStatic
    fun getServiceName(): String = SERVICE_NAME

    @JvmStatic
    fun isBookingsService(): Boolean = getServiceName() == BOOKINGS_SERVICE_NAME

    @JvmStatic
    fun getResourceString(): ZCResourceString = ZCResourceString

    @JvmStatic
    fun getCurrentUser(): ZOHOUser? = signedInUser

    /**
     * Setting null makes getZohoUser(true) throw and getOAuthImplementationEnabled answer false.
     */
    @JvmStatic
    fun setCurrentUser(user: ZOHOUser?) {
        signedInUser = user
    }

    /**
     * With throwIfSignedOut, a missing user is an error rather than null.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun getZohoUser(throwIfSignedOut: Boolean): ZOHOUser? {
        // Read once into a local, so the null check and the return see the same user even if
        // setCurrentUser runs in between.
        val user = signedInUser
        if (user == null && throwIfSignedOut) {
            throw ZCException("No user is signed in")
        }
        return user
    }

    /**
     * Requests are authorised by the user's access token, which web views must then add themselves.
     */
    @JvmStatic
    fun getOAuthImplementationEnabled(): Boolean = signedInUser?.accessToken != null

    @JvmStatic
    fun setCurrentPortal(currentPortal: ZCPortal?) {
        portal = currentPortal
    }

    /**
     * 0 when the app runs without a portal.
     */
    @JvmStatic
    fun getPortalID(): Long = portal?.portalID ?: 0L

    @JvmStatic
    fun getPortalAppDisplayName(): String? = portal?.appDisplayName

    @JvmStatic
    fun getAppDisplayName(): String? = application?.appName

    @JvmStatic
    fun getCurrentApplication(): ZCApplication? = application

    @JvmStatic
    fun setCurrentApplication(appOwner: String?, appLinkName: String?, appDisplayName: String?) {
        // Replaces any current application with a new ZCApplication built from the three names.
        // The fourth and fifth arguments are fixed at true and null, the same values componentList
        // passes.
        application = ZCApplication(appOwner, appDisplayName, appLinkName, true, null)
    }

    @JvmStatic
    fun getCurrentComponent(): ZCComponent? = component

    @JvmStatic
    fun setCurrentComponent(currentComponent: ZCComponent?) {
        component = currentComponent
    }

    @JvmStatic
    fun getCurrentSectionList(): MutableList<ZCSection>? = sectionList

    @JvmStatic
    fun setCurrentSectionList(sections: MutableList<ZCSection>?) {
        // Stores the caller's list itself, so later changes to that list show through
        // getCurrentSectionList.
        sectionList = sections
    }

    @JvmStatic
    fun setCurrentHtmlView(currentHtmlView: ZCHtmlView?) {
        htmlView = currentHtmlView
    }

    /**
     * The sections of an application; refreshFromServer false may answer from the cached copy in
     * ZCFileUtil.getSectionListMetaFile.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun getSectionList(zcApplication: ZCApplication, refreshFromServer: Boolean): MutableList<ZCSection> {
        // Both names are required before the cache file or the server is touched. A null one ends
        // in a ZCException.
        val appOwner = zcApplication.appOwner ?: throw ZCException("No application owner")
        val appLinkName = zcApplication.appLinkName ?: throw ZCException("No application link name")
        val cacheFile = ZCFileUtil.getSectionListMetaFile(appOwner, appLinkName)
        // isFile is false for a missing file or a directory. So with refreshFromServer false, the
        // first call for an application still goes to the server.
        if (!refreshFromServer && cacheFile.isFile) {
            return JSONParserKt.parseSections(appOwner, appLinkName, cacheFile.readText())
        }
        // The server text is parsed before it is written, so the cache file is rewritten only
        // after parsing returns normally.
        val response = NetworkUtil.getURL("$serverUrl/api/$appOwner/$appLinkName/sections")
        val sections = JSONParserKt.parseSections(appOwner, appLinkName, response)
        // mkdirs creates the sections/{owner} folder on first use, and writeText replaces the
        // previous copy.
        cacheFile.parentFile?.mkdirs()
        cacheFile.writeText(response)
        return sections
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun getSelectedApplicationDetails(zcApplication: ZCApplication, refreshFromServer: Boolean): MutableList<ZCSection> {
        // also runs only after getSectionList returns, so a failed fetch leaves the current
        // section list unchanged.
        return getSectionList(zcApplication, refreshFromServer).also { setCurrentSectionList(it) }
    }

    /**
     * The portal the app serves, from the server; setCurrentPortal makes it current.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun getPortalDetails(): ZCPortal = JSONParserKt.parsePortal(NetworkUtil.getURL("$serverUrl/api/portal"))

    /**
     * The applications shared with the signed-in user.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun getApplicationList(): List<ZCApplication> = JSONParserKt.parseApplications(NetworkUtil.getURL("$serverUrl/api/applications"))

    /**
     * Blocking; a failure is only logged.
     */
    @JvmStatic
    fun enableEditAccessToTheApplication(appOwner: String, appLinkName: String) {
        ZCFeedbackAPI.enableEditAccess(appOwner, appLinkName)
    }

    @JvmStatic
    fun submitFeedback(activity: Activity, message: String, includeErrorLog: Boolean, isAnonymous: Boolean, attachments: List<Uri>, callback: TaskStatusCallback) {
        ZCFeedbackAPI.submit(activity, message, includeErrorLog, isAnonymous, attachments, callback)
    }

    @JvmStatic
    fun addJAnalyticsEvent(eventId: Int) {
        // Only writes the event id to the log at info level.
        Log.i("ZCAnalytics", "event $eventId")
    }

    /**
     * The report a field's values are read from: its own base view, else the current report.
     */
    @JvmStatic
    fun getBaseReportFromCurrentField(field: ZCField): ZCReport {
        // The field's baseView is used first, then the current component if it is a ZCReport. A
        // current form or page, or no component at all, ends in IllegalStateException.
        return field.baseView ?: component as? ZCReport
            ?: throw IllegalStateException("No report holds field " + field.fieldName)
    }

    /**
     * host[:port] of the server.
     */
    @JvmStatic
    fun getCreatorServerDomain(): String = serverUrl.substringAfter("://")

    /**
     * Exported files are served by the same server.
     */
    @JvmStatic
    fun getCreatorExportServerDomain(): String = getCreatorServerDomain()

    /**
     * A plain prefix test on the stored, slash-trimmed serverUrl. An unset serverUrl answers false
     * for every url.
     */
    @JvmStatic
    fun isCreatorLiveUrl(url: String): Boolean = serverUrl.isNotEmpty() && url.startsWith(serverUrl)

    /**
     * The server's domain when url points at it, else null.
     */
    @JvmStatic
    fun getDomainNameIfUrlIsCreatorUrl(url: String): String? = if (isCreatorLiveUrl(url)) getCreatorServerDomain() else null

    /**
     * Splits on "/" and drops trailing empty parts, so "/owner/app/" gives ["", "owner", "app"].
     */
    @JvmStatic
    fun splitUrl(url: String): Array<String> = url.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()

    /**
     * V1 download URL of a file held by a report's field:
     * <server>/file/{owner}/{app}/{view}/{field}/download?filepath=<fileName>[&size=..][&viewId=..].
     * fileName goes in unencoded, since callers append further parameters to it (e.g.
     * "x.png&recLinkID=5"). Files are only served through a report, so isViewLinkName must be true.
     */
    @JvmStatic
    fun getFileDownloadURL(fileName: String, appOwner: String?, appLinkName: String?, viewLinkName: String?, isViewLinkName: Boolean,
                           fieldLinkName: String?, size: String?, viewId: String?): String {
        // require throws IllegalArgumentException when isViewLinkName is false, before any part of
        // the URL is built.
        require(isViewLinkName) { "Files are downloaded through a report, not a form" }
        // StringBuilder appends a null owner, app or view name as "null", and a null fieldLinkName
        // leaves that segment empty. Example: fileName "a.png", size "100" and viewId null give
        // .../download?filepath=a.png&size=100.
        val url = StringBuilder(serverUrl).append("/file/").append(appOwner).append('/').append(appLinkName).append('/')
            .append(viewLinkName).append('/').append(fieldLinkName ?: "").append("/download?filepath=").append(fileName)
        // When both are present, size always comes before viewId.
        size?.let { url.append("&size=").append(it) }
        viewId?.let { url.append("&viewId=").append(it) }
        return url.toString()
    }

    @JvmStatic
    fun getFileDownloadURLV2(appOwner: String, appLinkName: String, viewLinkName: String, recordId: Long, fieldLinkName: String, fileName: String, size: String?): String {
        // The record id sits in the path, fileName is appended unencoded, and size is added only
        // when non-null. Example: recordId 7 with size null gives
        // <server>/api/v2/o/a/report/v/7/f/download?filepath=x.png.
        return serverUrl + "/api/v2/" + appOwner + "/" + appLinkName + "/report/" + viewLinkName + "/" + recordId + "/" + fieldLinkName +
                "/download?filepath=" + fileName + (if (size != null) "&size=$size" else "")
    }

    /**
     * A field shown through a related data block (block type 2) is read through that block's view.
     */
    @JvmStatic
    fun getFileDownloadURLV2(report: ZCReport, recordId: Long, dataBlock: ZCDatablock?, field: ZCField, fileName: String, size: String?): String {
        // The report's owner, app and link name and the field's name fill the path; the record id,
        // file name and size pass through unchanged.
        val url = getFileDownloadURLV2(report.appOwner, report.appLinkName, report.componentLinkName, recordId, field.fieldName, fileName, size)
        // Only a data block of type 2 adds its view id, so a block of type 2 with viewID 9 appends
        // &viewId=9. A null block or any other type leaves the URL as built.
        return if (dataBlock != null && dataBlock.blockType == 2) url + "&viewId=" + dataBlock.viewID else url
    }
}

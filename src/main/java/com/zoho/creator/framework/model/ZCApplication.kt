/*
 * Models one application as a Parcelable value, built either from a Parcel or from owner, name,
 * link name, privacy flag and creation time. writeToParcel and the Parcel constructor must handle
 * the same fifteen fields in the same order. Every other field comes back from a Parcel at its
 * declared default. addOfflineComponent creates its list on the first call and appends to it after
 * that.
 */
package com.zoho.creator.framework.model

import android.os.Parcel
import android.os.Parcelable
import com.zoho.creator.framework.model.components.ZCComponent
import java.util.Date

open class ZCApplication : Parcelable {

    var appName : String? = null
    private var isPrivate: Boolean = true
    var appLinkName: String? = null
        internal set
    var appOwner: String? = null
        internal set

    var translation:ZCTranslation? = null

    private var dateFormat: String? = ""
    private var timeZone: String? = ""
    var createdTime: Date? = null
        private set

    var appIconType: Int = 3
    var appIconText: String? = ""
    var applicationID: Long = -1
    var appCategory: Int = 1
    var themeColor: Int = 1
    var font: String = "Default"
    var fontSize: Int = 16
        private set
    var fontSizeLevel: Int = 3
        private set
    var actualThemeColor: Int = 1
    var themeColorFromResponse: Int = 1
    var appSharedGroupName: String? = null
    var sectionListLayoutType: Int = 1
    var installationTaskId: String? = null
    var errorMessage: String? = null
    var isAdmin: Boolean = false
    /**
     * Stays null until the first addOfflineComponent call, and that method is the only code that
     * assigns it.
     */
    var offlineComponentList: MutableList<ZCComponent>? = null
        private set
    var isOfflineSupported: Boolean = false

    /**
     * Restores an instance written by writeToParcel, and each read must match the write order
     * there or values land in the wrong fields. font, fontSize, fontSizeLevel, actualThemeColor,
     * sectionListLayoutType, translation, errorMessage, isAdmin, isOfflineSupported and
     * offlineComponentList are not in the Parcel, so they keep their defaults.
     */
    constructor(parcel: Parcel) {
        isPrivate = true
        appIconType = 3
        appIconText = ""
        applicationID = -1
        appCategory = 1
        themeColor = 1
        font = "Default"
        fontSize = 16
        fontSizeLevel = 3
        actualThemeColor = 1
        themeColorFromResponse=1
        sectionListLayoutType = 1
        dateFormat = ""
        timeZone = ""
        appOwner = parcel.readString()
        appName = parcel.readString()
        appLinkName = parcel.readString()
        dateFormat = parcel.readString()
        timeZone = parcel.readString()
        // One byte carries the flag, and any nonzero value reads back as private.
        isPrivate = parcel.readByte() != 0.toByte()
        // Never null after unparceling, because a null createdTime was written as 0 and comes back
        // as Date(0).
        createdTime = Date(parcel.readLong())
        themeColor = parcel.readInt()
        applicationID = parcel.readLong()
        appCategory = parcel.readInt()
        appIconType = parcel.readInt()
        appIconText = parcel.readString()
        appSharedGroupName = parcel.readString()
        installationTaskId = parcel.readString()
        themeColorFromResponse = parcel.readInt()
    }

    /**
     * Applies the same defaults the Parcel constructor uses, then the five given values.
     * dateFormat and timeZone keep their initial empty strings until setDateFormat or setTimeZone
     * is called.
     */
    constructor(
        applicationOwner: String?,
        applicationName: String?,
        applicationLinkName: String?,
        isPrivateApplication: Boolean,
        applicationCreatedTime: Date?) {
        isPrivate = true
        appIconType = 3
        appIconText = ""
        applicationID = -1
        appCategory = 1
        themeColor = 1
        font = "Default"
        fontSize = 16
        fontSizeLevel = 3
        actualThemeColor = 1
        themeColorFromResponse = 1
        sectionListLayoutType = 1
        appOwner = applicationOwner
        appName = applicationName
        appLinkName = applicationLinkName
        isPrivate = isPrivateApplication
        createdTime = applicationCreatedTime
    }

    fun setDateFormat(dateFormat: String?) {
        this.dateFormat = dateFormat
    }

    fun setTimeZone(timeZone: String?) {
        this.timeZone = timeZone
    }

    fun setApplicationDomain(applicationDomain: Int) {}
    fun setCreatedWorkspaceName(createdWorkspaceName: String?) {}
    fun setCreatedBy(createdBy: String?) {}
    /**
     * Joins five fields with " : ", and a null field prints as the text null.
     */
    override fun toString(): String {
        return "$appName : $appLinkName : $appOwner : $createdTime : $isPrivate"
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appOwner)
        parcel.writeString(appName)
        parcel.writeString(appLinkName)
        parcel.writeString(dateFormat)
        parcel.writeString(timeZone)
        parcel.writeByte((if (isPrivate) 1 else 0).toByte())
        // A long is written even when createdTime is null, so the constructor's single readLong
        // stays aligned with the fields after it.
        if (createdTime != null) parcel.writeLong(createdTime!!.time) else parcel.writeLong(0)
        parcel.writeInt(themeColor)
        parcel.writeLong(applicationID)
        parcel.writeInt(appCategory)
        parcel.writeInt(appIconType)
        parcel.writeString(appIconText)
        parcel.writeString(appSharedGroupName)
        parcel.writeString(installationTaskId)
        parcel.writeInt(themeColorFromResponse)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * The first call creates the list. There is no duplicate check, so adding the same component
     * twice stores it twice.
     */
    fun addOfflineComponent(zcComponent:ZCComponent) {
        if (offlineComponentList == null) {
            offlineComponentList = ArrayList()
        }
        offlineComponentList?.add(zcComponent)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZCApplication> = object : Parcelable.Creator<ZCApplication> {
            override fun createFromParcel(parcel: Parcel): ZCApplication {
                return ZCApplication(parcel)
            }

            override fun newArray(size: Int): Array<ZCApplication?> {
                return arrayOfNulls(size)
            }
        }
    }
}

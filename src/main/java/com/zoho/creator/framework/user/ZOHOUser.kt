/*
 * Makes the signed-in user Parcelable, token included. The private constructor reads display name,
 * e-mail list and token in the order writeToParcel writes them.
 */
package com.zoho.creator.framework.user

import android.os.Parcel
import android.os.Parcelable

/**
 * The signed-in user. accessToken authorises the requests made for the user; null when the
 * session uses no token.
 */
class ZOHOUser(val displayName: String?, val emailAddresses: List<String>?, val accessToken: String?) : Parcelable {

    /**
     * createStringArrayList reads what writeStringList wrote, so a null list comes back as null.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.createStringArrayList(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeStringList(emailAddresses)
        parcel.writeString(accessToken)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZOHOUser> = object : Parcelable.Creator<ZOHOUser> {
            override fun createFromParcel(parcel: Parcel): ZOHOUser = ZOHOUser(parcel)
            // The array starts with every slot null, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<ZOHOUser?> = arrayOfNulls(size)
        }
    }
}

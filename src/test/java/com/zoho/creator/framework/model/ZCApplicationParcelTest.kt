/*
 * Writes a ZCApplication to a Parcel and reads it back through CREATOR, to pin down which fields
 * survive parcelling and which come back at their defaults.
 */
package com.zoho.creator.framework.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ZCApplicationParcelTest {

    private fun roundTrip(application: ZCApplication): ZCApplication {
        val parcel = Parcel.obtain()
        try {
            application.writeToParcel(parcel, 0)
            // Writing leaves the position at the end, so it is rewound before reading or no data
            // would be found.
            parcel.setDataPosition(0)
            return ZCApplication.CREATOR.createFromParcel(parcel)
        } finally {
            // Recycled in finally so the parcel returns to the pool even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun parcelledFieldsComeBackAndOthersAtDefaults() {
        val application = ZCApplication("owner", "Orders App", "orders_app", false, Date(1234L))
        application.applicationID = 42
        application.appCategory = 2
        application.themeColor = 5
        application.appIconType = 1
        application.appIconText = "icon"
        application.appSharedGroupName = "group"
        application.installationTaskId = "task"
        application.themeColorFromResponse = 7
        application.translation = ZCTranslation("1", emptyList(), "en")
        application.isAdmin = true

        val copy = roundTrip(application)
        assertEquals("owner", copy.appOwner)
        assertEquals("Orders App", copy.appName)
        assertEquals("orders_app", copy.appLinkName)
        assertEquals(Date(1234L), copy.createdTime)
        assertEquals(42L, copy.applicationID)
        assertEquals(2, copy.appCategory)
        assertEquals(5, copy.themeColor)
        assertEquals(1, copy.appIconType)
        assertEquals("icon", copy.appIconText)
        assertEquals("group", copy.appSharedGroupName)
        assertEquals("task", copy.installationTaskId)
        assertEquals(7, copy.themeColorFromResponse)
        // Equal strings show that toString depends only on fields that survive the round trip.
        assertEquals(application.toString(), copy.toString())
        // translation and isAdmin are not written, so the copy has null and false although the
        // original had a translation and true.
        assertNull(copy.translation)
        assertEquals(false, copy.isAdmin)

        // A null created time comes back as the epoch, Date(0).
        assertEquals(Date(0L), roundTrip(ZCApplication("o", "n", "l", true, null)).createdTime)
    }
}

/*
 * Checks ZCGeoFence's range test for a centre at latitude and longitude zero, using points moved
 * north by small latitude steps.
 */
package com.zoho.creator.framework.model.components.form

import android.location.Location
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZCGeoFenceTest {

    // One hundredth of a degree of latitude at the equator is about 1106 m.
    private fun north(latitude: Double): Location {
        val location = Location("test")
        location.latitude = latitude
        location.longitude = 0.0
        return location
    }

    private fun fence(radius: Double, unit: String) = ZCGeoFence(north(0.0), radius, unit, "outside")

    @Test
    fun radiusIsConvertedByUnit() {
        // With a 2 km radius, 0.01 degrees (about 1106 m) is inside and 0.027 degrees (about 2985
        // m) is outside.
        assertTrue(fence(2.0, "K").isLocationWithinTheGeoRange(north(0.01)))
        assertFalse(fence(2.0, "K").isLocationWithinTheGeoRange(north(0.027)))

        // The N pair, about 1714 m in and 1990 m out, brackets a nautical mile of 1852 m; the M
        // pair, about 1493 m in and 1714 m out, brackets a mile of about 1609 m.
        assertTrue(fence(1.0, "N").isLocationWithinTheGeoRange(north(0.0155)))
        assertFalse(fence(1.0, "N").isLocationWithinTheGeoRange(north(0.018)))

        assertTrue(fence(1.0, "M").isLocationWithinTheGeoRange(north(0.0135)))
        assertFalse(fence(1.0, "M").isLocationWithinTheGeoRange(north(0.0155)))
    }

    @Test
    fun unknownUnitGivesZeroRadiusAndMissingCentreThrows() {
        // Lowercase k is not a known unit, so the radius is zero: about 111 m is outside, while
        // the centre itself, at distance zero, is still within.
        assertFalse(fence(5.0, "k").isLocationWithinTheGeoRange(north(0.001)))
        assertTrue(fence(5.0, "k").isLocationWithinTheGeoRange(north(0.0)))
        try {
            ZCGeoFence(null, 1.0, "K", "outside").isLocationWithinTheGeoRange(north(0.0))
            throw AssertionError("expected a RuntimeException")
        } catch (e: RuntimeException) {
            assertTrue(e.message!!.contains("Center Location"))
        }
    }
}

/*
 * Checks whether a location falls inside a circle around a center point. It converts the stored
 * radius to meters from its unit code before comparing it with the Android distance between the
 * two points.
 */
package com.zoho.creator.framework.model.components.form

import android.location.Location

class ZCGeoFence(private val centerLocation: Location?, private val radius: Double, private val unit: String, val errorMessageToDisplayWhenOutsideGeofencingArea: String) {


    /**
     * Units other than K, N or M give 0.0, so only a location at zero distance passes; radius 2
     * with K gives 2000.
     */
    private fun getGeoFenceRadiusInMeters(): Double {
        return when {
            unit == "K" -> {
                radius * 1000
            }
            unit == "N" -> {
                radius * 1852
            }
            unit == "M" -> {
                radius * 1609.344
            }
            else -> 0.0
        }
    }

    fun isLocationWithinTheGeoRange(currentLocation: Location): Boolean {
        if (centerLocation != null) {
            val distanceFromCurrentLocation = centerLocation.distanceTo(currentLocation)
            return distanceFromCurrentLocation <= getGeoFenceRadiusInMeters()
        } else {
            throw RuntimeException("Center Location Object is null")
        }
    }

}

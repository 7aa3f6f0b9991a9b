/*
 * Process-wide mutable state shared by every screen; it starts as the plain list (1).
 */
package com.zoho.creator.framework.model

/**
 * The look of the current application's screens. sectionListingType 100 lists sections as tiles,
 * shown without over-scroll glow; 1 is the plain list.
 */
object ZCTheme {
    var sectionListingType = 1
}

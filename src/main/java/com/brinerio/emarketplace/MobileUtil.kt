package com.brinerio.emarketplace

object MobileUtil {

    /**
     * This program is built only as a portal's own app, never as the work edition.
     */
    @JvmStatic
    fun isWorkApp(): Boolean {
        return false
    }
}

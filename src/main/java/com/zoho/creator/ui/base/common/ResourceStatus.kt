/*
 * Load states that doDefaultScreenHandlingForResource maps to progress or error layouts.
 */
package com.zoho.creator.ui.base.common

enum class ResourceStatus {
    SUCCESS, LOADING, ERROR
}

/*
 * Reports how a task ended, with no result or error value.
 */
package com.zoho.creator.framework.interfaces

interface TaskStatusCallback {
    fun onSuccess()
    fun onFailure()
}

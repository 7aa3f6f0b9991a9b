/*
 * Pairs a load status with data that may be null.
 */
package com.zoho.creator.ui.base.common

class Resource<T>(val status: ResourceStatus, val data: T?)

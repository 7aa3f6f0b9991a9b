/*
 * Only these kinds get a type; IMAGE and SIGNATURE count as image fields.
 */
package com.zoho.creator.framework.model.components.form

enum class ZCFieldType {
    IMAGE,
    SIGNATURE,
    FILE_UPLOAD,
    AUDIO,
    VIDEO
}

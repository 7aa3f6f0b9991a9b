/*
 * Models one choice option as a record holding a key and a value, both fixed by whichever
 * constructor runs. Equality depends on the key alone, toString joins key and value with a colon,
 * and displayValue derives a tidied form of the value for display.
 */
package com.zoho.creator.framework.model.components.form

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue

class ZCChoice : ZCRecord {
    var value: String = ""
        private set
    var key: String = ""
        private set
    /**
     * Trims every character at or below space from both ends, then collapses runs of two or more
     * whitespace characters into one space. For example, "  a   b " becomes "a b". An all-blank
     * value leaves left past right, so substring returns an empty string.
     */
    val displayValue: String
        get() {
            if (value.isNotEmpty()) {
                var left = 0
                var right = value.length - 1
                var endOfLeft = false
                var endOfRight = false

                while (left <= right) {
                    val c = if (!endOfLeft) {
                        value[left]
                    } else {
                        value[right]
                    }
                    if (!endOfLeft) {
                        if (c <= ' ') {
                            left++
                        } else {
                            endOfLeft = true
                        }
                    } else {
                        if (c <= ' ') {
                            right--
                        } else {
                            endOfRight = true
                        }
                    }
                    if (endOfLeft && endOfRight) {
                        break
                    }
                }
                val str = value.substring(left, right + 1)
                return Regex("\\s{2,}").replace(str, " ")
            } else {
                return value
            }
        }

    override fun toString(): String {
        return key + ":" + value
    }

    /**
     * Two choices are equal when they are the same class and have equal keys, whatever their
     * values.
     */
    override fun equals(obj: Any?): Boolean {
        return this === obj || key != null && obj != null && ZCChoice::class.java == obj::class.java &&
                key == (obj as ZCChoice).key
    }

    constructor(key: String, value: String) : super(key) {
        this.key = key
        this.value = value
    }

    constructor(recValues: MutableList<ZCRecordValue>, recID: Long, key: String, value: String) : super(recID, recValues, value) {
        this.key = key
        this.value = value
    }
}

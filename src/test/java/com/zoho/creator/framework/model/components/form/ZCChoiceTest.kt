/*
 * Checks how ZCChoice cleans its display value, and that equality uses only the key while toString
 * joins the key and the value.
 */
package com.zoho.creator.framework.model.components.form

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ZCChoiceTest {

    @Test
    fun displayValueTrimsAndCollapsesWhitespace() {
        // Leading and trailing blanks are removed and the inner run of a space and a tab becomes
        // one space; an all-blank value becomes empty.
        assertEquals("a b", ZCChoice("1", "  a \t b ").displayValue)
        assertEquals("Red", ZCChoice("1", "Red").displayValue)
        assertEquals("", ZCChoice("1", "   ").displayValue)
        assertEquals("", ZCChoice("1", "").displayValue)
    }

    @Test
    fun equalityUsesTheKeyOnly() {
        assertEquals(ZCChoice("1", "Red"), ZCChoice("1", "Blue"))
        assertNotEquals(ZCChoice("1", "Red"), ZCChoice("2", "Red"))
        assertNotEquals(ZCChoice("1", "Red"), "1")
        assertEquals("1:Red", ZCChoice("1", "Red").toString())
    }
}

/*
 * Checks when right-to-left layout is allowed: under version 1 it is allowed for any language in
 * these cases, and under version 2 only for languages configured with the flag set.
 */
package com.zoho.creator.framework.model

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ZCTranslationTest {

    @Test
    fun isRTLAllowedForLanguage() {
        val languages = listOf(
            ZCTranslation.LanguageConfiguration("ar", true),
            ZCTranslation.LanguageConfiguration("fr", false)
        )
        assertTrue(ZCTranslation("1", languages, "fr").isRTLAllowedForLanguage("fr"))
        assertTrue(ZCTranslation("1", emptyList(), "en").isRTLAllowedForLanguage("de"))

        val perLanguage = ZCTranslation("2", languages, "fr")
        assertTrue(perLanguage.isRTLAllowedForLanguage("ar"))
        assertFalse(perLanguage.isRTLAllowedForLanguage("fr"))
        // Under version 2 a language missing from the list counts as not allowed.
        assertFalse(perLanguage.isRTLAllowedForLanguage("de"))
    }
}

/*
 * Checks ZCActionType's lookup by numeric code and its labels. It also checks the rules that
 * decide whether an action may run offline, needs permission, or may appear in a view or in the
 * calendar footer.
 */
package com.zoho.creator.framework.model.components.report

import com.zoho.creator.framework.model.components.ZCComponentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZCActionTypeTest {

    /**
     * Only the two flags matter to isOfflineAction; the other constructor values just make a valid
     * report.
     */
    private fun report(customRecordSummary: Boolean, printTemplate: Boolean): ZCReport {
        val report = ZCReport("owner", "app", ZCComponentType.REPORT, "Orders", "orders", 1L, "order_form")
        report.isCustomRecordSummary = customRecordSummary
        report.isPrintTemplate = printTemplate
        return report
    }

    @Test
    fun getActionTypeMapsCodesAndFallsBackToUnknown() {
        assertSame(ZCActionType.PRINT, ZCActionType.getActionType(10))
        // Codes with no matching type, whether negative or too large, map to UNKNOWN instead of
        // throwing.
        assertSame(ZCActionType.UNKNOWN, ZCActionType.getActionType(-1))
        assertSame(ZCActionType.UNKNOWN, ZCActionType.getActionType(999))
    }

    @Test
    fun toStringGivesTheLabelOfTheCode() {
        assertEquals("Print", ZCActionType.PRINT.toString())
        assertEquals("UNKNOWN", ZCActionType.UNKNOWN.toString())
        assertEquals("Copy link", ZCActionType.SEND_AS_LINK.toString())
        assertEquals("Share", ZCActionType.SHARE_ON_WHATSAPP.toString())
        // Some types have an empty label, so callers cannot rely on toString being non-empty.
        assertEquals("", ZCActionType.SEND_AS_MESSAGE.toString())
        assertEquals("", ZCActionType.CUSTOM_FILTER.toString())
    }

    @Test
    fun isOfflineActionAllowsPrintOnlyOnAPlainReport() {
        assertTrue(ZCActionType.isOfflineAction(report(false, false), ZCActionType.PRINT))
        // PRINT is refused offline as soon as either the custom record summary flag or the print
        // template flag is set.
        assertFalse(ZCActionType.isOfflineAction(report(true, false), ZCActionType.PRINT))
        assertFalse(ZCActionType.isOfflineAction(report(false, true), ZCActionType.PRINT))
        // COPY stays offline even with both flags set, while EDIT is not offline even on a plain
        // report.
        assertTrue(ZCActionType.isOfflineAction(report(true, true), ZCActionType.COPY))
        assertFalse(ZCActionType.isOfflineAction(report(false, false), ZCActionType.EDIT))
    }

    @Test
    fun permissionAndViewRules() {
        assertTrue(ZCActionType.isPermissionRequiredField(ZCActionType.EDIT))
        assertTrue(ZCActionType.isPermissionRequiredField(ZCActionType.EXPORT))
        assertFalse(ZCActionType.isPermissionRequiredField(ZCActionType.SEARCH))

        // IMPORT is refused whichever value the flag has, while PRINT and ADD pass with the flag
        // values used here.
        assertFalse(ZCActionType.isAllowedActionInView(ZCActionType.IMPORT, false))
        assertFalse(ZCActionType.isAllowedActionInView(ZCActionType.IMPORT, true))
        assertTrue(ZCActionType.isAllowedActionInView(ZCActionType.PRINT, true))
        assertTrue(ZCActionType.isAllowedActionInView(ZCActionType.ADD, false))

        assertTrue(ZCActionType.isAllowedCalendarFooterAction(ZCActionType.SEARCH))
        assertTrue(ZCActionType.isAllowedCalendarFooterAction(ZCActionType.FILTER))
        // Of the three actions, SORT is the one kept out of the calendar footer.
        assertFalse(ZCActionType.isAllowedCalendarFooterAction(ZCActionType.SORT))
    }
}

/*
 * Robolectric tests for the per-row actions of a table report. openTable signs in, opens a report,
 * waits for rows and returns the TableViewFragment; it also sets the activity and rows fields that
 * chooseMoreAction and the assertions read, so it must be called first in every test. A row shows
 * one action as an icon, and the rest sit in a popup behind the last icon, the more icon. The
 * tests check an email action, a function call, a delete confirmed in a dialog, and printing the
 * selected record of a custom summary report to a cached PDF.
 */
package com.zoho.creator.ui.report.listreport

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.idleUntil
import com.brinerio.emarketplace.shownTexts
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.report.base.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordActionsTest {

    @get:Rule
    val server = StubServerRule()

    /**
     * Set by openTable, so it must run before anything reads this or rows.
     */
    private lateinit var activity: ReportActivity
    private lateinit var rows: LinearLayout

    private fun openTable(app: String, name: String, link: String): TableViewFragment {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", app, ZCComponentType.REPORT, name, link, -1))
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportActivity::class.java).putExtra("isAccessedComponent", true)
        activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        rows = activity.findViewById(R.id.report_records_layout)!!
        // Rows arrive after the records load asynchronously.
        idleUntil { rows.childCount > 0 }
        // The cast fails if the report is shown in any other kind of fragment.
        return activity.supportFragmentManager.findFragmentById(R.id.report_fragment_container) as TableViewFragment
    }

    /** Opens the popup of the row's more icon, the last of its action icons, and chooses the action at position. */
    private fun chooseMoreAction(fragment: TableViewFragment, row: Int, position: Int): List<String> {
        val icons = rows.getChildAt(row).findViewById<LinearLayout>(R.id.report_row_actions)!!
        // The more icon is always the last child of the row's action icons.
        icons.getChildAt(icons.childCount - 1).performClick()
        val list = fragment.popup.contentView.findViewById<ListView>(R.id.action_more_popup_window)!!
        // The names are read before the click, because choosing an item may dismiss the popup.
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        shadowOf(list).performItemClick(position)
        return names
    }

    @Test
    fun aRowShowsOneActionIconAndTheOthersInItsMorePopup() {
        val fragment = openTable("inventory", "All Products", "All_Products")
        // The row has two icons: one action icon and the more icon.
        assertEquals(2, rows.getChildAt(0).findViewById<LinearLayout>(R.id.report_row_actions)!!.childCount)

        // Position 2 is Mail Supplier, which starts a mailto intent with the supplier's address.
        assertEquals(listOf("Delete", "Supplier Site", "Mail Supplier"), chooseMoreAction(fragment, 0, 2))
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:wood@example.com"), mail.data)

        // The first icon runs the Restock function for the record in that row.
        rows.getChildAt(0).findViewById<LinearLayout>(R.id.report_row_actions)!!.getChildAt(0).performClick()
        // The shown text joins the title and the message with a newline.
        idleUntil { shownTexts(activity).contains("Restock requested\nA restock order was sent to the supplier.") }
        assertEquals(mapOf("function" to "Restock", "ID" to "4001"),
            (server.server.received("functions").single() as Map<*, *>).let { mapOf("function" to it["function"], "ID" to (it["args"] as Map<*, *>)["ID"]) })

        // On the second row, position 0 is Delete, which asks for confirmation in a dialog.
        chooseMoreAction(fragment, 1, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The row count drops from three to two once the delete is done.
        idleUntil { rows.childCount == 2 }
        assertFalse(shownTexts(activity).contains("Pine Table"))
        val deleted = server.server.received("records").single() as Map<*, *>
        // The stub server records the delete with the record's ID as a Long.
        assertEquals(listOf("delete", 4002L), listOf(deleted["op"], deleted["ID"]))
    }

    @Test
    fun printOnACustomSummaryReportFetchesThePdfOfTheFirstSelectedRecord() {
        val fragment = openTable("orders", "Order Slips", "Order_Slips")
        // Long-pressing the second row starts selection, and tapping the first row adds it; the
        // PDF fetched below is for record 7102.
        rows.getChildAt(1).performLongClick()
        rows.getChildAt(0).performClick()

        // Position 0 in this report's popup is the print action.
        chooseMoreAction(fragment, 0, 0)
        val dialog = ShadowDialog.getLatestDialog()
        // A Preparing... dialog is shown while the PDF is fetched, and it closes when the fetch is
        // done.
        val texts = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "Preparing...", View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(dialog.isShowing && texts.isNotEmpty())
        idleUntil { !dialog.isShowing }
        assertTrue(server.server.requests().any { it.path == "/api/brinerio/orders/report/Order_Slips/records/7102/pdf" })
        // The PDF is cached as report link name, underscore and record ID; reading it as ASCII is
        // enough to check the header and one text run.
        val pdf = File(activity.cacheDir, "print/Order_Slips_7102.pdf").readText(Charsets.US_ASCII)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Product: Desk Lamp)"))
    }
}

/*
 * Robolectric tests for a list report opened in ReportActivity against the stub server: rows with
 * an image downloaded from the server, a page search that narrows the records, and a report whose
 * link name the server does not know. openReport signs in, sets the current component, optionally
 * with a query, and builds the activity. Native graphics mode lets the downloaded image be
 * compared pixel by pixel with the served file.
 */
package com.zoho.creator.ui.report.listreport

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.idleUntil
import com.brinerio.emarketplace.shownTexts
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportScreenTest {

    @get:Rule
    val server = StubServerRule()

    /**
     * By default it opens All_Products with no query; the query becomes the component's query
     * string.
     */
    private fun openReport(linkName: String = "All_Products", query: String? = null): ReportActivity {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", "inventory", ZCComponentType.REPORT, "All Products", linkName, -1, query))
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportActivity::class.java)
        return Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsARowPerRecordWithTheImageFromTheServer() {
        val activity = openReport()
        val rows = activity.findViewById<LinearLayout>(R.id.report_records_layout)!!
        // The wait ends only when all three records are shown and the first row's photo has been
        // decoded.
        idleUntil { rows.childCount == 3 && (photoOf(rows, 0).drawable as? BitmapDrawable) != null }

        assertTrue(shownTexts(activity).containsAll(listOf("Name", "Photo", "Oak Chair", "Furniture", "49.90", "Pine Table", "Desk Lamp", "lamp.txt")))
        val png = File("src/test/resources/data/apps/brinerio/inventory/files/chair.png").readBytes()
        val served = BitmapFactory.decodeByteArray(png, 0, png.size)
        // sameAs compares pixels, so the shown image must be exactly the served PNG, not scaled or
        // recompressed.
        assertTrue((photoOf(rows, 0).drawable as BitmapDrawable).bitmap.sameAs(served))
        // The photo is fetched from the field's download path with the file name in the filepath
        // parameter.
        assertTrue(server.server.requests().any { it.path == "/file/brinerio/inventory/All_Products/Photo/download" && it.query!!.startsWith("filepath=chair.png") })
    }

    @Test
    fun aSearchFromAPageNarrowsTheRecords() {
        // ZCPageSearchText searches the records, and Category is a field filter; together they
        // leave only Desk Lamp, though LAMP is upper case.
        val rows = openReport(query = "ZCPageSearchText=LAMP&Category=Lighting").findViewById<LinearLayout>(R.id.report_records_layout)!!
        idleUntil { rows.childCount > 0 }
        assertEquals(1, rows.childCount)
        assertTrue(shownTexts(rows.context as ReportActivity).contains("Desk Lamp"))
    }

    @Test
    fun linkNameErrorSaysTheReportIsNotFoundAndCloses() {
        // The server does not know Renamed_Products, so loading fails with a link-name error.
        val activity = openReport("Renamed_Products")
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message uses the component's display name, not its link name.
        assertEquals("Unable to find All Products", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The link-name error is also recorded as a global user flag.
        assertEquals(true, ZCBaseUtil.getUserObject("ISLINKNAMEERROR"))
        assertTrue(activity.isFinishing)
    }

    /**
     * The photo is the fifth child of the row's values; this index depends on the report's column
     * order.
     */
    private fun photoOf(rows: LinearLayout, row: Int): ImageView =
        (rows.getChildAt(row).findViewById<LinearLayout>(R.id.report_row_values)!!.getChildAt(4) as ImageView)
}

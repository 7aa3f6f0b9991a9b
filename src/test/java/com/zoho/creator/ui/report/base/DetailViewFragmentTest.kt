/*
 * Robolectric tests for file fields shown as media cells, in a record's summary and in a table
 * row. A cell's first tap downloads the file from the stub server into the app's files folder and
 * relabels the cell Open; a second tap opens the saved file in another app through a chooser and a
 * FileProvider content URI. A missing server file or an offline device leaves the cell ready to
 * download again. Each test works on its own copy of the test data, so it may delete server files.
 */
package com.zoho.creator.ui.report.base

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.idleUntil
import com.brinerio.emarketplace.shownTexts
import com.brinerio.emarketplace.viewWithText
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailViewFragmentTest {

    /**
     * Each test instance gets a fresh temp copy, so deleting lamp.txt in one test does not affect
     * the others.
     */
    private val data = Files.createTempDirectory("summary-data").toFile().also { File("src/test/resources/data").copyRecursively(it) }

    @get:Rule
    val server = StubServerRule(data.path)

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps the roots it has read in a static cache, and each test gets another files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Opens the summary of the record and answers its media cell. */
    private fun openSummary(recordId: Long): View {
        server.signInAsSampleUser()
        // The recLinkID query picks which record's summary opens.
        val component = ZCComponent("brinerio", "inventory", ZCComponentType.REPORT, "All Products", "All_Products", -1, "recLinkID=$recordId")
        ZOHOCreator.setCurrentComponent(component)
        // The opener only supplies a Context for building the intent, so it is never set up.
        val opener = Robolectric.buildActivity(Activity::class.java).get()
        val intent = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java).getIntentToOpenRecordSummary(opener, component)
        val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        idleUntil { shownTexts(activity).contains("Tap to download") }
        // The media cell is the grandparent of its Tap to download label.
        return activity.viewWithText("Tap to download").parent.parent as View
    }

    @Test
    fun downloadsAFileFieldThenOpensItInAnotherApp() {
        val cell = openSummary(4001)
        val activity = cell.context as Activity

        cell.performClick()
        // The label changes to Open once the file has been saved.
        idleUntil { shownTexts(activity).contains("Open") }
        assertTrue(shownTexts(activity).containsAll(listOf("Oak Chair", "Datasheet", "chair.txt")))
        // Downloads are kept under media, then owner, app, report, record ID, field name and file
        // name.
        val file = File(activity.filesDir, "media/brinerio/inventory/All_Products/4001/Datasheet/chair.txt")
        // The saved file must match the server's file byte for byte as text.
        assertEquals(File(data, "apps/brinerio/inventory/files/chair.txt").readText(), file.readText())

        assertClickOpensChooser(cell)
    }

    /**
     * A tap on an already downloaded cell should start a chooser wrapping a view intent.
     */
    private fun assertClickOpensChooser(cell: View) {
        cell.performClick()
        val chooser = shadowOf(cell.context as Activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared as a content URI from the app's FileProvider authority, with the mime
        // type set and a read grant, so the receiving app can open it.
        assertEquals("content", view.data!!.scheme)
        assertEquals("com.brinerio.emarketplace.provider", view.data!!.authority)
        assertEquals("text/plain", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun mediaCellOfATableRowDownloadsThenOpens() {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", "inventory", ZCComponentType.REPORT, "All Products", "All_Products", -1))
        val activity = Robolectric.buildActivity(ReportActivity::class.java, Intent().putExtra("isAccessedComponent", true)).setup().get()
        idleUntil { shownTexts(activity).contains("lamp.txt") }
        val cell = activity.viewWithText("lamp.txt").parent.parent as View

        cell.performClick()
        // The table cell shows its state in media_field_line1, which reads Open once the download
        // finishes.
        idleUntil { (cell.findViewById<TextView>(R.id.media_field_line1)!!).text == "Open" }
        assertTrue(File(activity.filesDir, "media/brinerio/inventory/All_Products/4003/Datasheet/lamp.txt").isFile)
        assertClickOpensChooser(cell)
    }

    @Test
    fun offlineOrMissingFileLeavesTheCellToDownload() {
        // With the server's file deleted, the download fails.
        File(data, "apps/brinerio/inventory/files/lamp.txt").delete()
        val cell = openSummary(4003)
        val activity = cell.context as Activity
        cell.performClick()
        // After the failure, the cell's details are shown again.
        idleUntil { cell.findViewById<View>(R.id.media_field_details)!!.visibility == View.VISIBLE }
        assertTrue(shownTexts(activity).containsAll(listOf("Tap to download", "lamp.txt")))
        // No partial file is left behind.
        assertFalse(File(activity.filesDir, "media/brinerio/inventory/All_Products/4003/Datasheet/lamp.txt").exists())

        // The device is made to report a disconnected Wi-Fi network before the second tap.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        cell.performClick()
        // The progress bar shows at once on tap, before the looper runs.
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.media_field_progressbar)!!.visibility)
        // The clock must run for the snackbar to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("No network connection", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.text.toString())
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.media_field_details)!!.visibility)
    }
}

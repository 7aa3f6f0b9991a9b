/*
 * Robolectric tests of the pivot report screen. Each test signs in against a stub server that
 * serves a temporary copy of the test data, makes the inventory app's Stock_by_Category component
 * current in ZOHOCreator, and builds ReportActivity on it. The first test checks that the pivot
 * web view loads the server's pivot URL with JavaScript enabled. The second test edits the copied
 * sections.json and pivot files between two reloads of the fragment: after a link-name change the
 * new pivot is loaded, and after a name change an error dialog finishes the activity.
 */
package com.zoho.creator.ui.report.pivot

import android.content.DialogInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.idleUntil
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PivotViewFragmentTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh copy of
     * src/test/resources/data. The second test's rewrites and renames therefore never touch the
     * checked-in files or the other test.
     */
    private val data = Files.createTempDirectory("pivot-data").toFile().also { File("src/test/resources/data").copyRecursively(it) }

    /**
     * The rule is given the copy's path, so the files the tests read and edit through data are the
     * ones under that path.
     */
    @get:Rule
    val server = StubServerRule(data.path)

    /**
     * The current user, application and component are set before the activity is built with no
     * intent. setup() then takes the activity through its lifecycle.
     */
    private fun openPivot(): ReportActivity {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentApplication("brinerio", "inventory", "Inventory")
        val sections = ZOHOCreator.getSectionList(ZOHOCreator.getCurrentApplication()!!, true)
        // first throws if no component in any section has this link name.
        ZOHOCreator.setCurrentComponent(sections.flatMap { it.getComponents() }.first { it.componentLinkName == "Stock_by_Category" })
        return Robolectric.buildActivity(ReportActivity::class.java).setup().get()
    }

    @Test
    fun opensThePivotPageInItsWebView() {
        val webView = openPivot().findViewById<WebView>(R.id.pivot_view)!!
        // Waits until the web view has been told to load some URL; only then are its settings and
        // URL checked.
        idleUntil { shadowOf(webView).lastLoadedUrl != null }

        assertTrue(webView.settings.javaScriptEnabled)
        val url = shadowOf(webView).lastLoadedUrl
        // Only the prefix up to the "?" is checked; the query string may hold anything.
        assertTrue(url.startsWith(ZOHOCreator.serverUrl + "/api/brinerio/inventory/report/Stock_by_Category/pivot?"))
        // The web view sends no authorization header: the URL alone gets the pivot page.
        assertEquals(File(data, "apps/brinerio/inventory/pivots/Stock_by_Category.html").readText(), URL(url).readText())
    }

    @Test
    fun reloadFindsThePivotByItsNameOrSaysItIsGone() {
        val activity = openPivot()
        val webView = activity.findViewById<WebView>(R.id.pivot_view)!!
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        // single() fails unless the activity holds exactly one fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as PivotViewFragment
        val sections = File(data, "apps/brinerio/inventory/sections.json")
        val pivots = File(data, "apps/brinerio/inventory/pivots")

        // Its link name changed: found again by name, the pivot of the new link name is loaded.
        sections.writeText(sections.readText().replace("\"Stock_by_Category\"", "\"Stock_Summary\""))
        File(pivots, "Stock_by_Category.html").renameTo(File(pivots, "Stock_Summary.html"))
        // Both reloads use this same call with state 1002 and no second argument.
        fragment.setStateAndStartAsyncTask(1002, null)
        idleUntil { shadowOf(webView).lastLoadedUrl.contains("/report/Stock_Summary/pivot?") }

        // Its name changed too: the dialog, whose button notes the error and closes the screen.
        sections.writeText(sections.readText().replace("\"Stock by Category\"", "\"Stock per Category\""))
        fragment.setStateAndStartAsyncTask(1002, null)
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message holds the name as it was before the edit, "Stock by Category".
        assertEquals("Unable to find Stock by Category", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The expected value is the Boolean true, so a stored string "true" would fail this check.
        assertEquals(true, ZCBaseUtil.getUserObject("ISLINKNAMEERROR"))
        assertTrue(activity.isFinishing)
    }
}

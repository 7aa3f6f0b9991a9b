/*
 * Drives ZCBaseUtil.openUrl from a form screen against the server and checks where each kind of
 * link goes. This covers the screen started and its extras, the global current component and
 * application, browser intents, download requests, error dialogs, script results and whether the
 * form finishes. Setup fills the global user, application, section list and component before the
 * form activity is built, since the activity is created from that state. Results are polled on the
 * main looper because lookups run in the background and post back.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinerio.emarketplace.ApplicationDashboardActivity
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.submitForm
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.page.PageActivity
import com.zoho.creator.ui.report.base.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Open URLs from the form Add_Product of the application inventory. */
@RunWith(RobolectricTestRunner::class)
class OpenUrlRoutesTest {

    @get:Rule
    val server = StubServerRule()

    private lateinit var activity: FormActivity
    private lateinit var fragment: Fragment

    @Before
    fun openFormOfInventory() {
        server.signInAsSampleUser()
        // A portal changes routing, as the last part of the cross-application test shows, so it is
        // cleared before each test.
        ZOHOCreator.setCurrentPortal(null)
        ZOHOCreator.setCurrentApplication("brinerio", "inventory", "Inventory")
        ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(ZOHOCreator.getCurrentApplication()!!, true))
        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", "inventory", ZCComponentType.FORM, "Add Product", "Add_Product", -1))
        activity = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first lets the activity commit its form fragment, which is then found by its
        // container id.
        fragment = activity.supportFragmentManager.findFragmentById(R.id.form_fragment_container)!!
    }

    private fun open(url: String, windowType: String = "New window") {
        ZCBaseUtil.openUrl(url, activity, fragment, ZOHOCreator.getCurrentUser(), windowType, "", 27, null)
    }

    private fun nextStarted(): Intent {
        // Up to 200 tries of 25 ms each, about five seconds; nextStartedActivity removes the
        // intent it returns, so each call sees only the screen started after the previous one.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("No screen started")
    }

    private fun latestDialogMessage(): String {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Only a dialog that is still showing counts, so a dismissed earlier dialog is not
            // read again.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { return it.findViewById<TextView>(android.R.id.message)!!.text.toString() }
            Thread.sleep(25)
        }
        throw AssertionError("No dialog shown")
    }

    @Test
    fun formScreenShowsTheFormPageOfTheServer() {
        val url = shadowOf(fragment.view as WebView).lastLoadedUrl
        // The form page comes from the server's API path, with the signed-in user's access token
        // appended.
        assertEquals(server.server.baseUrl() + "/api/brinerio/inventory/form/Add_Product?access_token=token-ana-1", url)
        assertTrue(URL(url).readText().contains("<form method=\"post\">"))
    }

    @Test
    fun linksIntoTheApplicationOpenTheirScreens() {
        open("/brinerio/inventory/#form:Add_Product?Name=Lamp")
        assertEquals(FormActivity::class.java.name, nextStarted().component!!.className)
        // Opening a link also sets the global current component, including the link's query.
        assertEquals("Name=Lamp", ZOHOCreator.getCurrentComponent()!!.queryString)
        open("/brinerio/inventory/#report:All_Products")
        assertEquals(ReportActivity::class.java.name, nextStarted().component!!.className)
        open("/brinerio/inventory/#page:About", "Popup window")
        val page = nextStarted()
        // A popup window type reaches the page screen as the IS_POPUP_WINDOW extra.
        assertEquals(listOf(PageActivity::class.java.name, true), listOf(page.component!!.className, page.getBooleanExtra("IS_POPUP_WINDOW", false)))
        open("/brinerio/inventory/record-summary/All_Products/2")
        assertTrue(nextStarted().getBooleanExtra("IS_RECORD_SUMMARY", false))
        assertEquals(listOf("All_Products", "recLinkID=2"), ZOHOCreator.getCurrentComponent()!!.let { listOf(it.componentLinkName, it.queryString) })
        open("/brinerio/inventory")
        val dashboard = nextStarted()
        assertEquals(ApplicationDashboardActivity::class.java.name, dashboard.component!!.className)
        // The application root opens its dashboard, with the parsed application passed as a
        // parcelable extra.
        assertEquals("inventory", dashboard.getParcelableExtra<ZCApplication>("OPENURL_ZCAPPLICATION")!!.appLinkName)
        open("https://example.org")
        val browser = nextStarted()
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.org"), listOf(browser.action, browser.dataString))

        // A file download goes to DownloadManager instead of a screen, with its path made absolute
        // on the server's base address.
        open("/file/brinerio/inventory/All_Products/Photo/download?filepath=lamp.png")
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertEquals(server.server.baseUrl() + "/file/brinerio/inventory/All_Products/Photo/download?filepath=lamp.png",
                shadowOf(downloads.getRequest(0)).uri.toString())

        open("/brinerio/inventory/#report:No_Such_Report")
        // An unknown report shows the open-failure message, and its neutral button finishes the
        // form.
        assertEquals(activity.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), latestDialogMessage())
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksIntoAnotherApplicationAreLookedUpOnTheServer() {
        open("/brinerio/orders/#report:All_Orders")
        assertEquals(ReportActivity::class.java.name, nextStarted().component!!.className)
        // A link into another application is resolved on the server, which also switches the
        // current application to orders.
        assertEquals("brinerio/orders/All_Orders (REPORT)", ZOHOCreator.getCurrentComponent().toString())
        assertEquals("orders", ZOHOCreator.getCurrentApplication()!!.appLinkName)
        open("/brinerio/orders/#report:No_Such_Report")
        assertEquals(activity.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), latestDialogMessage())

        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", "inventory", ZCComponentType.FORM, "Add Product", "Add_Product", -1))
        // With a portal set, the same cross-application link is not resolved into a screen but
        // opened in the browser as an absolute server URL.
        ZOHOCreator.setCurrentPortal(ZOHOCreator.getPortalDetails())
        open("/brinerio/orders/#report:All_Orders")
        val browser = nextStarted()
        assertEquals(listOf(Intent.ACTION_VIEW, server.server.baseUrl() + "/brinerio/orders/#report:All_Orders"), listOf(browser.action, browser.dataString))
    }

    @Test
    fun anAcceptedFormOpensItsNextUrlInItsPlace() {
        open("/brinerio/inventory/#Form:Add_Product?zc_NextUrl=/brinerio/inventory/#Report:All_Products")
        // The form is built from the started intent, so it carries the next URL the link gave it.
        val form = Robolectric.buildActivity(FormActivity::class.java, nextStarted()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The redirect target reaches the web view client, which opens the next URL, the report,
        // and finishes the form.
        submitForm(form.supportFragmentManager.findFragmentById(R.id.form_fragment_container)!!, "Name=Garden+Bench")
        assertEquals(ReportActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertEquals("All_Products", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
        assertTrue(form.isFinishing)
    }

    @Test
    fun scriptsAndTheSameWindowActOnTheScreen() {
        open("#Script:page.parent.refresh")
        // A script link sets a RESULT_OK result that carries the script under script_openurl,
        // instead of starting a screen.
        assertEquals(listOf(Activity.RESULT_OK, "#Script:page.parent.refresh"),
                listOf(shadowOf(activity).resultCode, shadowOf(activity).resultIntent.getStringExtra("script_openurl")))
        // Same window replaces the form: the report starts and the form finishes.
        open("#report:All_Products", "Same window")
        assertEquals(ReportActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(activity.isFinishing)
    }
}

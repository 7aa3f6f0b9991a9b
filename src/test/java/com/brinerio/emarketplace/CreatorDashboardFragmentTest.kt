/*
 * Tests the portal dashboard: its application list, its search, its menu items, and opening an
 * application down to one of its pages and reports. The second test serves a copy of the data in
 * which the applications list is empty. startDashboard starts the launcher and waits until its
 * loading layout is hidden.
 */
package com.brinerio.emarketplace

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.brinerio.stubserver.StubServer
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.page.PageActivity
import com.zoho.creator.ui.report.base.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreatorDashboardFragmentTest {

    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val temp = TemporaryFolder()

    private fun startDashboard(): CreatorDashboardActivity {
        val activity = Robolectric.buildActivity(CreatorDashboardActivity::class.java).setup().get()
        idleUntil { activity.findViewById<View>(R.id.creator_dashboard_loading_layout)?.visibility == View.GONE }
        return activity
    }

    @Test
    fun dashboardListsSearchesAndOpensAnApplicationsComponents() {
        val activity = startDashboard()
        // The search icon's text appears among the shown texts, so it is filtered out before
        // comparing.
        assertEquals(listOf("eMarketplace", "Inventory", "Orders"), shownTexts(activity).filter { it != activity.getString(R.string.icon_search) })

        shadowOf(activity).clickMenuItem(R.id.action_search)
        // The search field is whichever view holds focus in the toolbar after the search menu item
        // is clicked.
        val searchField = activity.findViewById<Toolbar>(R.id.activityToolbar)!!.findFocus() as EditText
        // The upper-case query still matches Inventory. The typed text is itself among the shown
        // texts, so it is filtered out.
        searchField.setText("INV")
        assertEquals(listOf("Inventory"), shownTexts(activity).filter { it != "INV" })
        searchField.setText("zzz")
        // When nothing matches, only the query and the no-results message remain.
        assertEquals(listOf("zzz", "No results found"), shownTexts(activity))
        // Back closes the search, not the activity, and the full list comes back.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(listOf("eMarketplace", "Inventory", "Orders"), shownTexts(activity).filter { it != activity.getString(R.string.icon_search) })

        shadowOf(activity).clickMenuItem(R.id.action_feedback)
        // nextStartedActivity consumes the feedback intent, so the next read returns the intent
        // for the application.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.viewWithText("Inventory").performClick()
        val appIntent = shadowOf(activity).nextStartedActivity
        // The application screen is built from the captured intent and waited on until its
        // progress layout is hidden.
        val appScreen = Robolectric.buildActivity(ApplicationDashboardActivity::class.java, appIntent).setup().get()
        idleUntil { appScreen.findViewById<View>(R.id.relativelayout_progressbar)!!.visibility == View.GONE }
        // The list shows the application's name, its sections and its components.
        assertTrue(shownTexts(appScreen).containsAll(listOf("Inventory", "Catalogue", "Home", "About", "All Products", "Stock", "Stock by Category", "Add Product")))

        appScreen.viewWithText("About").performClick()
        assertEquals(PageActivity::class.java.name, shadowOf(appScreen).nextStartedActivity.component!!.className)
        // Opening a component makes it the current one; a page opens PageActivity and a report
        // opens ReportActivity.
        assertEquals("About", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
        appScreen.viewWithText("All Products").performClick()
        assertEquals(ReportActivity::class.java.name, shadowOf(appScreen).nextStartedActivity.component!!.className)
        assertEquals("All_Products", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
        assertEquals("inventory", ZOHOCreator.getCurrentApplication()!!.appLinkName)
    }

    @Test
    fun withoutApplicationsTheNoAppsTextShows() {
        // The data is copied into a temporary folder, so the applications file can be replaced
        // without changing the test resources.
        val data = temp.newFolder("data")
        File("src/test/resources/data").copyRecursively(data, overwrite = true)
        File(data, "applications.json").writeText("{\"applications\": []}")
        // The rule's server is stopped and replaced by one serving the copy, and the client's
        // server URL is pointed at the new server.
        server.server.stop()
        server.server = StubServer(data).also { it.start(0) }
        ZOHOCreator.serverUrl = server.server.baseUrl()

        val activity = startDashboard()
        // With no applications, the screen shows only the title, the search icon and the empty
        // message.
        assertEquals(listOf("eMarketplace", activity.getString(R.string.icon_search), "No applications found"), shownTexts(activity))
    }
}

/*
 * Robolectric tests of the launcher against the rule's server. One test starts the dashboard and
 * checks the signed-in user, the portal, the title, the exact request order and the user agent on
 * every request. The other test checks how a file download URL is built and that a section list is
 * served from cache unless a refresh is forced.
 */
package com.brinerio.emarketplace

import android.view.View
import android.widget.TextView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreatorDashboardActivityTest {

    @get:Rule
    val server = StubServerRule()

    @Test
    fun launcherSignsInLoadsThePortalAndEveryRequestCarriesTheBuildsUserAgent() {
        val activity = Robolectric.buildActivity(CreatorDashboardActivity::class.java).setup().get()
        // The hidden loading layout marks the end of loading, so all four requests have been made
        // before the checks below run.
        idleUntil { activity.findViewById<View>(R.id.creator_dashboard_loading_layout)?.visibility == View.GONE }

        assertEquals(listOf("ana@example.com", "ana.pereira@example.org"), ZOHOCreator.getCurrentUser()!!.emailAddresses)
        assertEquals(5001L, ZOHOCreator.getPortalID())
        assertEquals("eMarketplace", activity.findViewById<TextView>(R.id.actionBarTitle)!!.text.toString())
        val requests = server.server.requests()
        // The order is fixed: sign-in first, then user, portal and applications. A missing, extra
        // or reordered request fails the test.
        assertEquals(listOf("POST /signin", "GET /api/user", "GET /api/portal", "GET /api/applications"), requests.map { it.method + " " + it.path })
        for (request in requests) {
            val userAgent = request.header("User-Agent")
            // Only the fixed prefix and the package-named suffix are checked, so the middle of the
            // agent can vary; the agent string itself is the failure message.
            assertTrue(userAgent, userAgent.startsWith("ZohoCreator ") && userAgent.endsWith(" PortalStandaloneApp/com.brinerio.emarketplace"))
        }
    }

    @Test
    fun fileUrlsAreBuiltOnTheServerSettingAndSectionsAreCached() {
        server.signInAsSampleUser()
        val url = ZOHOCreator.getFileDownloadURL("chair.txt", "brinerio", "inventory", "All_Products", true, "Datasheet", null, null)
        // The URL starts with the server's base URL, then a path built from the owner,
        // application, report and field names, and ends with the file path as a query parameter.
        assertEquals(server.server.baseUrl() + "/file/brinerio/inventory/All_Products/Datasheet/download?filepath=chair.txt", url)
        // Downloading the URL must return the same text as the file in the test resources.
        assertEquals(File("src/test/resources/data/apps/brinerio/inventory/files/chair.txt").readText(), NetworkUtil.getURL(url))

        val app = ZCApplication("brinerio", "Orders", "orders", true, null)
        // Deleting the cached section list first makes the next call fetch it from the server.
        ZCFileUtil.getSectionListMetaFile("brinerio", "orders").delete()
        val fromServer = ZOHOCreator.getSectionList(app, false)
        // The request count after the server fetch; the cached read that follows must leave it
        // unchanged.
        val requestCount = server.server.requests().size
        val cached = ZOHOCreator.getSectionList(app, false)
        assertEquals(requestCount, server.server.requests().size)
        // Both calls return exactly one section, with the same component link names in the same
        // order.
        assertEquals(fromServer.single().getComponents().map { it.componentLinkName }, cached.single().getComponents().map { it.componentLinkName })
        assertTrue(cached.single().getComponents().any { it.componentLinkName == "All_Orders" })
        // Passing true forces a fetch, which adds exactly one request.
        ZOHOCreator.getSectionList(app, true)
        assertEquals(requestCount + 1, server.server.requests().size)
    }
}

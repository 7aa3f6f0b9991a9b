/*
 * Robolectric tests that open HTML pages of the sample Inventory app in PageActivity against a
 * stub server and check how each page's HTML is rewritten before it reaches a WebView. Every test
 * signs in, puts the app, section list and current component into the global ZOHOCreator state,
 * and only then builds the activity, because the activity reads that state as it starts. The html
 * helper parses whatever HTML was last handed to a WebView with Jsoup, so assertions can select
 * buttons, links, iframes and scripts. The last test checks the embed-parameter parser on its own,
 * with no screen.
 */
package com.zoho.creator.ui.page

import android.app.DownloadManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.idleUntil
import com.brinerio.emarketplace.layOut
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.report.base.InlineViewFragment
import com.zoho.creator.ui.report.base.ReportActivity
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class HTMLPageFragmentTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own temp copy of the
     * test data and may rename or delete files, as the renamed-page test does, without touching
     * src/test/resources.
     */
    private val data = Files.createTempDirectory("page-data").toFile().also { File("src/test/resources/data").copyRecursively(it) }

    /**
     * The rule serves from the copied folder, so edits made to data before a page opens are what
     * the server answers.
     */
    @get:Rule
    val server = StubServerRule(data.path)

    /**
     * Signing in must come before the section list is fetched. When no section lists the link
     * name, a page component is built from that link name alone with -1, which lets tests open
     * pages such as Gone that the section list does not have.
     */
    private fun openPage(linkName: String): PageActivity {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentApplication("brinerio", "inventory", "Inventory")
        val sections = ZOHOCreator.getSectionList(ZOHOCreator.getCurrentApplication()!!, true)
        ZOHOCreator.setCurrentSectionList(sections)
        ZOHOCreator.setCurrentComponent(sections.flatMap { it.getComponents() }.firstOrNull { it.componentLinkName == linkName }
            ?: ZCComponent("brinerio", "inventory", ZCComponentType.PAGE, linkName, linkName, -1))
        // setup() runs the activity through create, start and resume, so the page fragment is
        // attached before the test polls its views.
        return Robolectric.buildActivity(PageActivity::class.java).setup().get()
    }

    /**
     * Callers wait for a load first, because a WebView that never received data has no last load
     * to read.
     */
    private fun html(webView: WebView): Document = Jsoup.parse(shadowOf(webView).lastLoadDataWithBaseURL.data)

    /**
     * The cast fails if the container holds any fragment other than the HTML page fragment.
     */
    private fun page(activity: PageActivity) = activity.supportFragmentManager.findFragmentById(R.id.page_fragment_container) as HTMLPageFragment

    @Test
    fun showsTheAboutPageRewrittenWithItsComponents() {
        val activity = openPage("About")
        val layout = activity.findViewById<LinearLayout>(R.id.inline_linearlayout)!!
        // The page is rendered asynchronously; children appear only once the server's HTML has
        // been fetched and split.
        idleUntil { layout.childCount > 0 }

        // The named iframe and the inline report split the page: web chunks around native containers.
        val chunks = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<WebView>()
        // The first chunk holds the HTML that comes before the first native container, which is
        // where the button and the links live.
        val first = html(chunks[0])
        assertEquals("All Products", first.selectFirst("button")!!.text())
        assertEquals("Component.loadComp(0)", first.selectFirst("button")!!.attr("onclick"))
        assertEquals("Component.loadUrl(\"/brinerio/inventory/#Form:Add_Product\",\"Same window\", \"\")", first.selectFirst("a:contains(Add a product)")!!.attr("onclick"))
        assertEquals("Component.loadComponentInInlineIframe(\"/brinerio/inventory/#Report:All_Products\",\"product_list\")",
            first.selectFirst("a[target=product_list]")!!.attr("onclick"))
        // The last chunk's scripts are empty because the app takes their URLs out and opens them
        // itself, as the next check shows.
        assertTrue(html(chunks.last()).select("script").all { it.data().isEmpty() })

        // After rendering, the script's URL is opened.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so the later loadComp check sees only
        // the activity that call started.
        assertEquals(ReportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Stock_by_Category", ZOHOCreator.getCurrentComponent()!!.componentLinkName)

        // The inline report is a native report fragment inside the page.
        val report = page(activity).childFragmentManager.fragments.filterIsInstance<InlineViewFragment>().single()
        assertEquals("All_Products", report.zcComponent.componentLinkName)
        // The report's view sits in a wrapper, and that wrapper is a direct child of the page's
        // layout, between the web chunks.
        assertTrue((report.view!!.parent as View).parent === layout)
        // layOut runs on every poll so the report's rows are measured and laid out; otherwise
        // findViewsWithText cannot find the record's name.
        idleUntil { layOut(activity); ArrayList<View>().also { report.view!!.findViewsWithText(it, "Oak Chair", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }

        // The bridge is registered under the name Component, the object the rewritten onclick
        // handlers call.
        val bridge = shadowOf(chunks[0]).getJavascriptInterface("Component") as HTMLPageFragment.JavaScriptInterface
        bridge.loadComp(0)
        // loadComp starts the report for a result, unlike the script's URL, which was started
        // without one.
        assertEquals(ReportActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        assertEquals("All_Products", ZOHOCreator.getCurrentComponent()!!.componentLinkName)
        // The button of a component inside a link to itself leaves the opening to the link.
        assertEquals("Component.loadComp(-1)", first.selectFirst("a button")!!.attr("onclick"))
        bridge.loadComp(-1)

        // A plain URL loaded into a named iframe is the iframe's src, quotes and all.
        val url = "https://example.com/find?q=\"oak\""
        bridge.loadUrl(url, "", "product_list")
        // loadUrl posts its work to the main thread, so the looper must run before the iframe's
        // view exists.
        shadowOf(Looper.getMainLooper()).idle()
        // The native container for a named iframe is tagged with the iframe's name, product_list
        // here.
        val frame = activity.window.decorView.findViewWithTag<ViewGroup>("product_list")
        assertEquals(url, html(frame.getChildAt(0) as WebView).selectFirst("iframe")!!.attr("src"))

        // A reload shows the page's chunks once.
        val shown = layout.childCount
        page(activity).reloadComponent()
        // Waiting for a first child that differs from the old chunk proves the page was rendered
        // again rather than left as it was.
        idleUntil { layout.childCount > 0 && layout.getChildAt(0) !== chunks[0] }
        assertEquals(shown, layout.childCount)
    }

    @Test
    fun rewritesPivotsHeaderActionsLinksInvitationsAndScripts() {
        // The Rules page has no inline components, so it is shown whole in the single htmlView and
        // the inline scroll view stays hidden.
        val activity = openPage("Rules")
        val htmlView = activity.findViewById<WebView>(R.id.htmlView)!!
        idleUntil { shadowOf(htmlView).lastLoadDataWithBaseURL != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inline_scrollview)!!.visibility)
        val doc = html(htmlView)

        // The expected iframe address comes from the same report utility the fragment uses, so the
        // test does not hardcode its format.
        val pivot = ZOHOCreatorReportUtil.getPivotReportURL(ZCComponent("brinerio", "inventory", ZCComponentType.PIVOT_CHART, "", "Stock_by_Category", -1))
        assertEquals(pivot, doc.selectFirst("iframe")!!.attr("src"))
        assertEquals("Stock by Category", doc.selectFirst("h4")!!.text())
        assertEquals("MobileZCView.mobilehtmlprint_pdfView('Print','Rules','print','Rules','')", doc.selectFirst("#zc-htmlpage-header button")!!.attr("onclick"))
        assertEquals("Component.handleClickToOptions(\"tel:+15550100\")", doc.selectFirst("a:contains(Call us)")!!.attr("onclick"))
        assertEquals("Component.loadUrl(\"https://example.com/help\",\"New window\", \"\")", doc.selectFirst("a:contains(Help)")!!.attr("onclick"))
        assertEquals("Invitation.mobile_action_app_invite(\"ANA-1\")", doc.selectFirst("zc_mobile_invitation")!!.attr("onclick"))
        // The web view's requests to the server go with the user's token (no access_token here).
        val pivotPage = shadowOf(htmlView).webViewClient.shouldInterceptRequest(htmlView, pivot.substringBefore('?'))!!
        assertEquals("text/html", pivotPage.mimeType)
        assertTrue(pivotPage.data.reader().readText().contains("<h2>Stock by Category</h2>"))
        // A server file the page offers downloads with the user's access token.
        shadowOf(htmlView).downloadListener.onDownloadStart(ZOHOCreator.serverUrl + "/file/brinerio/inventory/All_Products/Datasheet/download?filepath=chair.txt", "", "", "text/plain", 0)
        // getRequest(0) is the first request enqueued with the DownloadManager during this test.
        val download = shadowOf(shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertTrue(download.requestHeaders.any { it.first == "Authorization" && it.second == "Bearer token-ana-1" })
        // The saved file takes its name from the URL's filepath parameter, chair.txt.
        assertTrue(download.destination.toString().endsWith("/chair.txt"))

        // The scripts are emptied and their URLs (one with a comma in it, one without a window type)
        // opened by the app: the first now, the second's left to the screen opened. A call without
        // its closing bracket is dropped.
        assertTrue(doc.select("script").all { it.data().isEmpty() })
        // The first script URL opens a form for a result, so the wait is on started-for-result
        // intents.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(FormActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        // The comma inside Desk,Lamp stays in the field value instead of splitting the call's
        // arguments.
        assertEquals("Name=Desk,Lamp", ZOHOCreator.getCurrentComponent()!!.queryString)
        // The second script URL is not opened now; it is queued on the component, so the opened
        // screen can open it later.
        assertEquals(listOf("/brinerio/inventory/#Report:All_Products"), ZOHOCreator.getCurrentComponent()!!.openUrlList.map { it.url })

        // A maps: link opens as a geo: address.
        (shadowOf(htmlView).getJavascriptInterface("Component") as HTMLPageFragment.JavaScriptInterface).handleClickToOptions("maps:0,0?q=Oak")
        // The maps: scheme is replaced with geo:, keeping the rest of the address, before the view
        // intent is started.
        assertEquals("geo:0,0?q=Oak", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun aPageTheServerDoesNotKnowIsFoundByItsNameOrTheScreenCloses() {
        val pages = File(data, "apps/brinerio/inventory/pages")
        val sections = File(data, "apps/brinerio/inventory/sections.json")
        // The section list now names the page About_Us and the page file is renamed to match, so
        // the component opened as About has a link name the server no longer serves.
        sections.writeText(sections.readText().replace("\"componentLinkName\": \"About\"", "\"componentLinkName\": \"About_Us\""))
        File(pages, "About.html").renameTo(File(pages, "About_Us.html"))
        val renamed = openPage("About")
        val layout = renamed.findViewById<LinearLayout>(R.id.inline_linearlayout)!!
        idleUntil { layout.childCount > 0 }
        // The page still shows its heading, which is why the test name credits finding the page by
        // its name.
        assertEquals("About the Inventory", html(layout.getChildAt(0) as WebView).selectFirst("h1")!!.text())

        // Gone matches neither a section entry nor a page file, so loading fails with a link-name
        // error.
        val gone = openPage("Gone")
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is the string resource, one space and the link name.
        assertEquals(gone.getString(R.string.generalinfo_errormessage_linkname) + " Gone", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog's only button is the neutral one, and pressing it finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(gone.isFinishing)
    }

    @Test
    fun embedParametersTurnPartsOffAndKeepFieldValues() {
        // In this string, keys starting with zc_ are switches: false in any case turns a part off,
        // true leaves it on, and the loading message is URL-decoded, so %20 becomes a space.
        // Name=Desk is not a switch and is passed on unchanged as a field value.
        val tag = ZCPageUtil.getHtmlTagParamsForInlineTags("zc_Header=false&zc_LoadingMsg=Loading%20stock&Name=Desk&zc_title=FALSE&zc_search=true", false)
        assertFalse(tag.isHeaderMenuAllowed)
        assertFalse(tag.hasTitle)
        // Parts the string does not mention, such as the footer menu, stay allowed.
        assertTrue(tag.isSearchAllowed && tag.isFooterMenuAllowed)
        assertEquals("Loading stock", tag.loadingMessage)
        assertEquals("Name=Desk", tag.fieldValueParams)
    }
}

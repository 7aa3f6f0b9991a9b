/*
 * Robolectric tests for ZML pages, which ZMLPageFragment builds from native views and not from one
 * web page. The first test follows the Home page from loading through a screenshot, a rotation, a
 * function button, a form opened and submitted for a result, and a search that opens another page.
 * The second test checks that submitting a form embedded in a page refreshes the page's related
 * elements. View lookups are lambdas, so each call finds the views that exist at that moment,
 * after reloads replace them.
 */
package com.zoho.creator.ui.page

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brinerio.emarketplace.StubServerRule
import com.brinerio.emarketplace.idleUntil
import com.brinerio.emarketplace.layOut
import com.brinerio.emarketplace.shownTexts
import com.brinerio.emarketplace.submitForm
import com.brinerio.emarketplace.viewWithText
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.FormActivity
import com.zoho.creator.ui.form.FormFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Native graphics mode makes drawing onto a Canvas produce real pixels, and the fixed screen size
 * and density keep the screenshot's dimensions the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ZMLPageFragmentTest {

    @get:Rule
    val server = StubServerRule()

    @Test
    fun homePageShowsItsElementsRunsItsFunctionReloadsAfterItsFormAndSearches() {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentApplication("brinerio", "inventory", "Inventory")
        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", "inventory", ZCComponentType.ZML_PAGE, "Home", "Home", -1))
        val controller = Robolectric.buildActivity(PageActivity::class.java).setup()
        val activity = controller.get()
        // Each call searches the window again, because a reload or a recreated activity replaces
        // the tagged layout.
        val page = { activity.window.decorView.findViewWithTag<ViewGroup>("ZML-Layout") }
        val image = { page()?.let { views(it).filterIsInstance<ImageView>().firstOrNull() } }
        val heading = { page()?.let { views(it).filterIsInstance<WebView>().singleOrNull() }?.let { shadowOf(it).lastLoadDataWithBaseURL } }
        // The wait ends only when the image is decoded, the record text is shown and the heading's
        // WebView has received its HTML.
        idleUntil {
            // Picasso hands its results over in batches on a timer: let the clock run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            (image()?.drawable as? BitmapDrawable)?.bitmap != null && "Desk Lamp" in shownTexts(activity) && heading() != null
        }

        assertTrue(heading()!!.data.contains("<h1 style=\"color:#1B5E20\">Inventory</h1>"))
        assertTrue(shownTexts(activity).containsAll(listOf("Add a product", "Restock", "Find", "Oak Chair", "Pine Table")))
        // The Home page is shown with the card layout.
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<ZMLPageFragment>().single().isCardLayout)
        val menu = shadowOf(activity).optionsMenu
        // The Home page offers print in its options menu but not PDF.
        assertNotNull(menu.findItem(R.id.zml_page_print))
        assertNull(menu.findItem(R.id.zml_page_pdf))
        // The clock runs on so the image's fade-in finishes before the screenshot is drawn;
        // otherwise it would be part-transparent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // Picasso's fade-in
        // layOut must run before the bitmap is made, because an unmeasured page has zero width and
        // height and the bitmap cannot be created.
        layOut(activity)
        val shot = Bitmap.createBitmap(page()!!.width, page()!!.height, Bitmap.Config.ARGB_8888)
        // The canvas is first filled with the parent's background colour, so that colour shows
        // behind the page in the screenshot.
        Canvas(shot).drawColor(((page()!!.parent as View).background as ColorDrawable).color)
        page()!!.draw(Canvas(shot))
        File("target/screenshots").mkdirs()
        // The screenshot is written under target for people to inspect; nothing in the test reads
        // it back.
        File("target/screenshots/zml_page.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // configurationChange recreates the activity, and controller.get() returns the new
        // instance.
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue("Restock" in shownTexts(controller.get()))

        activity.viewWithText("Restock").performClick()
        // Restock shows two dialogs, and the list keeps the order they were shown in.
        idleUntil { ShadowDialog.getShownDialogs().size == 2 }
        assertEquals(listOf("A restock order was sent to the supplier.", "Restock requested"),
            ShadowDialog.getShownDialogs().map { (it as Dialog).findViewById<TextView>(android.R.id.message)!!.text.toString() })
        // The stub server records the body of each function call, so the test can check the
        // function name and its argument.
        val call = server.server.received("functions").single() as Map<*, *>
        assertEquals(listOf("Restock", mapOf("quantity" to "10")), listOf(call["function"], call["args"]))

        activity.viewWithText("Add a product").performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val formIntent = shadowOf(activity).nextStartedActivity
        assertEquals(ZCBaseUtil.chooseActivity(ZCComponentType.FORM).name, formIntent.component!!.className)
        // The form is started from the exact intent the page sent, so its result can be routed
        // back to the page.
        val form = Robolectric.buildActivity(FormActivity::class.java, formIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        submitForm(form.supportFragmentManager.findFragmentById(R.id.form_fragment_container)!!, "Name=Garden+Bench")
        assertTrue(form.isFinishing)
        // Handing the form's result code and intent back to the page is what makes it reload and
        // show the new record.
        shadowOf(activity).receiveResult(formIntent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        idleUntil { "Garden Bench" in shownTexts(activity) }

        // The dollar sign is escaped so Kotlin does not read it as a string template; the search
        // text is the literal $5.
        views(page()!!).filterIsInstance<EditText>().single { it.hint == "Page to find" }.setText("\$5")
        activity.viewWithText("Find").performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Find opens the About page in a new PageActivity, passing the search text as q with the
        // value unencoded.
        assertEquals(listOf(PageActivity::class.java.name, "About", "q=\$5"),
            listOf(shadowOf(activity).nextStartedActivity.component!!.className, ZOHOCreator.getCurrentComponent()!!.componentLinkName, ZOHOCreator.getCurrentComponent()!!.queryString))
    }

    @Test
    fun anEmbeddedFormRefreshesTheElementsOfThePageRelatedToIt() {
        server.signInAsSampleUser()
        // No current application is set here; the component alone names the owner and the app.
        ZOHOCreator.setCurrentComponent(ZCComponent("brinerio", "inventory", ZCComponentType.ZML_PAGE, "Quick Add", "Quick_Add", -1))
        val activity = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        idleUntil { "Oak Chair" in shownTexts(activity) }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ZMLPageFragment>().single()

        // The form lives inside the page as a child fragment, not as a separate activity.
        submitForm(page.childFragmentManager.fragments.filterIsInstance<FormFragment>().single(), "Name=Garden+Bench")
        idleUntil { "Garden Bench" in shownTexts(activity) }
    }

    /**
     * Returns the view and all its descendants, depth first, with the view itself first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}

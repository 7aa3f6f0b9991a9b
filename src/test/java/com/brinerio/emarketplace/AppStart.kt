/*
 * A single Robolectric test starts the launcher activity with native graphics at a fixed screen
 * size and waits until the activity settles. When no dialog appeared, it checks the signed-in
 * state and the title. It then lays out the decor view and draws it into a bitmap, whatever the
 * outcome.
 */
package com.brinerio.emarketplace

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): the server stand-in serves the data folder zc.data, the app starts
 * from ZCreatorApplication and the launcher, the screen's text (and a dialog's, such as a refused
 * sign-in's) is printed and its picture written to target/screenshots/launcher.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    /**
     * The zc.data system property selects the data folder; when it is unset, stubs/data is used.
     */
    @get:Rule
    val server = StubServerRule(System.getProperty("zc.data") ?: "stubs/data")

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(CreatorDashboardActivity::class.java).setup().get()
        // Either a hidden loading layout or any dialog ends the wait, so a run that stops at a
        // dialog still reaches the output below.
        idleUntil { activity.findViewById<View>(R.id.creator_dashboard_loading_layout)?.visibility == View.GONE || ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The sign-in checks run only without a dialog; with a dialog, the run still prints texts
        // and writes the picture.
        if (dialog == null) {
            assertNotNull(ZOHOCreator.getCurrentUser())
            assertEquals(ZOHOCreator.getPortalAppDisplayName(), activity.findViewById<TextView>(R.id.actionBarTitle)!!.text.toString())
        }

        println("---- screen ----")
        shownTexts(activity).forEach(::println)
        dialog?.let { println("---- dialog ----"); shownTexts(it.window!!.decorView).forEach(::println) }
        // Bitmap.createBitmap rejects a width or height of zero, so the decor view must already be
        // laid out with a real size.
        val decor = layOut(activity)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screenshots/launcher.png")
        // Creates the target directory when it is missing, so the output stream can open.
        png.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect on it.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: " + png.absolutePath)
    }
}

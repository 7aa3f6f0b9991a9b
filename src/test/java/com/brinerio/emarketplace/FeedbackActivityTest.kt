/*
 * Tests the feedback form. It covers sending under the current portal's name, a failed send after
 * the server stops, and the form opened after a refused sign-in, where the title is locked and the
 * email is checked before anything is sent. send clicks the send button and waits for the status
 * to leave the sending state. forgetPortal clears the current portal after each test so it does
 * not carry into the next one.
 */
package com.brinerio.emarketplace

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @get:Rule
    val server = StubServerRule()

    @After
    fun forgetPortal() {
        ZOHOCreator.setCurrentPortal(null)
    }

    private fun send(activity: FeedbackActivity): String {
        activity.findViewById<View>(R.id.feedback_send)!!.performClick()
        val status = activity.findViewById<TextView>(R.id.feedback_status)!!
        // Any status other than sending ends the wait, so both a sent and a failed result are
        // returned.
        idleUntil { status.text != activity.getString(R.string.feedback_status_sending) }
        return status.text.toString()
    }

    @Test
    fun feedbackReachesTheServerUnderThePortalsName() {
        server.signInAsSampleUser()
        // Making the portal current is what puts its name into the feedback title.
        ZOHOCreator.setCurrentPortal(ZOHOCreator.getPortalDetails())
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.feedback_title)!!.setText("Crash")
        activity.findViewById<EditText>(R.id.feedback_message)!!.setText("It closes when I open Orders")

        assertEquals(activity.getString(R.string.feedback_status_sent), send(activity))
        val feedback = server.server.received("feedback").single() as Map<*, *>
        // The title is prefixed with the portal name and the platform in brackets.
        assertEquals("[eMarketplace - Android] Crash", feedback["title"])
        assertEquals("It closes when I open Orders", feedback["message"])

        // With the server stopped, the same form's second send shows the failed status.
        server.server.stop()
        assertEquals(activity.getString(R.string.feedback_status_failed), send(activity))
    }

    @Test
    fun aRefusedSignInLeadsToTheFeedbackFormInItsSignInErrorState() {
        // With this property set, sign-in is refused, as the dialog text below shows; clearing it
        // in finally keeps later tests from inheriting it even when the wait fails.
        System.setProperty("zc.signin.password", "wrong")
        val launcher = Robolectric.buildActivity(CreatorDashboardActivity::class.java).setup().get()
        try {
            idleUntil { ShadowDialog.getLatestDialog() != null }
        } finally {
            System.clearProperty("zc.signin.password")
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Wrong email or password", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A refused sign-in shows a dialog, not the network error layout.
        assertEquals(View.GONE, launcher.findViewById<View>(R.id.networkerrorlayout)!!.visibility)
        // The positive button leads to the feedback form; idling the main looper lets that
        // activity start be recorded.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(launcher).nextStartedActivity
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val title = activity.findViewById<EditText>(R.id.feedback_title)!!
        val email = activity.findViewById<EditText>(R.id.feedback_email)!!
        // The title is prefilled and disabled, and the email field is visible.
        assertEquals(listOf("Unable to sign in", false, View.VISIBLE), listOf(title.text.toString(), title.isEnabled, email.visibility))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.feedback_sendfrom_layout)!!.visibility)
        activity.findViewById<EditText>(R.id.feedback_message)!!.setText("My password is refused")
        // An empty address and one without a domain suffix both set an error. The error is cleared
        // before each try, so every assertion sees a newly set error.
        for (typed in listOf("", "ana@example")) {
            email.setText(typed)
            email.error = null
            activity.findViewById<View>(R.id.feedback_send)!!.performClick()
            assertNotNull(email.error)
        }
        // Neither rejected attempt reached the server.
        assertTrue(server.server.received("feedback").isEmpty())

        email.setText("ana@example.com")
        assertEquals(activity.getString(R.string.feedback_status_sent), send(activity))
        val feedback = server.server.received("feedback").single() as Map<*, *>
        // No user is attached to this feedback. Only the end of the title is checked, so the name
        // before the platform tag can vary.
        assertEquals(listOf("My password is refused", null), listOf(feedback["message"], feedback["user"]))
        assertTrue(feedback["title"].toString().endsWith(" - Android] Unable to sign in"))
    }
}

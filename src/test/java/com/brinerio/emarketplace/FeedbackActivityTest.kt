package com.brinerio.emarketplace

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
        idleUntil { status.text != activity.getString(R.string.feedback_status_sending) }
        return status.text.toString()
    }

    @Test
    fun feedbackReachesTheServerUnderThePortalsName() {
        server.signInAsSampleUser()
        ZOHOCreator.setCurrentPortal(ZOHOCreator.getPortalDetails())
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.feedback_title)!!.setText("Crash")
        activity.findViewById<EditText>(R.id.feedback_message)!!.setText("It closes when I open Orders")

        assertEquals(activity.getString(R.string.feedback_status_sent), send(activity))
        val feedback = server.server.received("feedback").single() as Map<*, *>
        assertEquals("[eMarketplace - Android] Crash", feedback["title"])
        assertEquals("It closes when I open Orders", feedback["message"])

        server.server.stop()
        assertEquals(activity.getString(R.string.feedback_status_failed), send(activity))
    }

    @Test
    fun signInErrorFixesTheTitleAndAsksForAValidEmail() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java)
            .putExtra("IS_ERROR_OCCURRED_DURING_LOGIN", true)
            .putExtra("TITLE", "Unable to sign in")
            .putExtra("LOGS_TO_APPEND_DURING_SUBMIT", "HTTP 401 from /signin")
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val title = activity.findViewById<EditText>(R.id.feedback_title)!!
        val email = activity.findViewById<EditText>(R.id.feedback_email)!!
        assertEquals("Unable to sign in", title.text.toString())
        assertFalse(title.isEnabled)
        assertEquals(View.VISIBLE, email.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.feedback_sendfrom_layout)!!.visibility)

        val viewModel = ViewModelProviders.of(activity).get(FeedbackViewModel::class.java)
        for (typed in listOf("", "ana@example")) {
            email.setText(typed)
            assertFalse(viewModel.isValidEmail())
        }
        activity.findViewById<View>(R.id.feedback_send)!!.performClick()
        assertNotNull(email.error)
        assertTrue(server.server.received("feedback").isEmpty())
        email.setText("ana@example.com")
        assertTrue(viewModel.isValidEmail())
    }
}

/*
 * Checks that, when the server's data folder holds no applications, the offline setup screen tells
 * a signed-in user there are none.
 */
package com.brinerio.emarketplace

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineSetupNoAppsTest {

    @get:Rule
    val server = StubServerRule("src/test/resources/data-noapps")

    @Test
    fun anEmptyListSaysThereAreNoApplications() {
        server.signInAsSampleUser()
        val activity = Robolectric.buildActivity(OfflineSetupActivity::class.java).setup().get()
        // The list loads in the background, so the test waits for the message and fails once
        // idleUntil runs out of time.
        idleUntil { shownTexts(activity).contains(activity.getString(R.string.creatordashboard_message_noapps)) }
    }
}

/*
 * Walks through the offline setup screen after sign-in. It lists applications under the select-app
 * title, filters them through the toolbar search, restores the list on back, opens an application
 * to show its components under its name, then goes back to the list.
 */
package com.brinerio.emarketplace

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineSetupActivityTest {

    @get:Rule
    val server = StubServerRule()

    /**
     * Depth-first search in child order: it returns the view itself when it is an EditText, the
     * first match among a group's children, and null for any other leaf.
     */
    private fun searchField(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { searchField(group.getChildAt(it)) } }

    @Test
    fun searchAnApplicationThenOpenItsComponents() {
        server.signInAsSampleUser()
        val activity = Robolectric.buildActivity(OfflineSetupActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.actionBarTitle)!!
        // Orders appearing among the shown texts marks that the application list has loaded.
        idleUntil { shownTexts(activity).contains("Orders") }
        assertEquals(activity.getString(R.string.offlinesetup_addcomponent_selectapp_screentitle), title.text.toString())
        assertTrue(shownTexts(activity).contains("Inventory"))

        // The search opens by clicking the view that shows the search icon's text.
        activity.viewWithText(activity.getString(R.string.icon_search)).performClick()
        val search = searchField(activity.findViewById(R.id.activityToolbar)!!)!!
        // The lower-case query matches Inventory and hides Orders.
        search.setText("inv")
        assertTrue(shownTexts(activity).contains("Inventory"))
        assertFalse(shownTexts(activity).contains("Orders"))
        search.setText("xyz")
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.zc_message_no_results_found)))

        // The first back closes the search and leaves the activity running.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(shownTexts(activity).containsAll(listOf("Inventory", "Orders")))

        activity.viewWithText("Inventory").performClick()
        // Opening an application shows its components in the same activity, and the title changes
        // to the application's name.
        idleUntil { shownTexts(activity).contains("Stock by Category") }
        assertEquals("Inventory", title.text.toString())
        assertFalse(shownTexts(activity).contains("Orders"))

        // Back from the components returns to the application list and restores the select-app
        // title.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { shownTexts(activity).contains("Orders") }
        assertEquals(activity.getString(R.string.offlinesetup_addcomponent_selectapp_screentitle), title.text.toString())
    }
}

/*
 * Runs a single background task when the screen is created: sign in if no user is current, then
 * fetch the portal details. doInBackground writes its results into portal and signInError, and
 * onPostExecute reads them. onPostExecute either shows the sign-in error dialog, or sets the
 * current portal, titles the toolbar and adds the dashboard fragment. Network errors do not reach
 * the dialog; they are rethrown to the task framework.
 */
package com.brinerio.emarketplace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.brinerio.signin.SignInStandIn
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCTaskInvoker

/**
 * The launcher: signs the user in (unless someone is), loads the portal, then shows the user's
 * applications in CreatorDashboardFragment. A refused sign-in says so and offers the feedback form
 * in its sign-in error state.
 */
class CreatorDashboardActivity : ZCBaseActivity(), ZCTaskInvoker {

    private var portal: ZCPortal? = null
    private var showCrouton = false
    private var signInError: ZCException? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithToolbar(R.layout.creator_dashboard_activity)
        ZCAsyncTask<Any>(this).execute()
    }

    override fun doInBackground() {
        // When a user is already current, sign-in is skipped and the task goes straight to the
        // portal fetch.
        if (ZOHOCreator.getCurrentUser() == null) {
            try {
                SignInStandIn.signIn(this)
            } catch (e: ZCException) {
                // Only network errors escape the task. Every other sign-in failure is stored, and
                // the return skips the portal fetch, so portal stays null.
                if (e.type == ZCException.NETWORK_ERROR) {
                    throw e
                }
                signInError = e
                return
            }
        }
        portal = ZOHOCreator.getPortalDetails()
    }

    override fun onPostExecute() {
        // A stored sign-in error takes priority: no portal is set, the title is left alone and no
        // fragment is added.
        signInError?.let {
            showSignInError(it)
            return
        }
        ZOHOCreator.setCurrentPortal(portal)
        // Falls back to the app_name string when the portal gives no display name.
        setTitleInToolbar(ZOHOCreator.getPortalAppDisplayName() ?: getString(R.string.app_name))
        // Adding the fragment only when the container is empty avoids stacking a second dashboard
        // on top of one the fragment manager restored.
        if (supportFragmentManager.findFragmentById(R.id.creator_dashboard_fragment_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.creator_dashboard_fragment_container, CreatorDashboardFragment()).commit()
        }
    }

    private fun showSignInError(error: ZCException) {
        val title = getString(R.string.signin_error_title)
        // The dialog title is reused as the feedback form's TITLE, and error.toString() is passed
        // as the logs to append on submit.
        AlertDialog.Builder(this).setTitle(title).setMessage(error.message)
            .setPositiveButton(R.string.signin_action_sendfeedback) { _, _ ->
                startActivity(Intent(this, FeedbackActivity::class.java)
                    .putExtra("IS_ERROR_OCCURRED_DURING_LOGIN", true)
                    .putExtra("TITLE", title)
                    .putExtra("LOGS_TO_APPEND_DURING_SUBMIT", error.toString()))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun getProgressBarId(): Int = R.id.relativelayout_progressbar

    override fun getReloadPageId(): Int = R.id.networkerrorlayout

    override fun getFragmentView(): View? = findViewById(R.id.creator_dashboard_root)

    override fun getContext(): Context = this

    override fun getShowCrouton(): Boolean = showCrouton

    override fun setShowCrouton(showCrouton: Boolean) {
        this.showCrouton = showCrouton
    }
}

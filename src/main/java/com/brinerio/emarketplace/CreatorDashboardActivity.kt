package com.brinerio.emarketplace

import android.content.Context
import android.os.Bundle
import android.view.View
import com.brinerio.signin.SignInStandIn
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCTaskInvoker

/**
 * The launcher: signs the user in (unless someone is), loads the portal, then shows the user's
 * applications in CreatorDashboardFragment.
 */
class CreatorDashboardActivity : ZCBaseActivity(), ZCTaskInvoker {

    private var portal: ZCPortal? = null
    private var showCrouton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithToolbar(R.layout.creator_dashboard_activity)
        ZCAsyncTask<Any>(this).execute()
    }

    override fun doInBackground() {
        if (ZOHOCreator.getCurrentUser() == null) {
            SignInStandIn.signIn(this)
        }
        portal = ZOHOCreator.getPortalDetails()
    }

    override fun onPostExecute() {
        ZOHOCreator.setCurrentPortal(portal)
        setTitleInToolbar(ZOHOCreator.getPortalAppDisplayName() ?: getString(R.string.app_name))
        if (supportFragmentManager.findFragmentById(R.id.creator_dashboard_fragment_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.creator_dashboard_fragment_container, CreatorDashboardFragment()).commit()
        }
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

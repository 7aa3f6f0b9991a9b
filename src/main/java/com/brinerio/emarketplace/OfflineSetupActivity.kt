/*
 * Hosts the offline setup flow in a single fragment container. The application list is added only
 * on a fresh start, so a restored fragment is not added a second time.
 */
package com.brinerio.emarketplace

import android.os.Bundle
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Offline setup: OfflineSetupAppListFragment lists the user's applications, then an application's
 * components replace it.
 */
class OfflineSetupActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithToolbar(R.layout.offline_setup_activity_layout)
        // The layout is set before this check, so it is in place even when setup stops here.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.offline_setup_fragment_container, OfflineSetupAppListFragment()).commit()
        }
    }
}

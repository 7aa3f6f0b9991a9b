/*
 * Builds the intent that opens an application's dashboard. It packs the ZCApplication under
 * ApplicationDashboardActivity.APPLICATION_KEY, which that screen's onCreate reads.
 */
package com.brinerio.emarketplace

import android.app.Activity
import android.content.Intent
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper

class ApplicationUIHelperImpl : ApplicationUIHelper {

    override fun getIntent(activity: Activity, application: ZCApplication): Intent {
        return Intent(activity, ApplicationDashboardActivity::class.java).putExtra(ApplicationDashboardActivity.APPLICATION_KEY, application)
    }
}

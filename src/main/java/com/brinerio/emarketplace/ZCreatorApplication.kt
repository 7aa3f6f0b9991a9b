/*
 * Configures the framework once per process before any screen runs. onCreate gives it the build
 * configuration, the context and the server URL, then registers the UI helpers that framework
 * screens look up by interface. The settings come first because later work reads them, such as the
 * network layer building each request's user agent from the build configuration.
 */
package com.brinerio.emarketplace

import android.app.Application
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.report.base.ReportModuleUIHelperImpl
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface
import com.zoho.creator.ui.report.listreport.ListReportHelperImpl

class ZCreatorApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val buildConfiguration = IndividualPortalAppBuildPropertiesImpl(this)
        // Set before anything else, as the user agent, agent type and code-signed state are read
        // from this configuration.
        ZOHOCreator.setBuildConfiguration(buildConfiguration)
        ZOHOCreator.applicationContext = this
        // A run or a test may point the app at another server with -Dzc.server.url=...
        ZOHOCreator.serverUrl = System.getProperty("zc.server.url") ?: getString(R.string.server_url)
        // Each helper is keyed by its interface class, e.g. UIProjectHelper maps to
        // UIProjectHelperImpl, which supplies the feedback form's device text.
        ZCBaseDelegate.registerHelper(ListReportInterface::class.java, ListReportHelperImpl())
        ZCBaseDelegate.registerHelper(ReportModuleUIHelper::class.java, ReportModuleUIHelperImpl())
        ZCBaseDelegate.registerHelper(com.zoho.creator.ui.base.interfaces.FormModuleUIHelper::class.java, com.zoho.creator.ui.form.FormModuleUIHelperImpl())
        ZCBaseDelegate.registerHelper(ApplicationUIHelper::class.java, ApplicationUIHelperImpl())
        ZCBaseDelegate.registerHelper(com.zoho.creator.ui.base.interfaces.UIProjectHelper::class.java, UIProjectHelperImpl())
    }

    companion object {
        /**
         * Computed on every access rather than stored, so it always reflects the configuration set
         * in onCreate.
         */
        val isCodeSignedApp: Boolean
            get() = ZOHOCreator.isCodeSignedApp()
    }
}

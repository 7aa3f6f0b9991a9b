/*
 * Helpers that tie screen state to data. A Resource's status switches a fragment's progress and
 * network-error layouts, a view model's showProgressBar LiveData switches a progress indicator,
 * and checkAndAddComponentsIfRequired appends a section for a component the section list lacks.
 * That last path calls findComponentOnServer, which builds candidate URLs and tries each through
 * fetch. fetch turns a ZCException into null, so a failed probe just moves on to the next
 * candidate. The probes run on the calling thread.
 */
package com.zoho.creator.ui.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import org.json.JSONObject

object ZCBaseUtilKt {

    /**
     * Shows the fragment's progress layout while the resource loads and its network-error layout
     * (tapping it calls retryListener) when loading failed.
     */
    fun doDefaultScreenHandlingForResource(activity: ZCBaseActivity, fragmentView: View, resource: Resource<*>?, retryListener: View.OnClickListener?) {
        val status = resource?.status ?: return
        if (activity.isFinishing) {
            return
        }
        // A missing progress layout is skipped, while a missing error layout ends the method.
        // SUCCESS hides both layouts.
        fragmentView.findViewById<View>(R.id.relativelayout_progressbar)?.visibility =
            if (status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
        val errorLayout = fragmentView.findViewById<View>(R.id.networkerrorlayout) ?: return
        errorLayout.visibility = if (status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
        // Set on every call, so a null retryListener clears an earlier listener.
        errorLayout.setOnClickListener(retryListener)
    }

    /**
     * Shows progressView, or a centred progress bar over rootView, while the view model's progress
     * flag is up.
     */
    fun initViewModel(activity: AppCompatActivity, viewModel: BaseViewModel, rootView: View, progressView: View?) {
        // When rootView is not a ViewGroup, the new bar is never added to a layout.
        val indicator = progressView ?: ProgressBar(activity).also { bar ->
            (rootView as? ViewGroup)?.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        indicator.visibility = View.GONE
        // A value already held by the LiveData reaches the observer once the activity is started.
        // A null value hides the indicator.
        viewModel.showProgressBar.observe(activity, Observer { show ->
            indicator.visibility = if (show == true) View.VISIBLE else View.GONE
        })
    }

    /**
     * Adds to sections the component compLinkName of the application when none of them holds it.
     */
    fun checkAndAddComponentsIfRequired(appOwner: String?, appLinkName: String?, sections: List<ZCSection>?, compLinkName: String?) {
        // Only a list that is a MutableList at runtime can take the new section. A match already
        // in the sections also stops here.
        if (appOwner == null || appLinkName == null || compLinkName.isNullOrEmpty() || sections !is MutableList<ZCSection>
                || ZCBaseUtil.getComponentFromSections(sections, appOwner, appLinkName, compLinkName, true) != null) {
            return
        }
        val component = findComponentOnServer(appOwner, appLinkName, compLinkName) ?: return
        sections.add(ZCSection(appOwner, appLinkName, "", "", emptyList(), listOf(component)))
    }

    /**
     * A component no menu lists but the server serves (a hidden one), typed by what it serves.
     */
    private fun findComponentOnServer(appOwner: String, appLinkName: String, linkName: String): ZCComponent? {
        val base = "${ZOHOCreator.serverUrl}/api/$appOwner/$appLinkName/"
        // The page probe comes first. Failing that, report, pivot and form are tried in that
        // order, and the first to answer wins. For example, with name n: page/n fails, report/n
        // fails and report/n/pivot answers, so the type is PIVOT_CHART and form/n is never tried.
        val type = fetch(base + "page/" + linkName)?.let { if (JSONObject(it).optString("type") == "ZML") ZCComponentType.ZML_PAGE else ZCComponentType.PAGE }
            ?: listOf("report/$linkName" to ZCComponentType.REPORT, "report/$linkName/pivot" to ZCComponentType.PIVOT_CHART, "form/$linkName" to ZCComponentType.FORM)
                .firstOrNull { fetch(base + it.first) != null }?.second
            ?: return null
        // The probes yield no display name or id, so the link name fills both names and -1 fills
        // the id.
        return ZCComponent(appOwner, appLinkName, type, linkName, linkName, -1)
    }

    private fun fetch(url: String): String? = try {
        NetworkUtil.getURL(url)
    } catch (e: ZCException) {
        null
    }
}

/*
 * Reads the application from the arguments, puts its name in the toolbar and loads its component
 * names off the main thread. load shows the loading screen, then a coroutine fetches the section
 * list and flattens every section's components into one list of names. It passes the result to
 * doDefaultScreenHandlingForResource as SUCCESS or ERROR. The retry listener calls load again,
 * which cancels any earlier job first.
 */
package com.brinerio.emarketplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the components of the application passed in the arguments under "ZC_APPLICATION", from its
 * section list.
 */
class OfflineSetupComponentListFragment : Fragment() {

    private var loadJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The argument is required; a fragment created without it throws here.
        val application = requireArguments().getParcelable<ZCApplication>("ZC_APPLICATION")!!
        (activity as? ZCFragment.ZCFragmentListener)?.setTitleInToolbar(application.appName ?: "")
        val view = inflater.inflate(R.layout.layout_for_offline_setup_component_listing, container, false)
        load(view, application)
        return view
    }

    private fun load(view: View, application: ZCApplication) {
        val activity = requireActivity() as ZCBaseActivity
        val retry = View.OnClickListener { load(view, application) }
        ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, view, Resource(ResourceStatus.LOADING, null), retry)
        // Only one load runs at a time; a retry cancels the previous job before starting its own.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            val names = try {
                withContext(Dispatchers.IO) {
                    // Names follow section order first, then each section's own component order.
                    ZOHOCreator.getSectionList(application, false).flatMap { it.getComponents() }.map { it.componentName }
                }
            } catch (e: ZCException) {
                // Any ZCException becomes null, which is reported as ERROR and leaves the list
                // empty.
                null
            }
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(activity, view, Resource(if (names == null) ResourceStatus.ERROR else ResourceStatus.SUCCESS, names), retry)
            // The adapter is set on error too, with an empty list, so a list from an earlier load
            // does not stay on screen.
            view.findViewById<ListView>(R.id.offline_setup_component_listview)!!.adapter =
                ArrayAdapter(activity, android.R.layout.simple_list_item_1, names ?: emptyList())
        }
    }

    override fun onDestroyView() {
        // Cancelling here stops the coroutine from touching the destroyed view.
        loadJob?.cancel()
        super.onDestroyView()
    }
}

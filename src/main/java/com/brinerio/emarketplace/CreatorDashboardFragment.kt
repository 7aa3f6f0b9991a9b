/*
 * Loads the user's applications through an inner task invoker and keeps the full list in
 * applications. showApplications redraws the recycler view whenever that list or the search string
 * changes. Search runs through a ToolbarSearchUIHelper attached to the activity toolbar in
 * onViewCreated and removed in onDestroyView. While the search field is open, isMenuShouldShown
 * hides every menu item. During a load a LoadingTextViewThread runs, setTextToLoading updates the
 * loading label from off the main thread, and the static fragmentInstance exposes the live
 * fragment.
 */
package com.brinerio.emarketplace

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.view.iterator
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCAsyncTaskHelper
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvokerExtended
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

/**
 * The signed-in user's applications, filtered by the toolbar search; tapping one opens
 * ApplicationUIHelper's screen for it.
 */
class CreatorDashboardFragment : ZCFragment() {

    /**
     * The full, unfiltered list. It stays null until the first load finishes, and showApplications
     * treats null as nothing to draw.
     */
    private var applications: List<ZCApplication>? = null
    /**
     * This field outlives the view, so configureToolbarForSearch can reopen search with the same
     * text when the view is rebuilt.
     */
    private var searchString = ""
    /**
     * Volatile because doInBackground writes it on the task's thread, while onAsyncTaskFinished
     * and onDestroy read and clear it.
     */
    @Volatile
    private var loadingTextViewThread: LoadingTextViewThread? = null
    private var searchUIClientHelper: SearchUIClientHelper? = null
    /**
     * False while the search field is open. onPrepareOptionsMenu applies it to every menu item.
     */
    private var isMenuShouldShown = true
    private lateinit var loadingText: String

    /**
     * The task callbacks live here instead of on the fragment. The loaded list waits in
     * loadedApplications until onPostExecute copies it into applications.
     */
    private val applicationListLoader = object : ZCTaskInvokerExtended {
        private var loadedApplications: List<ZCApplication>? = null
        private var showCrouton = false

        override fun doInBackground() {
            // The thread starts before the list request so the loading text can change while the
            // request runs. It is stored in the volatile field so onAsyncTaskFinished or onDestroy
            // can stop it.
            val thread = LoadingTextViewThread(loadingText)
            loadingTextViewThread = thread
            thread.start()
            loadedApplications = ZOHOCreator.getApplicationList()
        }

        // The invokerState overloads ignore their extra arguments and delegate to the plain
        // callbacks.
        override fun doInBackground(invokerState: Int, asyncTaskHelper: ZCAsyncTaskHelper) = doInBackground()

        override fun onPostExecute() {
            applications = loadedApplications
            showApplications()
        }

        override fun onPostExecute(invokerState: Int) = onPostExecute()

        // Stops the loading thread on success and failure alike, because exception is never
        // examined.
        override fun onAsyncTaskFinished(invokerState: Int, exception: ZCException?) {
            loadingTextViewThread?.stopThread()
            loadingTextViewThread = null
        }

        override fun getProgressBarId(): Int = R.id.creator_dashboard_loading_layout

        override fun getReloadPageId(): Int = R.id.networkerrorlayout

        // After onDestroyView this is null, so the framework gets no view to put its progress or
        // reload layouts in.
        override fun getFragmentView(): View? = view

        override fun getContext() = this@CreatorDashboardFragment.context

        override fun getShowCrouton(): Boolean = showCrouton

        override fun setShowCrouton(showCrouton: Boolean) {
            this.showCrouton = showCrouton
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and cleared in onDestroy only if it still points to this instance, so a
        // newer fragment's registration is not wiped.
        fragmentInstance = this
        // Read once here so that doInBackground needs no Context to build the loading thread.
        loadingText = getString(R.string.creatordashboard_message_loadingapps)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.creator_dashboard_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CustomRecyclerView>(R.id.creator_dashboard_app_list)!!.layoutManager = LinearLayoutManager(view.context)
        configureToolbarForSearch()
        // applications outlives the view, so only a fragment with no list yet starts a load;
        // otherwise the kept list is simply redrawn.
        if (applications == null) {
            reloadComponent()
        } else {
            showApplications()
        }
    }

    private fun configureToolbarForSearch() {
        val activity = requireActivity() as ZCBaseActivity
        // Returns null when the activity has no toolbar with that id. Every later search call then
        // does nothing, because they all go through safe calls.
        searchUIClientHelper = configureAndGetSearchLayoutInToolbar(activity, this, activity.findViewById(R.id.activityToolbar), object : SearchUICallback {
            override fun onTextChanged(searchString: String) {
                // Each change refilters the list already in memory; no new request is made.
                this@CreatorDashboardFragment.searchString = searchString
                showApplications()
            }

            override fun onEditorActionPerformed() {}

            override fun onBackIconPressed() {
                isMenuShouldShown = true
                activity.invalidateOptionsMenu()
            }
        })
        // Reopens search without the keyboard when a search string was kept across a view rebuild.
        // The menu is hidden only if the field actually showed.
        if (searchString.isNotEmpty() && searchUIClientHelper?.showSearchUI(this, searchString, false) == true) {
            isMenuShouldShown = false
            activity.invalidateOptionsMenu()
        }
    }

    private fun showApplications() {
        // With no view (destroyed) or no list yet (null), there is nothing to draw.
        val fragmentView = view ?: return
        // Case-insensitive substring match on the name, where a null name counts as empty. For
        // example, "sal" keeps "Sales CRM" and "Wholesale", and an empty search keeps everything.
        val shownApplications = applications?.filter { it.appName.orEmpty().contains(searchString, ignoreCase = true) } ?: return
        val recyclerView = fragmentView.findViewById<CustomRecyclerView>(R.id.creator_dashboard_app_list)!!
        val adapter = recyclerView.adapter as? OfflineSetupAppListAdapter
        // The adapter is created once, from the first filtered list. Later calls swap its items
        // and redraw every row.
        if (adapter == null) {
            recyclerView.adapter = OfflineSetupAppListAdapter(requireActivity(), shownApplications, object : OfflineSetupAppListAdapter.OnItemClickListener {
                override fun onItemClick(zcApplication: ZCApplication) {
                    // Opening an application goes through the ApplicationUIHelper registered with
                    // ZCBaseDelegate. If none is registered, the tap does nothing.
                    val helper = ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java) ?: return
                    startActivity(helper.getIntent(requireActivity(), zcApplication))
                }
            })
        } else {
            adapter.setItems(shownApplications)
            adapter.notifyDataSetChanged()
        }
        val noAppsTextView = fragmentView.findViewById<TextView>(R.id.creator_dashboard_no_apps_textview)!!
        // The empty message tells "no applications at all" apart from "no matches for this
        // search".
        noAppsTextView.setText(if (searchString.isEmpty()) R.string.creatordashboard_message_noapps else R.string.zc_message_no_results_found)
        noAppsTextView.visibility = if (shownApplications.isEmpty()) View.VISIBLE else View.GONE
        recyclerView.visibility = if (shownApplications.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search, menu)
        inflater.inflate(R.menu.creator_dashboard, menu)
        val activity = requireActivity() as ZCBaseActivity
        // A custom action view takes its own clicks, so this font-icon TextView, 38dp wide, opens
        // search itself instead of relying on onOptionsItemSelected.
        val searchTextView = getTextViewForFontIconInMenu(activity, getString(R.string.icon_search))
        searchTextView.layoutParams = ActionBar.LayoutParams(ZCBaseUtil.dp2px(38, activity), ActionBar.LayoutParams.MATCH_PARENT)
        searchTextView.setOnClickListener { openSearch() }
        menu.findItem(R.id.action_search).actionView = searchTextView
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // All items are hidden or shown together, search included, so while the search field is
        // open the toolbar menu is empty.
        for (menuItem in menu) {
            menuItem.isVisible = isMenuShouldShown
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> openSearch()
            R.id.action_feedback -> startActivity(Intent(activity, FeedbackActivity::class.java))
            R.id.action_offline_setup -> startActivity(Intent(activity, OfflineSetupActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun openSearch() {
        // Menu state changes only when the helper actually showed the field; showSearchUI refuses
        // for a detached fragment.
        if (searchUIClientHelper?.showSearchUI(this, "") == true) {
            isMenuShouldShown = false
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Returns true only when the field was open and is now closed. This lets interceptBackPressed
     * consume a back press that merely closes search.
     */
    private fun hideSearchUIIfShowing(): Boolean {
        if (searchUIClientHelper?.hideSearchUI(this) == true) {
            isMenuShouldShown = true
            requireActivity().invalidateOptionsMenu()
            return true
        }
        return false
    }

    override fun interceptBackPressed(): Boolean = hideSearchUIIfShowing()

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is not resumed at this point, so the helper clears the field without reporting
        // it, and searchString survives for the next view.
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
        // Dropped so that the next view builds a new helper in configureToolbarForSearch.
        searchUIClientHelper = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the loading thread if the fragment is destroyed in the middle of a load.
        loadingTextViewThread?.stopThread()
        if (fragmentInstance === this) {
            fragmentInstance = null
        }
    }

    /**
     * Called from LoadingTextViewThread, off the main thread.
     */
    fun setTextToLoading(statusText: String) {
        // After detach, activity or view can be null; the text is then dropped without error.
        activity?.runOnUiThread {
            view?.findViewById<TextView>(R.id.creator_dashboard_loading_textview)?.text = statusText
        }
    }

    override fun reloadComponent() {
        // Each call starts a new task through the same applicationListLoader. onViewCreated also
        // calls this when no list has been loaded yet.
        ZCAsyncTask<Any>(applicationListLoader).execute()
    }

    override fun getFragmentView(): View? {
        return view
    }

    companion object {

        /**
         * Volatile so that threads other than the main one read the latest registration.
         */
        @Volatile
        private var fragmentInstance: CreatorDashboardFragment? = null

        @JvmStatic
        fun getFragmentInstance(): CreatorDashboardFragment? {
            return fragmentInstance
        }

        @JvmStatic
        fun getTextViewForFontIconInMenu(activity: ZCBaseActivity, iconText: String): TextView {
            val textView = TextView(activity)
            textView.text = iconText
            textView.gravity = Gravity.CENTER
            textView.setTextColor(Color.WHITE)
            // White, centred text at 22sp, sized so an icon glyph fits in the toolbar.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            return textView
        }

        @JvmStatic
        fun configureAndGetSearchLayoutInToolbar(
            activity: ZCBaseActivity,
            fragment: ZCFragment,
            toolbar: CustomSupportToolbar?,
            searchUICallback: SearchUICallback
        ): SearchUIClientHelper? {
            // With no toolbar, no helper is created, and callers' search calls then do nothing.
            return toolbar?.let { ToolbarSearchUIHelper(fragment, it, searchUICallback) }
        }
    }
}

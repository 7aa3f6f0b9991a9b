/*
 * Shows a searchable list of applications and, when one is tapped, replaces itself with a
 * component list for that application. The view model is shared with the host activity and holds
 * the loaded application list and the current search string. Every list update goes through
 * setDataToAdapter, whether it comes from the observed resource or from search text typed in the
 * toolbar; that method filters through the view model and refreshes one reused adapter. The
 * isMenuShouldShown flag changes whenever the search UI is shown or hidden, and each change is
 * followed by invalidateOptionsMenu, so the menu items stay hidden while search is open.
 */
package com.brinerio.emarketplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.core.view.iterator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinerio.emarketplace.viewmodel.OfflineSetupViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

class OfflineSetupAppListFragment: ZCFragment() {

    lateinit var mActivity : ZCBaseActivity
    lateinit var viewModel : OfflineSetupViewModel
    private var fragmentView: View?= null
    private var searchUIClientHelper: SearchUIClientHelper?= null
    /**
     * Read only in onPrepareOptionsMenu; each place that changes it then calls
     * invalidateOptionsMenu so the menu is prepared again.
     */
    private var isMenuShouldShown = true

    lateinit var recyclerView: CustomRecyclerView
    lateinit var noAppsTextView: ZCCustomTextView

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // All items are hidden or shown together, including the search icon, so search cannot be
        // opened a second time while it is already showing.
        for(menuItem in menu){
            menuItem.isVisible = isMenuShouldShown
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as ZCBaseActivity
        // Scoped to the activity rather than the fragment, so the list and search string outlive
        // this fragment when it is replaced and later restored from the back stack.
        viewModel = ViewModelProviders.of(mActivity).get(OfflineSetupViewModel::class.java)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        zcFragmentListener?.setTitleInToolbar(mActivity.getString(R.string.offlinesetup_addcomponent_selectapp_screentitle))
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_for_offline_setup_app_listing, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentView = view
        recyclerView = view.findViewById(R.id.offline_setup_app_list_recyclerview)!!
        noAppsTextView = view.findViewById(R.id.offline_setup_app_list_no_apps_found_textView)!!
        registerObservers()
        configureToolbarForSearch()
    }

    private fun registerObservers(){
        viewModel.applicationList.observe(viewLifecycleOwner, Observer { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, fragmentView!!, resource,null)
            // A null or successful resource fills the adapter; loading and error states are left
            // to the default screen handling called just above.
            if(resource == null || resource!!.status == ResourceStatus.SUCCESS){
                setDataToAdapter(viewModel.appListSearchString, resource?.data)
            }
        })
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search, menu)
        val searchMenuItem = menu.findItem(R.id.action_search)
        val scale = resources.displayMetrics.density
        val searchTextView = CreatorDashboardFragment.getTextViewForFontIconInMenu(mActivity, mActivity!!.getResources().getString(R.string.icon_search))
        // Converts 38 dp to pixels; for example, a density of 2.0 gives 76 px.
        val searchMenuActionViewMinWidth = (38 * scale).toInt()
        val layoutParams = ActionBar.LayoutParams(searchMenuActionViewMinWidth, ActionBar.LayoutParams.MATCH_PARENT)
        searchTextView.layoutParams = layoutParams
        searchMenuItem.actionView = searchTextView
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The item uses a custom action view, so taps on it reach this listener rather than
        // onOptionsItemSelected.
        searchTextView.setOnClickListener { onClickForSearchMenuItem() }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search){
            onClickForSearchMenuItem()
        }
        return super.onOptionsItemSelected(item)
    }
    private fun configureToolbarForSearch() {

        val toolbar = mActivity.findViewById<CustomSupportToolbar>(R.id.activityToolbar)
        searchUIClientHelper = CreatorDashboardFragment.configureAndGetSearchLayoutInToolbar(mActivity, this, toolbar, object : SearchUICallback{
            override fun onTextChanged(searchString: String) {
                // Filters whatever list the view model currently holds, without waiting for a new
                // resource to be emitted.
                setDataToAdapter(searchString,viewModel.applicationList.value?.data)
            }

            override fun onEditorActionPerformed() {}

            override fun onBackIconPressed() {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }
        })
        // A non-empty saved search string, for example after coming back from the component list,
        // reopens search with that text. It also hides the menu, but only if showSearchUI reports
        // success.
        if (viewModel!!.appListSearchString!!.length > 0) {
            if (searchUIClientHelper != null) {
                if (searchUIClientHelper!!.showSearchUI(this, viewModel!!.appListSearchString, false)) {
                    isMenuShouldShown = false
                    mActivity.invalidateOptionsMenu()
                }
            }
        }
    }

    private fun setDataToAdapter(searchString: String, allApplicationsList: List<ZCApplication>?) {
        // Filtering by searchString happens in the view model; the result always replaces the
        // adapter's contents.
        val appList = viewModel.searchAndGetApplicationList(searchString,allApplicationsList)!!
        // The adapter and layout manager are created only on the first call; later calls swap in
        // the items and redraw the whole list.
        if(recyclerView!!.getAdapter() == null){
            recyclerView.setAdapter(OfflineSetupAppListAdapter(mActivity, appList, object: OfflineSetupAppListAdapter.OnItemClickListener{

                override fun onItemClick(zcApplication: ZCApplication) {
                    val args = Bundle()
                    args.putParcelable("ZC_APPLICATION",zcApplication)
                    val offlineSetupComponentListFragment = OfflineSetupComponentListFragment()
                    offlineSetupComponentListFragment.arguments = args
                    val transaction = mActivity.supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                            R.anim.fragment_slide_in_from_right,
                            R.anim.fragment_slide_out_to_left,
                            R.anim.fragment_slide_in_from_left,  // popEnter
                            R.anim.fragment_slide_out_to_right);
                    // id is this fragment's own id, so the component list takes over the container
                    // this fragment occupies. The back stack entry lets Back return here.
                    transaction.replace(id, offlineSetupComponentListFragment)
                    transaction.addToBackStack("Offline_Setup_App_List")
                    transaction.commit()
                }
            }))
            recyclerView!!.setLayoutManager(LinearLayoutManager(mActivity))
        }else{
            val adapter = recyclerView!!.getAdapter() as OfflineSetupAppListAdapter
            adapter.setItems(appList!!)
            recyclerView!!.getAdapter()?.notifyDataSetChanged()
        }
        if (appList == null||appList.isEmpty()) {
            noAppsTextView.setVisibility(View.VISIBLE)
            recyclerView!!.setVisibility(View.GONE)
            // A search with no matches gets a different message from an application list that is
            // empty.
            if (searchString.length > 0) {
                noAppsTextView.setText(resources.getString(R.string.zc_message_no_results_found))
            } else {
                noAppsTextView.setText(resources.getString(R.string.creatordashboard_message_noapps))
            }
        } else {
            noAppsTextView.setVisibility(View.GONE)
            recyclerView!!.setVisibility(View.VISIBLE)
        }
    }
    private fun onClickForSearchMenuItem() {
        if (searchUIClientHelper != null) {
            // Search opens with empty text, and the menu is hidden only when showSearchUI reports
            // that the search UI was shown.
            if (searchUIClientHelper!!.showSearchUI(this, "")) {
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }
    }
    /**
     * Returns true only when an open search bar was actually closed, and in that case restores the
     * menu items.
     */
    private fun hideSearchUIIfShowing(): Boolean {
        if (searchUIClientHelper != null) {
            if (searchUIClientHelper!!.hideSearchUI(this)) {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    override fun reloadComponent() {

    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    /**
     * The search layout lives in the activity's toolbar, so it is closed and removed here;
     * otherwise it would stay after this view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSearchUIIfShowing()
        if (searchUIClientHelper != null) {
            searchUIClientHelper!!.removeSearchUI(this)
        }
    }

    /**
     * The first Back press only closes an open search; returning false lets normal back handling
     * pop or finish.
     */
    override fun interceptBackPressed(): Boolean {
        if (hideSearchUIIfShowing()) {
            return true
        }
        return false
    }
}

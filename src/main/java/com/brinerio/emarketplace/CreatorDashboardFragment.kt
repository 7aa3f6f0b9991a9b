package com.brinerio.emarketplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

class CreatorDashboardFragment : ZCFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentInstance = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TODO("NOT_YET_WRITTEN: issue 4")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fragmentInstance === this) {
            fragmentInstance = null
        }
    }

    /**
     * Called from LoadingTextViewThread, off the main thread.
     */
    fun setTextToLoading(statusText: String) {
        TODO("NOT_YET_WRITTEN: issue 4")
    }

    override fun reloadComponent() {
        TODO("NOT_YET_WRITTEN: issue 4")
    }

    override fun getFragmentView(): View? {
        return view
    }

    companion object {

        @Volatile
        private var fragmentInstance: CreatorDashboardFragment? = null

        @JvmStatic
        fun getFragmentInstance(): CreatorDashboardFragment? {
            return fragmentInstance
        }

        @JvmStatic
        fun getTextViewForFontIconInMenu(activity: ZCBaseActivity, iconText: String): TextView {
            TODO("NOT_YET_WRITTEN: issue 4")
        }

        @JvmStatic
        fun configureAndGetSearchLayoutInToolbar(
            activity: ZCBaseActivity,
            fragment: ZCFragment,
            toolbar: CustomSupportToolbar?,
            searchUICallback: SearchUICallback
        ): SearchUIClientHelper? {
            TODO("NOT_YET_WRITTEN: issue 4")
        }
    }
}

package com.zoho.creator.ui.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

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
        fragmentView.findViewById<View>(R.id.relativelayout_progressbar)?.visibility =
            if (status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
        val errorLayout = fragmentView.findViewById<View>(R.id.networkerrorlayout) ?: return
        errorLayout.visibility = if (status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
        errorLayout.setOnClickListener(retryListener)
    }

    /**
     * Shows progressView, or a centred progress bar over rootView, while the view model's progress
     * flag is up.
     */
    fun initViewModel(activity: AppCompatActivity, viewModel: BaseViewModel, rootView: View, progressView: View?) {
        val indicator = progressView ?: ProgressBar(activity).also { bar ->
            (rootView as? ViewGroup)?.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        indicator.visibility = View.GONE
        viewModel.showProgressBar.observe(activity, Observer { show ->
            indicator.visibility = if (show == true) View.VISIBLE else View.GONE
        })
    }

    /**
     * Adds to sections the component compLinkName of the application when none of them holds it.
     */
    fun checkAndAddComponentsIfRequired(appOwner: String?, appLinkName: String?, sections: List<ZCSection>?, compLinkName: String?) {
        TODO("NOT_YET_WRITTEN: issue 11")
    }
}

package com.brinerio.emarketplace.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.common.Resource

class OfflineSetupViewModel : ViewModel() {

    val applicationList = MutableLiveData<Resource<List<ZCApplication>>>()

    /**
     * The last search applied, so a rebuilt list screen can reopen its search with it.
     */
    var appListSearchString: String = ""
        private set

    init {
        loadApplicationList()
    }

    private fun loadApplicationList() {
        TODO("NOT_YET_WRITTEN: issue 6")
    }

    fun searchAndGetApplicationList(searchString: String, allApplicationsList: List<ZCApplication>?): List<ZCApplication> {
        appListSearchString = searchString
        val applications = allApplicationsList ?: return emptyList()
        if (searchString.isEmpty()) {
            return applications
        }
        return applications.filter { it.appName?.contains(searchString, ignoreCase = true) == true }
    }
}

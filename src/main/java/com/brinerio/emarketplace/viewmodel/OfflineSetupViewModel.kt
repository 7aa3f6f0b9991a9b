/*
 * Holds the application list for an offline-setup screen. Creating the view model starts exactly
 * one load, and the screen observes its LOADING, then SUCCESS or ERROR, state through
 * applicationList. Searching filters a list the caller passes in and records the search text.
 */
package com.brinerio.emarketplace.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfflineSetupViewModel : ViewModel() {

    val applicationList = MutableLiveData<Resource<List<ZCApplication>>>()

    /**
     * The last search applied, so a rebuilt list screen can reopen its search with it.
     */
    var appListSearchString: String = ""
        private set

    init {
        // Runs once per view model instance, so a configuration change that keeps the view model
        // does not fetch again.
        loadApplicationList()
    }

    private fun loadApplicationList() {
        // Set synchronously before the coroutine starts, so the first value an observer receives
        // is LOADING or a later state.
        applicationList.value = Resource(ResourceStatus.LOADING, null)
        viewModelScope.launch {
            applicationList.value = try {
                // Only the fetch runs on the IO dispatcher; the result is assigned back on
                // viewModelScope's main dispatcher, where setting value is allowed.
                Resource(ResourceStatus.SUCCESS, withContext(Dispatchers.IO) { ZOHOCreator.getApplicationList() })
            } catch (e: ZCException) {
                Resource(ResourceStatus.ERROR, null)
            }
        }
    }

    fun searchAndGetApplicationList(searchString: String, allApplicationsList: List<ZCApplication>?): List<ZCApplication> {
        // Recorded even when the list is null and an empty result is returned.
        appListSearchString = searchString
        val applications = allApplicationsList ?: return emptyList()
        if (searchString.isEmpty()) {
            return applications
        }
        // Case-insensitive substring match on appName, e.g. "sales" matches "Sales Report"; an app
        // with a null name never matches.
        return applications.filter { it.appName?.contains(searchString, ignoreCase = true) == true }
    }
}

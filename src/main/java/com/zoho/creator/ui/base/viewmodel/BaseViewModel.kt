/*
 * Base view model whose showProgressBar LiveData drives the indicator bound by
 * ZCBaseUtilKt.initViewModel.
 */
package com.zoho.creator.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val showProgressBar = MutableLiveData<Boolean>()
}

/*
 * Lets view-model code run framework calls off the main thread. asyncProperties builds the
 * options, and executeAsync runs a block on the IO dispatcher with an optional progress flag.
 * componentList fetches the sections fresh from the server to find the component an open-url
 * request names.
 */
package com.zoho.creator.ui.base

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AsyncProperties(val viewModel: BaseViewModel) {
    /**
     * Off unless it is set inside the asyncProperties block.
     */
    var showProgressBar = false
}

fun asyncProperties(viewModel: BaseViewModel, block: AsyncProperties.() -> Unit): AsyncProperties {
    return AsyncProperties(viewModel).apply(block)
}

/**
 * Runs block on the IO dispatcher and returns its result, or null when it fails with a
 * ZCException. The view model's progress flag is raised meanwhile when asked for.
 */
suspend fun CoroutineScope.executeAsync(activity: AppCompatActivity, asyncProperties: AsyncProperties, block: suspend CoroutineScope.() -> Any?): Any? {
    val progress = asyncProperties.viewModel.showProgressBar
    if (asyncProperties.showProgressBar) {
        progress.postValue(true)
    }
    try {
        // Only ZCException becomes null; other exceptions, cancellation included, propagate. A
        // block that itself returns null cannot be told apart from a failure.
        return withContext(Dispatchers.IO) { block() }
    } catch (e: ZCException) {
        Log.e("executeAsync", "in ${activity.javaClass.simpleName}", e)
        return null
    } finally {
        // The flag is lowered in finally, so it falls on success, failure and cancellation alike.
        if (asyncProperties.showProgressBar) {
            progress.postValue(false)
        }
    }
}

/**
 * The components of the holder's application that match its component link name.
 */
suspend fun OpenUrlAsyncCallHandling.componentList(scope: CoroutineScope): List<ZCComponent>? {
    // Without an owner or link name the result is null and nothing is fetched.
    val owner = openUrlValueHolder.appOwnerName ?: return null
    val app = openUrlValueHolder.appLinkName ?: return null
    // refreshFromServer true always fetches the sections and rewrites the cached copy. The link
    // name also serves as the application's display name.
    val sections = ZOHOCreator.getSectionList(ZCApplication(owner, app, app, true, null), true)
    ZCBaseUtilKt.checkAndAddComponentsIfRequired(owner, app, sections, openUrlValueHolder.compLinkName)
    // An empty list means the sections hold no matching component.
    return listOfNotNull(ZCBaseUtil.getComponentFromSections(sections, owner, app, openUrlValueHolder.compLinkName, true))
}

/*
 * Resolves the component behind an open-URL request inside a view-model coroutine, then either
 * runs a record print/PDF action or starts the activity for the component's type. If no component
 * is found, it shows an error dialog. startExecute uses the caller's view model and async
 * properties, or defaults to a progress bar. When the current application differs, it switches to
 * the one named in the holder. It then puts the holder's HTML tag, open-URL list and trimmed query
 * string on the first component before building the intent.
 */
package com.zoho.creator.ui.base

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import com.zoho.creator.ui.base.viewmodel.OpenUrlDefaultViewModel
import kotlinx.coroutines.launch

class OpenUrlAsyncCallHandling(internal val activity: AppCompatActivity, private val callback: Callback?, internal val openUrlValueHolder: OpenUrlValueHolder) {

    /**
     * Either getter may return null, and startExecute then falls back to its own default view
     * model and properties.
     */
    interface Callback {

        fun getViewModel(): BaseViewModel?

        fun getAsyncProperties(): AsyncProperties?
    }

    fun startExecute() {
        val viewModel: BaseViewModel = callback?.getViewModel() ?: OpenUrlDefaultViewModel(activity.applicationContext as Application)
        // The view model is tied to this activity and its decor view before any work is launched
        // in its scope.
        ZCBaseUtilKt.initViewModel(activity, viewModel, activity.window.decorView, null)
        val asyncProperties = callback?.getAsyncProperties() ?: asyncProperties(viewModel) {
            showProgressBar = true
        }
        viewModel.viewModelScope.launch {
            // A null or empty result goes to handleComponentNotFoundCase.
            val componentList = executeAsync(activity, asyncProperties) {
                componentList(this)
            } as List<ZCComponent>?
            if (!componentList.isNullOrEmpty()) {
                val reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
                val currentApplication = ZOHOCreator.getCurrentApplication()
                // The current application is replaced only when none is set or its owner or link
                // name differs, so repeated opens in the same app leave it unchanged.
                if (currentApplication == null || currentApplication.appOwner != openUrlValueHolder.appOwnerName || currentApplication.appLinkName != openUrlValueHolder.appLinkName) {
                    ZOHOCreator.setCurrentApplication(openUrlValueHolder.appOwnerName, openUrlValueHolder.appLinkName, ZCBaseUtil.getDisplayNameFromLinkName(openUrlValueHolder.appLinkName))
                }
                // Only the first resolved component is used.
                val component = componentList[0]
                component.setZcHtmlTag(openUrlValueHolder.htmlTag)
                component.addOpenUrlList(openUrlValueHolder.openUrlList)
                // Stays empty unless the marker is found, but is still put on the intent as
                // zc_NextUrl.
                var nextUrl = ""
                if (!openUrlValueHolder.queryString.isNullOrEmpty()) {

                    // The query string is cut at the #ZC_NEXTURL# marker; the next URL is taken from zcNextUrl past the marker's length
                    val nextUrlMarkerIndex = openUrlValueHolder.queryString.indexOf("#ZC_NEXTURL#")

                    if (nextUrlMarkerIndex > -1) {

                        // For example, if the marker starts at index 5, nextUrl is zcNextUrl from
                        // index 17 on, and queryString keeps its first 5 characters.
                        nextUrl = openUrlValueHolder.zcNextUrl.substring(nextUrlMarkerIndex + 12)
                        openUrlValueHolder.queryString = openUrlValueHolder.queryString.substring(0, nextUrlMarkerIndex)
                    }
                }
                component.setQueryString(openUrlValueHolder.queryString)
                // The print/PDF path neither sets the current component nor starts an intent here.
                if (openUrlValueHolder.isRecordPdfOrPrint) {
                    reportModuleUIHelper?.doPrintOrPDFActionForRecord(activity, component, openUrlValueHolder.fileName, openUrlValueHolder.isRecordPDFUrl)
                } else {
                    ZOHOCreator.setCurrentComponent(component)
                    val nextIntent: Intent
                    // If the helper is null, record-summary requests fall through to the activity
                    // chosen by component type.
                    if (openUrlValueHolder.isOpenRecordSummary && reportModuleUIHelper != null) {
                        nextIntent = reportModuleUIHelper.getIntentToOpenRecordSummary(activity, component)
                        // Overrides the holder's window type so startOpenUrlIntent opens the
                        // summary as a new window.
                        openUrlValueHolder.openUrlOtherAppWindowType = "New window"
                    } else {
                        nextIntent = Intent(activity, ZCBaseUtil.chooseActivity(component.type))
                    }
                    nextIntent.putExtra("zc_NextUrl", nextUrl)
                    nextIntent.putExtra("ISFROMHTMLVIEW", openUrlValueHolder.isFromHtmlView)
                    // Inside this branch isRecordPdfOrPrint is false, so IS_RECORD_PDF_OR_PRINT is
                    // always put as false.
                    if (openUrlValueHolder.isOpenRecordSummary || openUrlValueHolder.isRecordPdfOrPrint) {
                        nextIntent.putExtra("FROM_LINK_URL", true)
                        nextIntent.putExtra("IS_RECORD_PDF_OR_PRINT", openUrlValueHolder.isRecordPdfOrPrint)
                    }
                    ZCBaseUtil.startOpenUrlIntent(nextIntent, openUrlValueHolder.openUrlOtherAppWindowType, openUrlValueHolder.openUrlOtherAppRequestCode, activity, openUrlValueHolder.fragment, null)
                }
            } else {
                handleComponentNotFoundCase(activity)
            }
        }
    }

    internal fun handleComponentNotFoundCase(activity: AppCompatActivity) {
        val alertDialog = ZCBaseUtil.showAlertDialog(activity, activity.resources.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "")
        // The neutral button dismisses the dialog, then navigates back only when the activity is a
        // ZCBaseActivity.
        ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            alertDialog.dismiss()
            (activity as? ZCBaseActivity)?.onBackPressedDispatcher?.onBackPressed()
        }
    }
}

/*
 * Turns a Creator open-URL into an action in the app. The parser converts a ZCOpenUrl into one of
 * several info types, and handle dispatches each one to an image download, an external URL, or
 * Creator navigation. For Creator URLs, handleCreatorUrl chooses among script handling, the app
 * dashboard, PDF export and a component screen. The choice depends on public-portal status, on
 * whether the URL names the current application, and on whether the cached section list holds the
 * target component. Every branch takes its activity, fragment, request code, user and remaining
 * URL list from the OpenUrlClientHelper given at construction.
 */
package com.zoho.creator.ui.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper

class DefaultOpenUrlHandler(private val currentApplication: ZCApplication, private val openUrlHelper: OpenUrlUtil.OpenUrlClientHelper) {

    private val openUrlParser = DefaultOpenUrlParser()

    /**
     * Parses against currentApplication so the parser can resolve the URL relative to the app that
     * is open, then acts on the result at once.
     */
    fun parse(zcOpenUrl: ZCOpenUrl) {
        handle(openUrlParser.parse(zcOpenUrl, currentApplication))
    }

    /**
     * Dispatches on the parsed subtype. A null result, or any subtype not listed here, falls
     * through every check and does nothing.
     */
    private fun handle(info: OpenUrlUtil.BaseUrlInfo?) {
        if (info is OpenUrlUtil.OpenUrlInfo) {
            handleCreatorUrl(info)
        } else if (info is OpenUrlUtil.MobileImageDownloadUrl) {
            val formModuleUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
            // The last argument tells the download whether it was started from a form screen, as
            // judged by the form helper for the current activity and fragment.
            ZCBaseUtil.downloadCreatorImage(openUrlHelper.activity, info.openUrlString, false, formModuleUIHelper.isFormScreen(openUrlHelper.activity, openUrlHelper.fragment))
        } else if (info is OpenUrlUtil.ImageDownloadUrl) {
            ZCBaseUtil.downloadImageFromCreatorExportUrl(openUrlHelper.activity, info.openUrlString, info.fileName)
        } else if (info is OpenUrlUtil.UnHandledUrl) {
            ZCBaseUtil.handleExternalURL(openUrlHelper.activity, info.openUrlString, openUrlHelper.requestCode, openUrlHelper.fragment, info.windowType)
        }
    }

    private fun handleCreatorUrl(info: OpenUrlUtil.OpenUrlInfo) {
        // Script-driven URLs are handed off whole, along with the remaining URL list, so none of
        // the navigation logic below applies to them.
        if (info.isScriptHandling) {
            ZCBaseUtil.openUrlScriptAction(openUrlHelper.fragment, info.openUrlString, openUrlHelper.activity, openUrlHelper.zohoUser, info.windowType, openUrlHelper.requestCode, openUrlHelper.remainingOpenUrlList)
        } else {
            // A non-zero portal ID marks a public (portal) user. Such users only navigate inside
            // the current app; URLs to other apps go out as external URLs.
            val isPublicUser = ZOHOCreator.getPortalID() != 0L
            // No component link name means the dashboard. For a public user the URL must also name
            // the current app. Otherwise the else branch is reached, where
            // isSameApplicationOpenUrl is false, so handleExternalURL runs.
            if ((info.componentLinkName.isNullOrEmpty()) && (!isPublicUser || isSameApplicationOpenUrl(info))) { //No I18N
                //Opening the application dashboard
                val applicationToOpen = if (isSameApplicationOpenUrl(info)) {
                    currentApplication
                } else {
                    // A minimal application is built from the URL, with the link name also used as
                    // the display name.
                    ZCApplication(info.appOwnerName, info.appLinkName, info.appLinkName, false, null)
                }
                openApplicationDashboardScreen(info, applicationToOpen)
            } else if ((info.componentAction == OpenUrlUtil.ComponentAction.EXPORT) && ( !isPublicUser || isSameApplicationOpenUrl(info))) { //Print PDF
                ZCBaseUtil.doPrintPDFAction(openUrlHelper.activity as ZCBaseActivity, openUrlHelper.requestCode, info.appOwnerName, info.appLinkName, info.componentLinkName, info.fileName, info.pdfOrientation, info.pdfSize, info.queryString, info.exportAction, openUrlHelper.fragment, openUrlHelper.isReloadFormAfterPrint, info.windowType)
            } else {
                // Opening Other Application or same application Form/Report/RecordSummary
                val isOpenRecordSummary = info.componentAction == OpenUrlUtil.ComponentAction.RECORD_SUMMARY
                // REPORT_PDF sets both the print flag and the PDF flag. REPORT_PRINT sets only the
                // print flag.
                val isOpenReportPrintScreen = info.componentAction == OpenUrlUtil.ComponentAction.REPORT_PRINT || info.componentAction == OpenUrlUtil.ComponentAction.REPORT_PDF
                val isOpenReportPDFScreen = info.componentAction == OpenUrlUtil.ComponentAction.REPORT_PDF
                // Local lookup is used only when the URL targets this app and the globally cached
                // section list belongs to it. Otherwise the target is handled as another app.
                if (isSameApplicationOpenUrl(info) && isCurrentSectionListIsTheSectionListOfApplication(currentApplication, ZOHOCreator.getCurrentSectionList())) {
                    // Every same-app URL with an empty link name already went to the dashboard
                    // branch, so the link name reaching here is non-empty.
                    val componentWithComponentLinkNameIfExists = getComponentFromComponentLinkNameIfExists(ZOHOCreator.getCurrentSectionList(), info.componentLinkName!!, info.componentType)
                    if (componentWithComponentLinkNameIfExists != null) {
                        // The found component is copied with the URL's query string and a -1
                        // argument. openComponentScreen then sets flags, an HTML tag and a URL
                        // list on this copy rather than on the section's own instance.
                        val zcComponent = ZCComponent(componentWithComponentLinkNameIfExists.appOwner, componentWithComponentLinkNameIfExists.appLinkName, componentWithComponentLinkNameIfExists.type!!, componentWithComponentLinkNameIfExists.componentName, componentWithComponentLinkNameIfExists.componentLinkName, -1, info.queryString)
                        zcComponent.defaultDate = componentWithComponentLinkNameIfExists.defaultDate
                        zcComponent.isCustomLocation = componentWithComponentLinkNameIfExists.isCustomLocation
                        zcComponent.mapRadius = componentWithComponentLinkNameIfExists.mapRadius
                        zcComponent.distanceUnit = componentWithComponentLinkNameIfExists.distanceUnit
                        zcComponent.latitude = componentWithComponentLinkNameIfExists.latitude
                        zcComponent.longitude = componentWithComponentLinkNameIfExists.longitude
                        openComponentScreen(info, currentApplication, zcComponent)
                    } else {
                        // Without a local match, a screen can still be opened straight from the
                        // URL's names when it is a record edit, or when V2 API is on and the type
                        // is known. Here the link name also serves as the display name.
                        if (info.isRecordEditUrl || (ZOHOCreator.isV2API() && (info.componentType != ZCComponentType.UNKNOWN))) {
                            val openUrlComponent = ZCComponent(info.appOwnerName, info.appLinkName, info.componentType, info.componentLinkName!!, info.componentLinkName!!, -1, info.queryString)
                            openComponentScreen(info, currentApplication, openUrlComponent)
                        } else {
                            if (ZOHOCreator.isV2API()) {
                                // With V2 API and an unknown type, the component is resolved
                                // asynchronously. Any next-URL info is appended after a marker;
                                // for example, query "a=1" with next URL "x" becomes
                                // "a=1#ZC_NEXTURL#x".
                                val queryValueHolder = ZCBaseUtil.getOpenUrlValueHolder(info.appOwnerName, info.appLinkName, info.componentLinkName, info.queryString + (if (!TextUtils.isEmpty(info.zcNextUrlInfo)) "#ZC_NEXTURL#" + info.zcNextUrlInfo else ""), false, openUrlHelper.requestCode, info.windowType, openUrlHelper.isFromHtmlView, isOpenRecordSummary, isOpenReportPrintScreen, isOpenReportPDFScreen, info.fileName, openUrlHelper.remainingOpenUrlList, openUrlHelper.fragment) //No I18N
                                val openUrlAsyncCallHandling = OpenUrlAsyncCallHandling(openUrlHelper.activity, null, queryValueHolder)
                                openUrlAsyncCallHandling.startExecute()
                            } else {
                                // Without V2 API there is no way to resolve the component, so the
                                // user gets an error dialog.
                                handleComponentNotExistsCase()
                            }
                        }
                    }
                } else {
                    if (isPublicUser) {
                        ZCBaseUtil.handleExternalURL(openUrlHelper.activity, info.openUrlString, openUrlHelper.requestCode, openUrlHelper.fragment, info.windowType)
                    } else {
                        //Opening other app
                        var currentURLQueryString = "${info.queryString}${if (!TextUtils.isEmpty(info.zcNextUrlInfo)) "#ZC_NEXTURL#" + info.zcNextUrlInfo else ""}" //No I18N
                        // The query string above carries the next-URL marker in the same form as
                        // the V2 async path, so the other app receives it identically.
                        ZCBaseUtil.doWorkForOpenURLForOtherApplication(openUrlHelper.activity, info.appOwnerName, info.appLinkName, info.componentLinkName, currentURLQueryString, false, openUrlHelper.requestCode, info.windowType, openUrlHelper.isFromHtmlView, isOpenRecordSummary, isOpenReportPrintScreen, isOpenReportPDFScreen, info.fileName, openUrlHelper.remainingOpenUrlList, openUrlHelper.fragment)
                    }
                }
            }
        }
    }

    /**
     * Owner and link name must both match exactly, case included.
     */
    private fun isSameApplicationOpenUrl(info: OpenUrlUtil.OpenUrlInfo): Boolean {
        return ((currentApplication.appOwner == info.appOwnerName) && (currentApplication.appLinkName == info.appLinkName))
    }

    /**
     * If no ApplicationUIHelper is registered, the URL is silently ignored.
     */
    private fun openApplicationDashboardScreen(info: OpenUrlUtil.OpenUrlInfo, applicationToOpen: ZCApplication) {
        val appPublishedHelper = ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)
        if (appPublishedHelper != null) {
            val intent = appPublishedHelper.getIntent(openUrlHelper.activity, applicationToOpen)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", openUrlHelper.zohoUser)
            intent.putExtra("FROM_OPENURL", true)
            intent.putExtra("SECTION_OPENURL", true)
            intent.putExtra("OPENURL_ZCAPPLICATION", applicationToOpen)
            intent.putExtras(bundle)
            ZCBaseUtil.startOpenUrlIntent(intent, info.windowType, openUrlHelper.requestCode, openUrlHelper.activity, openUrlHelper.fragment, null)
        }
    }

    /**
     * Opens a form, report or record summary for componentToOpen, or hands print/PDF off to the
     * report helper.
     */
    private fun openComponentScreen(info: OpenUrlUtil.OpenUrlInfo, applicationToOpen: ZCApplication, componentToOpen: ZCComponent) {
        val reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
        if (componentToOpen.type == ZCComponentType.FORM) {
            // Only forms inherit the offline-capable flag from the screen that raised the URL.
            componentToOpen.shouldStoredInOffline = openUrlHelper.isPreviousFormIsOfflineCapable
        }
        componentToOpen.zcHtmlTag = openUrlHelper.htmlTag
        // Attaches the still-pending URLs so the opened screen can keep processing them.
        componentToOpen.addOpenUrlList(openUrlHelper.remainingOpenUrlList)
        var intent: Intent? = null
        when (info.componentAction) {
            OpenUrlUtil.ComponentAction.REPORT_PDF, OpenUrlUtil.ComponentAction.REPORT_PRINT -> {
                // Print and PDF run directly through the report helper. The method returns before
                // any intent is built or the current component is set.
                reportModuleUIHelper.doPrintOrPDFActionForRecord(openUrlHelper.activity, componentToOpen, info.fileName, info.componentAction == OpenUrlUtil.ComponentAction.REPORT_PDF)
                return
            }
            OpenUrlUtil.ComponentAction.RECORD_SUMMARY -> {
                intent = reportModuleUIHelper.getIntentToOpenRecordSummary(openUrlHelper.activity, componentToOpen)
                // This writes to the shared info object, so a record summary always starts in a
                // new window, whatever type the URL asked for.
                info.windowType = "New window"
            }
            else -> {
                // If chooseActivity gives no activity for the type, intent stays null and nothing
                // is opened.
                var activityToOpen: Class<*>? = ZCBaseUtil.chooseActivity(componentToOpen.type)
                if (activityToOpen != null) {
                    intent = Intent(openUrlHelper.activity, activityToOpen)
                }
            }
        }
        if (intent != null) {
            // The global current component is set only when a screen is actually about to start.
            ZOHOCreator.setCurrentComponent(componentToOpen)
            intent.putExtra("ISFROMHTMLVIEW", openUrlHelper.isFromHtmlView)
            intent.putExtra("zc_NextUrl", info.zcNextUrlInfo)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", openUrlHelper.zohoUser)
            intent.putExtras(bundle)
            ZCBaseUtil.startOpenUrlIntent(intent, info.windowType, openUrlHelper.requestCode, openUrlHelper.activity, openUrlHelper.fragment, null)
        }
    }

    /**
     * Shows a titled alert with an empty message. Only its neutral button is wired, and it
     * dismisses the dialog before the follow-up runs.
     */
    private fun handleComponentNotExistsCase() {
        val formModuleUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java)
        val reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
        val alertTitle = openUrlHelper.activity.resources.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen)
        val alertValidationDialog = ZCBaseUtil.showAlertDialog(openUrlHelper.activity, alertTitle, "")
        val alertValidationDialogButton = ZCBaseUtil.getAlertDialogButton(alertValidationDialog, AlertDialog.BUTTON_NEUTRAL)
        alertValidationDialogButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertValidationDialog.dismiss()
                // The client's flag decides which module handles the failure. Either helper may be
                // unregistered, in which case the click only dismisses the dialog.
                if (openUrlHelper.isSpecialCodeToExecuteIfComponentNotExists) {
                    formModuleUIHelper?.handleUnableToOpenUrl(openUrlHelper.activity)
                } else {
                    reportModuleUIHelper?.handleUnableToOpenUrl(openUrlHelper.activity)
                }
            }
        })
    }

    /**
     * Only the first section is checked, with case-sensitive comparison. A null or empty list
     * counts as not belonging to the app.
     */
    private fun isCurrentSectionListIsTheSectionListOfApplication(currentApplication: ZCApplication, currentSectionList: MutableList<ZCSection>?): Boolean {
        if (currentSectionList == null || currentSectionList.isEmpty()) {
            return false
        }
        val section = currentSectionList[0]

        return currentApplication.appOwner.equals(section.appOwner, false) && currentApplication.appLinkName.equals(section.appLinkName, false)
    }

    /**
     * Searches in this order: visible components, then hidden ones, then a section whose link name
     * matches. The first component match returns at once. considerSectionLinkName is accepted but
     * not read.
     */
    private fun getComponentFromComponentLinkNameIfExists(sectionList: MutableList<ZCSection>?, componentLinkName: String, componentType: ZCComponentType?, includeHiddenComponents: Boolean = true, considerSectionLinkName: Boolean = true): ZCComponent? {
        if (sectionList == null || sectionList.isEmpty()) {
            return null
        }
        var sectionToOpen: ZCSection? = null
        val totalSectionsAvailable = sectionList.size
        for (i in 0 until totalSectionsAvailable) {
            val section = sectionList[i]
            val totalComponentsAvailable = section.componentsWithSameInstance.size
            for (j in 0 until totalComponentsAvailable) {
                val component = section.componentsWithSameInstance[j]
                if (component.componentLinkName.equals(componentLinkName)) {
                    return component
                }
            }
            if (includeHiddenComponents) {
                val totalHiddenComponentsAvailable = section.getHiddenComponents().size
                for (j in 0 until totalHiddenComponentsAvailable) {
                    val hiddenComponent = section.getHiddenComponents()[j]
                    if (hiddenComponent.componentLinkName.equals(componentLinkName)) {
                        return hiddenComponent
                    }
                }
            }
            if (section.sectionLinkName.equals(componentLinkName)) {
                // The loop keeps going after a section match, so a later component match still
                // wins, and among several matching sections the last one is used.
                sectionToOpen = sectionList[i]
            }
        }
        if (sectionToOpen != null) {
            // A matching section with no components yields null.
            return sectionToOpen.componentsWithSameInstance.getOrNull(0)
        } else {
            // As a last resort for an unknown type with a non-empty link name, the first component
            // of the first section is returned.
            if ((componentLinkName.length > 0) && !sectionList.isEmpty() && sectionList[0] != null && (componentType == ZCComponentType.UNKNOWN)) { // No I18N
                return sectionList[0].componentsWithSameInstance.getOrNull(0)
            }
        }
        return null
    }
}

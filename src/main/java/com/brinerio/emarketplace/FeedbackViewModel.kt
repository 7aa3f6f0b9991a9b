/*
 * Holds the state of a feedback form and sends it. init reads the signed-in user and the launching
 * intent, then chooses the sender and which fields the UI should disable, show or hide, and
 * publishes these through LiveData. The UI then fills in title, email, message and the toggles and
 * calls sendFeedback. sendFeedback builds a message from service, app and log details and may
 * request edit access in the background. Code-signed non-Bookings builds then post a feedback mail
 * directly; all other builds hand the message to ZOHOCreator.submitFeedback. Progress is reported
 * through submitStatus.
 */
package com.brinerio.emarketplace

import android.app.Activity
import android.net.Uri
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.parseFeedbackMailAPIResponse
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackViewModel : ViewModel() {

    // 0 = idle, 1 = in progress, 2 = success, 3 = error
    val submitStatus = MutableLiveData(0)
    /**
     * Extra log text passed by the launching intent after a sign-in failure; when set, it is
     * appended to the outgoing message.
     */
    private var logMessageToAppendDuringSubmit: String? = null

    var title: String = ""
    var email: String = ""
    var message: String = ""
    /**
     * Starts true and becomes false once init finds a user email or setSendFrom passes false;
     * while true, the error-log file and edit-access details are left out of the submission.
     */
    var isAnonymous = true
        private set
    /**
     * Read from the intent in init; in this mode the title comes from the intent, and a valid
     * typed email is prepended to the message.
     */
    var isSignInError = false
        private set
    /**
     * Set by the UI; sendFeedback ignores it for anonymous senders.
     */
    var allowEditAccess = false

    val editAccessApplication = MutableLiveData<ZCApplication>()
    val sendFrom = MutableLiveData<String>()
    val hideSendFromLayout = MutableLiveData(false)
    val includeErrorLog = MutableLiveData(false)

    val disableTitleField = MutableLiveData(false)
    val showEmailField = MutableLiveData(false)
    val hideEditAccessField = MutableLiveData(false)
    val hideErrorLogsField = MutableLiveData(false)

    /**
     * Changes the anonymity flag and the displayed sender together, so the two stay consistent.
     */
    fun setSendFrom(isAnonymous: Boolean, sendFromValue: String) {
        this.isAnonymous = isAnonymous
        this.sendFrom.value = sendFromValue
    }

    /**
     * Must run before sendFeedback, which reads isSignInError and the appended log set here.
     * Visibility flags are only ever set to true here, so conditions stack: a code-signed app that
     * hit a sign-in error ends with both the edit-access and error-log fields hidden.
     */
    fun init(activity: Activity) {

        val currentUser = ZOHOCreator.getCurrentUser()

        // The current user's first email makes the form non-anonymous; with no user or no email
        // list, the anonymous default stays and no sender is shown.
        currentUser?.emailAddresses?.get(0)?.let {
            isAnonymous = false
            sendFrom.value = it
        }

        // Resets the error-log toggle and the chosen app on every init.
        includeErrorLog.value = false
        editAccessApplication.value = null

        if (MobileUtil.isWorkApp() || ZCBaseUtil.isCustomerPortalApp(activity)) {
            hideEditAccessField.value = true
        }

        if (ZOHOCreator.isCodeSignedApp() && !ZOHOCreator.isBookingsService()) {
            hideEditAccessField.value = true
            hideErrorLogsField.value = true
        }

        isSignInError = activity.intent.getBooleanExtra(
            "IS_ERROR_OCCURRED_DURING_LOGIN", false
        )
        if (isSignInError) {
            logMessageToAppendDuringSubmit = activity.intent.getStringExtra(
                "LOGS_TO_APPEND_DURING_SUBMIT"
            )
            title = activity.intent.getStringExtra("TITLE") ?: ""
            disableTitleField.value = true
            hideEditAccessField.value = true
            hideSendFromLayout.value = true
            showEmailField.value = true
        }
    }

    fun toggleIncludeErrorLog() {
        // The !! relies on includeErrorLog being created with false and only ever being assigned
        // non-null values, here and in init.
        includeErrorLog.value = !includeErrorLog.value!!
    }

    fun sendFeedback(activity: Activity) {

        // Used only by the submitFeedback branch; it maps the callback outcome to status 2 or 3.
        val submitListener = object : TaskStatusCallback {
            override fun onSuccess() {
                submitStatus.value = 2
            }

            override fun onFailure() {
                submitStatus.value = 3
            }
        }

        var serviceName = ZOHOCreator.getServiceName()
        // Maps the service name to a label, or to an empty label, so the line still reads
        // "Service: " followed by a newline.
        val serviceDetails = "Service: " + (
                if (serviceName == "ZohoMCreator") "AppCreator"
                else if (ZOHOCreator.isBookingsService()) "Bookings" else ""
                ) + "\n"

        // Gets app details text from the UI project helper, passing the code-signed flag, the
        // sign-in error flag and the appended log.
        val appDetails = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
            .getAppDetailsForFeedbackForm(
                activity,
                ZCreatorApplication.isCodeSignedApp,
                isSignInError,
                logMessageToAppendDuringSubmit
            )

        var uriList: ArrayList<Uri> = ArrayList()

        // The stored user-access information file is attached only when logs are requested and the
        // sender is not anonymous; a null path attaches nothing.
        if (includeErrorLog.value!! && !isAnonymous) {
            var errorInfoFilePath = ZCAPI.getFilePathOfUserAccessedInformations()
            if (errorInfoFilePath != null) {
                var uri = Uri.fromFile(File(errorInfoFilePath))
                uriList.add(uri)
            }
        }

        // With title "Crash" and message "It failed", this gives the Service line, then "Platform:
        // Android", " Title: Crash" and " Message: It failed" followed directly by the app
        // details.
        var formattedMessage =
            serviceDetails + "Platform: Android\n Title: $title\n Message: $message $appDetails"

        // Adds the chosen app as owner / link name. For category 1 apps, edit access is also
        // requested on the IO dispatcher without waiting, and its result does not affect
        // submitStatus.
        if (allowEditAccess && !isAnonymous) {
            formattedMessage += "\n\n" +
                    " Edit Access Application: ${editAccessApplication.value?.appOwner} / ${editAccessApplication.value?.appLinkName}"
            val editAccessApplication = editAccessApplication.value
            // Category 1 apps need edit access granted explicitly
            if (editAccessApplication != null &&
                editAccessApplication.appCategory == 1
            ) {
                CoroutineScope(Dispatchers.IO).launch {
                    ZOHOCreator.enableEditAccessToTheApplication(
                        editAccessApplication.appOwner ?: "",
                        editAccessApplication.appLinkName ?: ""
                    )
                }
            }
        }

        // Appended after the edit-access details, so the sign-in log comes last in the message.
        logMessageToAppendDuringSubmit?.let {
            formattedMessage += "\n" + it
        }
        if (isSignInError && isValidEmail()) {
            formattedMessage = "Email: " + email + "\n" + formattedMessage
        }

        // Set before either branch starts, so observers see 1 before they see 2 or 3.
        submitStatus.value = 1

        // This branch sends only the prefixed title and the raw message, not formattedMessage or
        // the attachments, and it reports through its own coroutine rather than submitListener.
        if (ZOHOCreator.isCodeSignedApp() && !ZOHOCreator.isBookingsService()) {
            // Uses the portal app name when a portal ID is set (non-zero) and the app name
            // otherwise, e.g. "[Shop - Android] Crash".
            var prefix = "[" +
                    if (ZOHOCreator.getPortalID() != 0L) {
                        ZOHOCreator.getPortalAppDisplayName()
                    } else {
                        ZOHOCreator.getAppDisplayName()
                    } +
                    " - Android] "
            val title = prefix + title

            val dataForFeedBackMail = ZCURL.getSendFeedbackMailURL(title, message)

            var response: String = ""

            // The post runs on IO and a ZCException marks failure; the status is set back on Main
            // because LiveData.value may only be set on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                var isTaskSuccess = true
                try {
                    response = NetworkUtil.postURL(dataForFeedBackMail.url,dataForFeedBackMail.nvPair)
                } catch (e : ZCException){
                    isTaskSuccess = false
                }
                withContext(Dispatchers.Main) {
                    if (isTaskSuccess) {
                        // Any post that did not throw is reported as success after parsing; the
                        // parse result is not used.
                        parseFeedbackMailAPIResponse(response)
                        submitStatus.value = 2
                    } else {
                        submitStatus.value = 3
                    }
                }
            }
        } else {
            // Passes the full message, log flag, anonymity and attachments; submitListener turns
            // the outcome into the status.
            ZOHOCreator.submitFeedback(
                activity,
                formattedMessage,
                includeErrorLog.value ?: false,
                isAnonymous,
                uriList,
                submitListener
            )
        }
    }

    /**
     * An empty email returns false without running the pattern; any other email must match the
     * platform email pattern in full.
     */
    fun isValidEmail(): Boolean {
        if (email.isNotEmpty()) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
        return false
    }
}

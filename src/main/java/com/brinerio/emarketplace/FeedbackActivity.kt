/*
 * Binds the form to FeedbackViewModel in two directions: text edits write straight into its
 * properties, and its LiveData values drive visibility, enabled state, checkbox state and labels.
 * The view model outlives configuration changes, so onCreate refills the fields from it each time.
 * The sender and edit-access pickers are dialogs. The edit-access picker fetches the application
 * list on an IO coroutine inside a MainScope that onDestroy cancels. Sending is handed to the view
 * model, whose submitStatus reports progress back.
 */
package com.brinerio.emarketplace

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The feedback form of FeedbackViewModel. Started with IS_ERROR_OCCURRED_DURING_LOGIN after a failed
 * sign-in, it takes a fixed TITLE and asks for the sender's email.
 */
class FeedbackActivity : ZCBaseActivity() {

    private lateinit var viewModel: FeedbackViewModel
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithToolbar(R.layout.feedback_activity_layout)
        setTitleInToolbar(getString(R.string.feedback_screentitle))
        viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        // init runs before any field is read, so the fields below show whatever values it set.
        viewModel.init(this)

        val emailView = findViewById<EditText>(R.id.feedback_email)!!
        val titleView = findViewById<EditText>(R.id.feedback_title)!!
        val messageView = findViewById<EditText>(R.id.feedback_message)!!
        // The fields are filled before their listeners are attached, so these setText calls do not
        // write back into the view model.
        emailView.setText(viewModel.email)
        titleView.setText(viewModel.title)
        messageView.setText(viewModel.message)
        emailView.doAfterTextChanged { viewModel.email = it.toString() }
        titleView.doAfterTextChanged { viewModel.title = it.toString() }
        messageView.doAfterTextChanged { viewModel.message = it.toString() }
        viewModel.disableTitleField.observe(this, Observer { titleView.isEnabled = !it })
        viewModel.showEmailField.observe(this, Observer { emailView.visibility = if (it) View.VISIBLE else View.GONE })

        val sendFromView = findViewById<TextView>(R.id.feedback_sendfrom)!!
        // A null sender shows the anonymous label.
        viewModel.sendFrom.observe(this, Observer { sendFromView.text = it ?: getString(R.string.feedback_label_anonymous) })
        bindVisibility(viewModel.hideSendFromLayout, R.id.feedback_sendfrom_layout)
        sendFromView.setOnClickListener { chooseSender() }

        val errorLogView = findViewById<CheckBox>(R.id.feedback_include_errorlog)!!
        viewModel.includeErrorLog.observe(this, Observer { errorLogView.isChecked = it })
        bindVisibility(viewModel.hideErrorLogsField, R.id.feedback_include_errorlog)
        // The view model owns the checked state: a click only toggles includeErrorLog, and its
        // observer then sets the box.
        errorLogView.setOnClickListener { viewModel.toggleIncludeErrorLog() }

        val editAccessView = findViewById<CheckBox>(R.id.feedback_allow_editaccess)!!
        val editAccessAppView = findViewById<TextView>(R.id.feedback_editaccess_application)!!
        // allowEditAccess is a plain property, not LiveData, so the box is set once here and read
        // back on each click.
        editAccessView.isChecked = viewModel.allowEditAccess
        editAccessView.setOnClickListener { viewModel.allowEditAccess = editAccessView.isChecked }
        viewModel.editAccessApplication.observe(this, Observer {
            editAccessAppView.text = it?.appName ?: getString(R.string.feedback_label_chooseapplication)
        })
        bindVisibility(viewModel.hideEditAccessField, R.id.feedback_editaccess_layout)
        editAccessAppView.setOnClickListener { chooseEditAccessApplication() }

        val sendButton = findViewById<Button>(R.id.feedback_send)!!
        val statusView = findViewById<TextView>(R.id.feedback_status)!!
        sendButton.setOnClickListener {
            // The email is checked only in the sign-in error case. Otherwise sending goes ahead
            // even with an empty or malformed address.
            if (viewModel.isSignInError && !viewModel.isValidEmail()) {
                emailView.error = getString(R.string.feedback_error_invalidemail)
            } else {
                viewModel.sendFeedback(this)
            }
        }
        // Status codes: 1 means sending (the button is disabled, which blocks double sends), 2
        // means sent and 3 means failed. Any other value clears the status text.
        viewModel.submitStatus.observe(this, Observer { status ->
            sendButton.isEnabled = status != 1
            statusView.text = when (status) {
                1 -> getString(R.string.feedback_status_sending)
                2 -> getString(R.string.feedback_status_sent)
                3 -> getString(R.string.feedback_status_failed)
                else -> ""
            }
        })
    }

    /**
     * Turns a "hidden" flag into visibility: true gives GONE and false gives VISIBLE.
     */
    private fun bindVisibility(hidden: LiveData<Boolean>, viewId: Int) {
        val view = findViewById<View>(viewId)!!
        hidden.observe(this, Observer { view.visibility = if (it) View.GONE else View.VISIBLE })
    }

    private fun chooseSender() {
        // Without a current user, or with no email address, the picker does not open.
        val email = ZOHOCreator.getCurrentUser()?.emailAddresses?.getOrNull(0) ?: return
        val anonymous = getString(R.string.feedback_label_anonymous)
        // Index 0 is the user's email and index 1 is anonymous. The choice is passed on as an
        // anonymous flag together with the label to show.
        AlertDialog.Builder(this).setItems(arrayOf(email, anonymous)) { _, which ->
            viewModel.setSendFrom(which == 1, if (which == 1) anonymous else email)
        }.show()
    }

    private fun chooseEditAccessApplication() {
        scope.launch {
            val applications = try {
                // The list request runs on IO, and the coroutine resumes on the main thread to
                // show the toast or the dialog.
                withContext(Dispatchers.IO) { ZOHOCreator.getApplicationList() }
            } catch (e: ZCException) {
                Toast.makeText(this@FeedbackActivity, e.message, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Names map one to one onto applications, so the tapped index selects the application
            // at the same position.
            AlertDialog.Builder(this@FeedbackActivity).setItems(applications.map { it.appName }.toTypedArray()) { _, which ->
                viewModel.editAccessApplication.value = applications[which]
            }.show()
        }
    }

    override fun onDestroy() {
        // Cancelling the scope stops a pending list fetch, so it cannot open a dialog on a
        // destroyed activity.
        scope.cancel()
        super.onDestroy()
    }
}

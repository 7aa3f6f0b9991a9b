/*
 * At construction, builds a layout with a back button and a single-line EditText, adds it to the
 * toolbar and keeps it hidden. showSearchUI hides the toolbar title, fills and focuses the field,
 * and can raise the keyboard. hideSearchUI reverses that and empties the field. Every text change
 * goes to the callback, except the clear in hideSearchUI when the fragment is not resumed, which
 * reportTextChanges switches off. Once removeSearchUI detaches the layout, showSearchUI always
 * refuses.
 */
package com.brinerio.emarketplace

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

/**
 * A search field that covers the toolbar's title while shown. Closing it on a resumed screen
 * clears the search (onTextChanged("")); closing it as the screen's view goes away keeps the
 * search string with the screen.
 */
class ToolbarSearchUIHelper(private val fragment: Fragment, private val toolbar: CustomSupportToolbar, private val callback: SearchUICallback) : SearchUIClientHelper {

    private val searchLayout = LinearLayout(toolbar.context)
    private val searchField = EditText(toolbar.context)
    /**
     * False only during the clearing setText in hideSearchUI, and only when the fragment is not
     * resumed.
     */
    private var reportTextChanges = true

    init {
        val backIcon = AppCompatImageButton(toolbar.context, null, R.attr.toolbarNavigationButtonStyle)
        backIcon.setImageResource(R.drawable.abc_ic_ab_back_material)
        backIcon.contentDescription = toolbar.context.getString(R.string.ui_label_back)
        backIcon.setOnClickListener {
            // onBackIconPressed fires only when the tap actually closed the search, not when the
            // field was already hidden.
            if (hideSearchUI(fragment)) {
                callback.onBackIconPressed()
            }
        }
        searchField.hint = toolbar.context.getString(R.string.ui_label_search)
        searchField.setTextColor(Color.WHITE)
        searchField.setHintTextColor(Color.argb(0xB3, 0xFF, 0xFF, 0xFF))
        searchField.setSingleLine()
        searchField.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (reportTextChanges) {
                    callback.onTextChanged(s.toString())
                }
            }
        })
        // Any editor action, not only search, hides the keyboard. Returning true consumes the
        // action.
        searchField.setOnEditorActionListener { _, _, _ ->
            setKeyboardShown(false)
            callback.onEditorActionPerformed()
            true
        }
        searchLayout.addView(backIcon)
        // Zero width with weight 1 lets the field fill all the space after the back icon.
        searchLayout.addView(searchField, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        searchLayout.gravity = android.view.Gravity.CENTER_VERTICAL
        searchLayout.visibility = View.GONE
        toolbar.addView(searchLayout, Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun showSearchUI(fragment: Fragment, searchString: String): Boolean = showSearchUI(fragment, searchString, true)

    override fun showSearchUI(fragment: Fragment, searchString: String, showKeyboard: Boolean): Boolean {
        // Refuses when the fragment is not added or the layout has already been removed from the
        // toolbar. Callers then leave their menu unchanged.
        if (!fragment.isAdded || searchLayout.parent == null) {
            return false
        }
        setTitleShown(false)
        searchLayout.visibility = View.VISIBLE
        // Setting the text here goes through the watcher, so the callback's onTextChanged receives
        // searchString at once. Opening with "" therefore resets the filter.
        searchField.setText(searchString)
        // Puts the cursor at the end; for example, after "abc" it sits at index 3.
        searchField.setSelection(searchString.length)
        searchField.requestFocus()
        setKeyboardShown(showKeyboard)
        return true
    }

    override fun hideSearchUI(fragment: Fragment): Boolean {
        // Hiding a field that is already hidden returns false, so callers do not treat the back
        // press as handled.
        if (searchLayout.visibility != View.VISIBLE) {
            return false
        }
        setKeyboardShown(false)
        searchLayout.visibility = View.GONE
        setTitleShown(true)
        // A resumed fragment hears the clear as onTextChanged(""). Otherwise the clear is silent,
        // and the flag is restored straight after so later typing is reported again.
        reportTextChanges = fragment.isResumed
        searchField.setText("")
        reportTextChanges = true
        return true
    }

    override fun removeSearchUI(fragment: Fragment) {
        // After this, searchLayout has no parent, so every later showSearchUI call fails its
        // parent check.
        toolbar.removeView(searchLayout)
        setTitleShown(true)
    }

    private fun setTitleShown(shown: Boolean) {
        // Looks up the title view by id each time. If the toolbar has no such view, nothing
        // changes.
        toolbar.findViewById<View>(R.id.actionBarTitle)?.visibility = if (shown) View.VISIBLE else View.GONE
    }

    private fun setKeyboardShown(shown: Boolean) {
        val inputMethodManager = toolbar.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (shown) {
            inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputMethodManager.hideSoftInputFromWindow(searchField.windowToken, 0)
        }
    }
}

/*
 * Hosts one FormFragment for the component the base activity reports as current. When the fragment
 * is not embedded in a page, it hands its successful submit to onFormSubmitted here.
 */
package com.zoho.creator.ui.form

import android.content.Intent
import android.os.Bundle
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/** Shows the current form component in a FormFragment. */
class FormActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithToolbar(R.layout.form_activity_layout)
        // With no current component, only the toolbar layout is shown.
        val component = getCurrentComponentToShow() ?: return
        // On recreation the fragment manager restores the earlier FormFragment, so adding another
        // would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.form_fragment_container, FormFragment.newInstance(component)).commit()
        }
    }

    /**
     * The server accepted the form: its zc_NextUrl opens in its place, else it closes asking the
     * screen that opened it to refresh.
     */
    fun onFormSubmitted() {
        // The next URL is read from the intent that started this screen, so an empty extra falls
        // back to closing.
        val nextUrl = intent.getStringExtra("zc_NextUrl")
        if (!nextUrl.isNullOrEmpty()) {
            ZCBaseUtil.openUrl(nextUrl, this, null, ZOHOCreator.getCurrentUser(), "Same window", "", 2701, null)
        } else {
            setResult(RESULT_OK, Intent().putExtra("backNavigation", "refresh"))
            finish()
        }
    }
}

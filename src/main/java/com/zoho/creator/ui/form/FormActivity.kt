package com.zoho.creator.ui.form

import android.os.Bundle
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseActivity

/** Shows the current form component in a FormFragment. */
class FormActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithToolbar(R.layout.form_activity_layout)
        val component = getCurrentComponentToShow() ?: return
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.form_fragment_container, FormFragment.newInstance(component)).commit()
        }
    }
}

package com.zoho.creator.ui.form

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
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        val component = ZOHOCreator.getCurrentComponent()
        if (component == null) {
            finish()
            return
        }
        setTitleInToolbar(component.componentName)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.form_fragment_container, FormFragment.newInstance(component)).commit()
        }
    }
}

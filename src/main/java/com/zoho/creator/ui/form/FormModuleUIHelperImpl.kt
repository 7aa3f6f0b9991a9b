/*
 * The form module's FormModuleUIHelper, answering in terms of FormActivity and FormFragment. It
 * recognises their screens, closes a FormActivity whose next URL cannot open, and builds embedded
 * forms with merged field values.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper

class FormModuleUIHelperImpl : FormModuleUIHelper {

    /**
     * Either the fragment or the activity being a form screen is enough. Null arguments simply do
     * not match.
     */
    override fun isFormScreen(activity: Activity?, fragment: Fragment?): Boolean = fragment is FormFragment || activity is FormActivity

    /**
     * A form whose next screen cannot be opened closes.
     */
    override fun handleUnableToOpenUrl(activity: Activity) {
        // Any other activity stays open.
        if (activity is FormActivity) {
            activity.finish()
        }
    }

    /**
     * The form with the embed's field values (its html tag's parameters) filled in.
     */
    override fun getFormFragmentToEmbedZCForm(component: ZCComponent, htmlTag: ZCHtmlTag?, dummyEditText: ZCCustomEditText?, parentFragment: Fragment?,
                                              isOpenedAsPopup: Boolean): Fragment {
        // For example, queryString a=1 and tag params " b=2 " give a=1&b=2. Null or empty parts
        // are dropped, so both empty give an empty query.
        val query = listOfNotNull(component.queryString, htmlTag?.fieldValueParams?.trim()).filter { it.isNotEmpty() }.joinToString("&")
        // A new component carries the merged query, so the caller's component keeps its own query
        // string.
        return FormFragment.newInstance(ZCComponent(component.appOwner, component.appLinkName, component.type, component.componentName, component.componentLinkName,
                component.componentId, query))
    }
}

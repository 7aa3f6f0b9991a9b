/*
 * Base fragment for component screens. It picks up a title listener from its host while attached,
 * and subclasses must be able to reload and expose their content view.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

abstract class ZCFragment : Fragment() {

    interface ZCFragmentListener {
        fun setTitleInToolbar(title: String)
    }

    var zcFragmentListener: ZCFragmentListener? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves it null, so callers must check it.
        zcFragmentListener = context as? ZCFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        zcFragmentListener = null
    }

    abstract fun reloadComponent()

    abstract fun getFragmentView(): View?

    /**
     * Returns true when the fragment consumed the Back press.
     */
    open fun interceptBackPressed(): Boolean {
        return false
    }
}

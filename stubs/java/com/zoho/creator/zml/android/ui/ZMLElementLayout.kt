// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.zoho.creator.zml.android.util.IView

/** A vertical layout holding ZML element views. */
class ZMLElementLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun addView(view: IView) {
        addView(view as View)
    }
}

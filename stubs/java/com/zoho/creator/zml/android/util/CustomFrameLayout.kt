// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

import android.content.Context
import android.widget.FrameLayout

open class CustomFrameLayout(context: Context) : FrameLayout(context), IView

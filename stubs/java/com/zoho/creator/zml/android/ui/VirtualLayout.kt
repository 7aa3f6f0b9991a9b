// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.ui

import android.view.ViewGroup

class VirtualLayout private constructor() {
    class VirtualLayoutParams(width: Int, height: Int) : ViewGroup.LayoutParams(width, height)
}

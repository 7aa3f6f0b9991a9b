// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

abstract class PageElement {
    var elementId: String? = null
}

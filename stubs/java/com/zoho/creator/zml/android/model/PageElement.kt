// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

import org.jsoup.nodes.Element

abstract class PageElement {
    var elementId: String? = null
    /** The ZML element it was read from; the builder renders it from this. */
    internal var node: Element? = null
}

/** A page element with no model of its own (image, button, search, rich text, widget). */
internal class PageItem : PageElement()

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

import android.graphics.Color

/** type 100: HTML snippet (htmlContent); type 101: URL snippet (url, height such as "300px"). */
class PageSnippet(var type: Int) : PageElement() {
    var htmlContent: String = ""
    var url: String = ""
    var height: String = ""
    var title: String? = null
    var bgColor: Int = Color.TRANSPARENT
    var fontIconCSSFileUrl: String = ""
    var isHtmlPage = false
    var isSingleSnippet = false
}

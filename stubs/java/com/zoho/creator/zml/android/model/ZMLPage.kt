// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

import android.graphics.Color

class ZMLPage {
    val elements: MutableList<PageElement> = ArrayList()
    var isPrintEnabled = false
    var isPdfEnabled = false
    var displayType: String = ""
    var bgColor: Int = Color.WHITE
    val externalDataElements: MutableList<PageElement> = ArrayList()
    val externalDataElementIds: List<String>
        get() = externalDataElements.mapNotNull { it.elementId }
    var clientTaskString: String? = null
    internal val relatedElementList: MutableList<RelatedElement> = ArrayList()

    /** The elements fed by the given form; an empty owner or app in an element matches any. */
    fun getRelatedElements(appOwner: String?, appLinkName: String?, baseFormLinkName: String?): List<RelatedElement> =
        relatedElementList.filter {
            it.formLinkName == baseFormLinkName &&
                (it.appLinkName.isNullOrEmpty() || it.appLinkName == appLinkName) &&
                (it.appOwner.isNullOrEmpty() || it.appOwner == appOwner)
        }
}

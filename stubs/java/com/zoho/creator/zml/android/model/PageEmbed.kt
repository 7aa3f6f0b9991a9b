// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

/** type is "form", "report", "page" or "record_summary"; customHeight in dp, negative when not given. */
class PageEmbed(
    val appOwnerName: String?,
    val appLinkName: String?,
    val linkName: String?,
    val type: String,
    val queryParams: String?,
    val recLinkId: String?
) : PageElement() {
    var heightType: String = ""
    var customHeight: Int = -1
}

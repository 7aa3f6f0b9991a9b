// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

/** actionType 200-207; paramsMap holds the action's attributes (zc_url, target, compType, ...). */
class PageAction(val actionType: Int, val paramsMap: HashMap<String, String>) {
    var elementID: String? = null
    var functionArgs: String? = null
}

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.model

/** An element of the page whose data comes from the form appOwner/appLinkName/formLinkName. */
class RelatedElement(val id: String, val appOwner: String?, val appLinkName: String?, val formLinkName: String?)

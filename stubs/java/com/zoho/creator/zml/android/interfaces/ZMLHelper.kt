// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.interfaces

import android.view.View
import com.squareup.picasso.Picasso
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView

/** What the page builder asks of the app: images, embedded components, HTML snippets and actions. */
interface ZMLHelper {
    fun getPicassoInstance(): Picasso
    fun getChromeClientHelper(): CustomWebChromeClient.WebChromeClientHelper
    fun executePageAction(action: PageAction)
    fun getGalleryImageDownloadURL(imageName: String): String
    fun transformImageUrl(imageUrl: String): String
    fun getHTMLSnippetView(snippet: PageSnippet, position: Int): View?
    fun getEmbedView(embed: PageEmbed): View?
    /** null when src is no embed the app can show natively. */
    fun getEmbedView(src: String, width: Int, height: Int): View?
    fun refreshEmbedView(tag: String)
    /** false when postData is no widget request. */
    fun handleWidgetJSRequest(view: CustomWebView, postData: String): Boolean
    /** true when the app has loaded the data into the view itself. */
    fun doChangesAndLoadRichTextData(view: CustomWebView, data: String): Boolean
}

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.util.PrintCallback
import com.zoho.creator.zml.android.util.ZMLException
import com.zoho.creator.zml.android.util.ZMLUtil

/** Parses ZML into a ZMLPage (no views), then renders it as native views through the ZMLHelper. */
class ZMLPageBuilder(private val context: Context) {

    private var zmlHelper: ZMLHelper? = null

    fun setZMLHelper(helper: ZMLHelper?) {
        zmlHelper = helper
    }

    @Throws(ZMLException::class)
    fun getZMLPage(zml: String?): ZMLPage = TODO("NOT_YET_WRITTEN: issue 12")

    /** Fills the elements that show display data fetched separately (data as returned by the server). */
    fun parseAndSetExternalData(elements: List<PageElement>, data: String?): Unit = TODO("NOT_YET_WRITTEN: issue 12")

    /** The page's root view; the printable part inside it carries the tag "ZML-Layout". */
    fun getPageView(page: ZMLPage): View = TODO("NOT_YET_WRITTEN: issue 12")

    fun getElementTitleView(page: ZMLPage, snippet: PageSnippet): View {
        val padding = ZMLUtil.dpToPx(12f)
        return TextView(context).apply {
            text = snippet.title
            setTypeface(typeface, Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(padding, padding, padding, padding / 2)
        }
    }

    /** Starts a print job of view; notSupportedMessage is shown where printing is not available. */
    @Throws(ZMLException::class)
    fun printPage(context: Context?, view: View?, callback: PrintCallback?, notSupportedMessage: String?, jobName: String?): Unit =
        TODO("NOT_YET_WRITTEN: issue 12")

    fun doPreActionsForRelatedElementRefresh(root: View?, elements: List<RelatedElement>?): Unit =
        TODO("NOT_YET_WRITTEN: issue 12")

    @Throws(ZMLException::class)
    fun parseUpdatedZMLForElements(page: ZMLPage, zml: String?, elements: List<RelatedElement>?): Unit =
        TODO("NOT_YET_WRITTEN: issue 12")

    fun doPostActionsForRelatedElementRefresh(page: ZMLPage, root: View?, elements: List<RelatedElement>?, isErrorOccurred: Boolean): Unit =
        TODO("NOT_YET_WRITTEN: issue 12")
}

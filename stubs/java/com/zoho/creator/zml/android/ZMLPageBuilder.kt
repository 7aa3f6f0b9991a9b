// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.print.PrintManager
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.ui.ZMLElementLayout
import com.zoho.creator.zml.android.util.CustomFrameLayout
import com.zoho.creator.zml.android.util.CustomNestedScrollView
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView
import com.zoho.creator.zml.android.util.IView
import com.zoho.creator.zml.android.util.PrintCallback
import com.zoho.creator.zml.android.util.ViewPrintAdapter
import com.zoho.creator.zml.android.util.ZMLException
import com.zoho.creator.zml.android.util.ZMLUtil
import org.jsoup.nodes.Element
import org.json.JSONException
import org.json.JSONObject

/** Parses ZML into a ZMLPage (no views), then renders it as native views through the ZMLHelper. */
class ZMLPageBuilder(private val context: Context) {

    private var zmlHelper: ZMLHelper? = null

    fun setZMLHelper(helper: ZMLHelper?) {
        zmlHelper = helper
    }

    @Throws(ZMLException::class)
    fun getZMLPage(zml: String?): ZMLPage = ZMLParser.parse(zml)

    /** Fills the external snippets with their HTML from data, a JSON object by element id. */
    fun parseAndSetExternalData(elements: List<PageElement>, data: String?) {
        val values = try {
            JSONObject(data ?: "{}")
        } catch (e: JSONException) {
            return
        }
        for (element in elements) {
            if (element is PageSnippet && values.has(element.elementId)) {
                element.htmlContent = values.optString(element.elementId)
            }
        }
    }

    /** The page's root view: a scroll view around the layout tagged "ZML-Layout", one container per element. */
    fun getPageView(page: ZMLPage): View {
        val layout = ZMLElementLayout(context)
        layout.tag = "ZML-Layout"
        page.elements.forEachIndexed { position, element ->
            val container = CustomFrameLayout(context)
            container.tag = element.elementId?.let { elementTag(it) }
            val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            if (page.displayType == "card") {
                val margin = ZMLUtil.dpToPx(8f)
                params.setMargins(margin, margin, margin, 0)
                container.background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadius = ZMLUtil.dpToPx(3f).toFloat()
                }
                container.elevation = ZMLUtil.dpToPx(2f).toFloat()
            }
            container.layoutParams = params
            fill(container, page, element, position)
            layout.addView(container as IView)
        }
        return CustomNestedScrollView(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            isFillViewport = true
            setBackgroundColor(page.bgColor)
            addView(layout, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

    fun getElementTitleView(page: ZMLPage, snippet: PageSnippet): View {
        val padding = ZMLUtil.dpToPx(12f)
        return TextView(context).apply {
            text = snippet.title
            setTypeface(typeface, Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(padding, padding, padding, padding / 2)
        }
    }

    /** Starts a print job of view (the system dialog also saves it as a PDF); notSupportedMessage is shown where printing is not available. */
    @Throws(ZMLException::class)
    fun printPage(context: Context?, view: View?, callback: PrintCallback?, notSupportedMessage: String?, jobName: String?) {
        if (view == null || view.width == 0 || view.height == 0) {
            throw ZMLException(502, "The page has no printable layout")
        }
        val printManager = context?.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        if (printManager == null) {
            Toast.makeText(view.context, notSupportedMessage, Toast.LENGTH_LONG).show()
            callback?.onPrintFinish()
            return
        }
        val name = if (jobName.isNullOrEmpty()) "Page" else jobName
        printManager.print(name, ViewPrintAdapter(context, ViewPrintAdapter.snapshot(view), name, callback), null)
    }

    fun doPreActionsForRelatedElementRefresh(root: View?, elements: List<RelatedElement>?) {
        elements?.forEach { root?.findViewWithTag<View>(elementTag(it.id))?.alpha = 0.4f }
    }

    /** Takes the related elements' new versions from zml, the page's ZML as it is now. */
    @Throws(ZMLException::class)
    fun parseUpdatedZMLForElements(page: ZMLPage, zml: String?, elements: List<RelatedElement>?) {
        val updated = ZMLParser.parse(zml)
        elements?.forEach { related ->
            val index = page.elements.indexOfFirst { it.elementId == related.id }
            val element = updated.elements.firstOrNull { it.elementId == related.id }
            if (index >= 0 && element != null) {
                page.elements[index] = element
            }
        }
    }

    /** Embeds reload their component in place; other elements are built again. On error they stay as they were. */
    fun doPostActionsForRelatedElementRefresh(page: ZMLPage, root: View?, elements: List<RelatedElement>?, isErrorOccurred: Boolean) {
        elements?.forEach { related ->
            val container = root?.findViewWithTag<ViewGroup>(elementTag(related.id)) ?: return@forEach
            container.alpha = 1f
            val index = page.elements.indexOfFirst { it.elementId == related.id }
            if (isErrorOccurred || index < 0) {
                return@forEach
            }
            val element = page.elements[index]
            if (element is PageEmbed) {
                zmlHelper?.refreshEmbedView(related.id)
            } else {
                fill(container, page, element, index)
            }
        }
    }

    private fun elementTag(id: String) = "zml-element:$id"

    private fun fill(container: ViewGroup, page: ZMLPage, element: PageElement, position: Int) {
        container.removeAllViews()
        val helper = zmlHelper ?: return
        val node = element.node
        val view = when {
            element is PageSnippet -> snippetView(helper, page, element, position)
            element is PageEmbed -> helper.getEmbedView(element)
            node == null -> null
            node.tagName() == "image" -> imageView(helper, node)
            node.tagName() == "button" -> Button(context).apply {
                text = node.attr("label")
                setOnClickListener { helper.executePageAction(action(node, null)) }
            }
            node.tagName() == "search" -> searchView(helper, node)
            node.tagName() == "richtext" -> CustomWebView(context).also {
                if (!helper.doChangesAndLoadRichTextData(it, ZMLParser.content(node))) {
                    it.loadDataWithBaseURL(null, ZMLParser.content(node), "text/html", "utf-8", null)
                }
            }
            else -> widgetView(helper, node)
        }
        view?.let { container.addView(it) }
    }

    private fun snippetView(helper: ZMLHelper, page: ZMLPage, snippet: PageSnippet, position: Int): View {
        val body = if (snippet.type == 101) urlView(helper, snippet) else helper.getHTMLSnippetView(snippet, position) ?: View(context)
        val height = ZMLUtil.stringToPX(snippet.height, -1)
        if (height > 0) {
            body.layoutParams = (body.layoutParams ?: ViewGroup.LayoutParams(MATCH_PARENT, height)).apply { this.height = height }
        }
        if (snippet.bgColor != Color.TRANSPARENT) {
            body.setBackgroundColor(snippet.bgColor)
        }
        if (snippet.title == null) {
            return body
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(getElementTitleView(page, snippet))
            addView(body)
        }
    }

    /** A URL snippet: the app's own view of a component it embeds, else the web page. Its height is in CSS px (dp). */
    private fun urlView(helper: ZMLHelper, snippet: PageSnippet): View {
        val height = ZMLUtil.stringToFloat(snippet.height, -1f).toInt()
        return helper.getEmbedView(snippet.url, -1, height) ?: webView(helper).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, ZMLUtil.dpToPx(if (height > 0) height.toFloat() else 300f))
            loadUrl(snippet.url)
        }
    }

    private fun imageView(helper: ZMLHelper, node: Element): View {
        val image = ImageView(context)
        image.adjustViewBounds = true
        image.contentDescription = node.attr("alt")
        image.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT,
            node.attr("height").toFloatOrNull()?.let { ZMLUtil.dpToPx(it) } ?: WRAP_CONTENT)
        val url = helper.transformImageUrl(if (node.hasAttr("gallery")) helper.getGalleryImageDownloadURL(node.attr("gallery")) else node.attr("src"))
        if (url.isNotEmpty()) {
            helper.getPicassoInstance().load(url).into(image)
        }
        return image
    }

    private fun searchView(helper: ZMLHelper, node: Element): View {
        val text = EditText(context)
        text.hint = node.attr("hint")
        text.setSingleLine()
        val button = Button(context)
        button.text = node.attr("label")
        button.setOnClickListener { helper.executePageAction(action(node, text.text.toString())) }
        return LinearLayout(context).apply {
            addView(text, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(button)
        }
    }

    /** A widget's script posts requests as ZCWidget.request(json); answers come back through the helper. */
    private fun widgetView(helper: ZMLHelper, node: Element): View {
        val view = webView(helper)
        view.addJavascriptInterface(object {
            @JavascriptInterface
            fun request(data: String) {
                view.post { helper.handleWidgetJSRequest(view, data) }
            }
        }, "ZCWidget")
        view.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, ZMLUtil.dpToPx(node.attr("height").toFloatOrNull() ?: 300f))
        view.loadDataWithBaseURL(null, ZMLParser.content(node), "text/html", "utf-8", null)
        return view
    }

    private fun webView(helper: ZMLHelper) = CustomWebView(context).apply {
        settings.javaScriptEnabled = true
        webChromeClient = CustomWebChromeClient(helper.getChromeClientHelper())
    }

    /** The element's attributes are the action's params; function and args name the server function (201). */
    private fun action(node: Element, searchText: String?): PageAction {
        val params = HashMap<String, String>()
        node.attributes().forEach { params[it.key] = it.value }
        listOf("id", "label", "hint", "action", "function", "args").forEach { params.remove(it) }
        searchText?.let { params["ZCPageSearchText"] = it }
        return PageAction(node.attr("action").trim().toInt(), params).apply {
            elementID = node.attr("function").ifEmpty { null }
            functionArgs = node.attr("args").ifEmpty { null }
        }
    }
}

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android

import android.graphics.Color
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageItem
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.util.ZMLException
import org.jsoup.Jsoup
import org.jsoup.nodes.CDataNode
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser

/** Reads ZML (the README's "ZML pages" gives the grammar) into a ZMLPage; builds no views. */
internal object ZMLParser {

    @Throws(ZMLException::class)
    fun parse(zml: String?): ZMLPage {
        val document = Jsoup.parse(zml ?: "", "", Parser.xmlParser())
        document.outputSettings().prettyPrint(false)
        val root = document.children().firstOrNull()
        if (root == null || root.tagName() != "zml") {
            throw ZMLException(501, "The ZML has no <zml> root")
        }
        val page = ZMLPage()
        page.displayType = root.attr("displayType")
        page.isPrintEnabled = root.attr("printEnabled").toBoolean()
        page.isPdfEnabled = root.attr("pdfEnabled").toBoolean()
        if (root.hasAttr("bgColor")) {
            page.bgColor = color(root, "bgColor")
        }
        for (node in root.children()) {
            if (node.tagName() == "clientTasks") {
                page.clientTaskString = content(node)
                continue
            }
            val element = element(node)
            page.elements.add(element)
            val id = element.elementId
            if (node.attr("external").toBoolean()) {
                if (id == null || element !is PageSnippet) {
                    throw ZMLException(501, "Only a <snippet> with an id can take external data")
                }
                page.externalDataElements.add(element)
            }
            if (node.hasAttr("relatedForm")) {
                page.relatedElementList.add(RelatedElement(id ?: throw ZMLException(501, "A related element needs an id"),
                    node.attr("relatedOwner"), node.attr("relatedApp"), node.attr("relatedForm")))
            }
        }
        return page
    }

    private fun element(node: Element): PageElement {
        val element = when (node.tagName()) {
            "snippet" -> PageSnippet(if (node.hasAttr("url")) 101 else 100).apply {
                url = node.attr("url")
                height = node.attr("height")
                title = node.attr("title").ifEmpty { null }
                htmlContent = content(node)
                isHtmlPage = node.attr("htmlPage").toBoolean()
                if (node.hasAttr("bgColor")) {
                    bgColor = color(node, "bgColor")
                }
            }
            "embed" -> PageEmbed(node.attr("appOwner"), node.attr("appLinkName"), node.attr("linkName"), node.attr("type"),
                node.attr("params"), node.attr("recLinkId")).apply {
                if (node.hasAttr("height")) {
                    heightType = "custom"
                    customHeight = number(node, "height")
                }
            }
            "button", "search" -> PageItem().also { number(node, "action") }
            "image", "richtext", "widget" -> PageItem()
            else -> throw ZMLException(501, "Unknown ZML element <" + node.tagName() + ">")
        }
        element.elementId = node.attr("id").ifEmpty { null }
        element.node = node
        return element
    }

    /** The element's content as written: markup as it is, CDATA sections unwrapped. */
    fun content(node: Element): String =
        node.childNodes().joinToString("") { if (it is CDataNode) it.wholeText else it.outerHtml() }.trim()

    private fun number(node: Element, name: String): Int =
        node.attr(name).trim().toIntOrNull() ?: throw ZMLException(501, "<" + node.tagName() + "> " + name + " is no number")

    private fun color(node: Element, name: String): Int = try {
        Color.parseColor(node.attr(name).trim())
    } catch (e: IllegalArgumentException) {
        throw ZMLException(501, "<" + node.tagName() + "> " + name + " is no colour")
    }
}

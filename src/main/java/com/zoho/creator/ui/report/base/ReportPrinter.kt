/*
 * Builds an HTML table of a report's fields and records and prints it through a WebView. The
 * report is fetched on a new thread, and the WebView is then created and loaded on the main
 * thread. Printing starts only once onPageFinished reports that the page has loaded, with paper
 * size and orientation taken from the arguments.
 */
package com.zoho.creator.ui.report.base

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Prints a report's records from the server through the system print service, which also saves
 * them as a PDF.
 */
object ReportPrinter {

    @JvmStatic
    fun print(activity: Activity, report: ZCComponent, jobName: String?, isPdf: Boolean, orientation: String?, paperSize: String?) {
        Thread {
            // A ZCException yields null, which the main thread turns into an error alert, and no
            // print starts.
            val html = try {
                toHtml(ZOHOCreatorReportUtil.getReport(report))
            } catch (e: ZCException) {
                null
            }
            // A WebView must be created and used on the main thread, hence the switch back after
            // the fetch.
            activity.runOnUiThread {
                if (html == null) {
                    ZCBaseUtil.showAlertDialog(activity, activity.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "")
                    return@runOnUiThread
                }
                // A null or empty job name falls back to the component's link name, which names
                // both the print job and its document.
                val name = if (jobName.isNullOrEmpty()) report.componentLinkName else jobName
                val webView = WebView(activity)
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        val attributes = PrintAttributes.Builder()
                        // Paper names match regardless of case. An unknown or null one gives A4
                        // for a PDF and otherwise no size, which leaves the choice to the print
                        // dialog.
                        var mediaSize = when (paperSize?.lowercase()) {
                            "letter" -> PrintAttributes.MediaSize.NA_LETTER
                            "legal" -> PrintAttributes.MediaSize.NA_LEGAL
                            "a4" -> PrintAttributes.MediaSize.ISO_A4
                            else -> if (isPdf) PrintAttributes.MediaSize.ISO_A4 else null
                        }
                        // Landscape with no size chosen uses A4: paperSize null, isPdf false and
                        // orientation "Landscape" print A4 landscape.
                        if (orientation.equals("landscape", true)) {
                            mediaSize = (mediaSize ?: PrintAttributes.MediaSize.ISO_A4).asLandscape()
                        }
                        mediaSize?.let { attributes.setMediaSize(it) }
                        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                        printManager.print(name, view.createPrintDocumentAdapter(name), attributes.build())
                    }
                }
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        }.start()
    }

    private fun toHtml(report: ZCReport): String {
        // htmlEncode escapes markup characters in names and values, so record text shows as text
        // in the table.
        val html = StringBuilder("<html><body><h2>").append(TextUtils.htmlEncode(report.componentName)).append("</h2><table border=\"1\"><tr>")
        for (field in report.fields) {
            html.append("<th>").append(TextUtils.htmlEncode(field.displayName)).append("</th>")
        }
        html.append("</tr>")
        for (record in report.records) {
            html.append("<tr>")
            // Cells follow recordValues order under headers in fields order, so the columns line
            // up only when both lists share one order.
            for (value in record.recordValues) {
                html.append("<td>").append(TextUtils.htmlEncode(value.value)).append("</td>")
            }
            html.append("</tr>")
        }
        return html.append("</table></body></html>").toString()
    }
}

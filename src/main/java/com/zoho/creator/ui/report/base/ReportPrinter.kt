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
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Prints a report's records from the server through the system print service, which also saves
 * them as a PDF.
 */
object ReportPrinter {

    @JvmStatic
    fun print(activity: Activity, report: ZCComponent, jobName: String?, isPdf: Boolean, orientation: String?, paperSize: String?) {
        Thread {
            val html = try {
                toHtml(JSONObject(NetworkUtil.getURL("${ZOHOCreator.serverUrl}/api/${report.appOwner}/${report.appLinkName}/report/${report.componentLinkName}")))
            } catch (e: ZCException) {
                null
            } catch (e: JSONException) {
                null
            }
            activity.runOnUiThread {
                if (html == null) {
                    ZCBaseUtil.showAlertDialog(activity, activity.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "")
                    return@runOnUiThread
                }
                val name = if (jobName.isNullOrEmpty()) report.componentLinkName else jobName
                val webView = WebView(activity)
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        val attributes = PrintAttributes.Builder()
                        var mediaSize = when (paperSize?.lowercase()) {
                            "letter" -> PrintAttributes.MediaSize.NA_LETTER
                            "legal" -> PrintAttributes.MediaSize.NA_LEGAL
                            "a4" -> PrintAttributes.MediaSize.ISO_A4
                            else -> if (isPdf) PrintAttributes.MediaSize.ISO_A4 else null
                        }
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

    private fun toHtml(report: JSONObject): String {
        val fields = report.getJSONArray("fields")
        val records = report.getJSONArray("records")
        val html = StringBuilder("<html><body><h2>").append(TextUtils.htmlEncode(report.optString("reportName"))).append("</h2><table border=\"1\"><tr>")
        for (i in 0 until fields.length()) {
            html.append("<th>").append(TextUtils.htmlEncode(fields.getJSONObject(i).optString("displayName"))).append("</th>")
        }
        html.append("</tr>")
        for (r in 0 until records.length()) {
            html.append("<tr>")
            val values = records.getJSONObject(r).optJSONObject("values") ?: JSONObject()
            for (i in 0 until fields.length()) {
                html.append("<td>").append(TextUtils.htmlEncode(values.optString(fields.getJSONObject(i).optString("fieldName")))).append("</td>")
            }
            html.append("</tr>")
        }
        return html.append("</table></body></html>").toString()
    }
}

/*
 * The result types of DefaultOpenUrlParser.parse and the context a screen supplies for acting on
 * them. Each BaseUrlInfo subclass tells the handler what to do: save an image
 * (MobileImageDownloadUrl, or ImageDownloadUrl with its file name), leave the url to the browser
 * (UnHandledUrl), or open a component (OpenUrlInfo).
 */
package com.zoho.creator.ui.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.user.ZOHOUser

object OpenUrlUtil {

    /**
     * The screen an open-url is handled from, and what that screen passes on to the next one.
     */
    class OpenUrlClientHelper(
        val activity: AppCompatActivity,
        val fragment: Fragment?,
        val zohoUser: ZOHOUser?,
        val requestCode: Int,
        val remainingOpenUrlList: List<ZCOpenUrl>?,
        val isReloadFormAfterPrint: Boolean,
        val isFromHtmlView: Boolean,
        val htmlTag: ZCHtmlTag?,
        val isPreviousFormIsOfflineCapable: Boolean,
        val isSpecialCodeToExecuteIfComponentNotExists: Boolean
    )

    /**
     * openUrlString is the trimmed url as written, before serverUrl or /export is cut from it.
     */
    abstract class BaseUrlInfo(val openUrlString: String)

    class MobileImageDownloadUrl(openUrlString: String) : BaseUrlInfo(openUrlString)

    class ImageDownloadUrl(openUrlString: String, val fileName: String?) : BaseUrlInfo(openUrlString)

    class UnHandledUrl(openUrlString: String, val windowType: String?) : BaseUrlInfo(openUrlString)

    /**
     * windowType is the only var, so a handler can change where the target opens after parsing.
     * For a script url, the owner and app are the current application's and componentLinkName is
     * null.
     */
    class OpenUrlInfo(
        openUrlString: String,
        val isScriptHandling: Boolean,
        var windowType: String?,
        val appOwnerName: String?,
        val appLinkName: String?,
        val componentLinkName: String?,
        val componentType: ZCComponentType,
        val componentAction: ComponentAction?,
        val queryString: String?,
        val zcNextUrlInfo: String?,
        val isRecordEditUrl: Boolean,
        val fileName: String?,
        val pdfOrientation: String?,
        val pdfSize: String?,
        val exportAction: String?
    ) : BaseUrlInfo(openUrlString)

    /**
     * RECORD_SUMMARY, REPORT_PDF and REPORT_PRINT come from per-record paths. EXPORT comes from
     * report-level pdf and print, which exportAction tells apart.
     */
    enum class ComponentAction {
        EXPORT, RECORD_SUMMARY, REPORT_PRINT, REPORT_PDF
    }
}

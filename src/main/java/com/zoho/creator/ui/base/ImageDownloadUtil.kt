/*
 * Turns the media values of report records into download URLs and loads them as bitmaps, either
 * from device storage or over the network. constructFileMappingHolder packs a record value, its
 * data block and any subform or related-block details into a FileDownloadDataHolderForReport. That
 * holder's getDownloadURL chooses among three outcomes: it passes the value through, rewrites an
 * http URL with handleHttpURLAndGetDownloadURL, or builds a URL through the V2 API or
 * getFileDownloadURLUsingSubFormPropertiesForV1. downloadFileForReportSync first lets the holder
 * intercept the request and read a local file. It then filters FILE_UPLOAD values by extension,
 * resolves the URL and downloads, scaling signatures to 600x200.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.File
import java.net.MalformedURLException
import java.net.URL

/**
 * Stateless helpers; the only per-download state lives in the holder objects passed in.
 */
object ImageDownloadUtil {

    /**
     * Returns null when forImageField is set and the value is not an image. A value that contains
     * "/" but neither starts with "/" nor with "http" comes back unchanged. Only values starting
     * with "/" or containing no "/" are built into a fresh V1 download URL.
     */
    fun getFileDownloadURLUsingSubFormPropertiesForV1(dataHolder: FileDownloadDataHolderForReport,
                                                      filepathFromParam: String, size: String?, forImageField: Boolean): String? {
        var imageFileName = filepathFromParam
        val recordValue = dataHolder.recordValue
        val field = recordValue.field
        var urlString = recordValue.value
        val baseReport = ZOHOCreator.getBaseReportFromCurrentField(field)
        var imageFieldLinkName: String? = field.fieldName
        val dataBlock = dataHolder.dataBlock
        // A related data block's view id wins whenever the holder's value is not the -1 default.
        // Otherwise the data block's own viewID is used, but only when its blockType is 2.
        // Example: holder -1, blockType 2, viewID 55 gives "55".
        var viewIdOfDataBlock = if (dataHolder.viewIdOfRelatedDataBlock != -1L) dataHolder.viewIdOfRelatedDataBlock.toString() else null
        if(viewIdOfDataBlock == null && dataBlock != null && dataBlock.blockType == 2) {
            viewIdOfDataBlock = dataBlock.viewID.toString()
        }

        // This override survives only for "/sharedBy/" paths, because the relative-path branch
        // below resets the name for every other path.
        if (dataHolder.imageFieldLinkNameInRelatedDataBlock != null) {
            imageFieldLinkName = dataHolder.imageFieldLinkNameInRelatedDataBlock
        }
        var appLinkName = baseReport.appLinkName
        var viewLinkName = baseReport.componentLinkName

        if (forImageField) {
            if(field.type == ZCFieldType.FILE_UPLOAD) {
                // Requires urlString to be non-null here. For "a/b/photo.png" the last
                // dot-separated piece is "png", and that is looked up exactly as written in
                // supportedImageFormats. A name with no dot yields null and the method returns
                // null.
                val split = dataHolder.urlString!!.split(".")
                val extension = if(split.size > 1) split[split.size - 1] else null
                if (extension == null || !ZCBaseUtil.supportedImageFormats.contains(extension)) {
                    return null
                }
            } else {
                if (!field.isImageField) {
                    return null
                }
            }
        }
        // Relative paths are built into a download URL; absolute http URLs are resolved separately
        if (!urlString.startsWith("/") && urlString.contains("/")) {
            if (urlString.startsWith("http")) {
                urlString = handleHttpURLAndGetDownloadURL(urlString, size)
            }
        } else {
            // For paths other than "/sharedBy/" the field's own name replaces any related-block
            // override set above.
            if (!urlString.startsWith("/sharedBy/")) {
                imageFieldLinkName = field.fieldName
            }
            val subFormReportProperties = dataHolder.subFormReportProperties
            // Subform records get extra query parameters appended to the file name, and the app
            // link name is switched to the subform's. Inline subforms send subFormLinkedViewId and
            // keep the report's component link name. Other subforms send linkSubViewCompId and use
            // the subform view link name.
            if (subFormReportProperties != null) {
                val recordLinkID = subFormReportProperties.subFormRecId
                if (subFormReportProperties.isInlineSubForm) {
                    imageFileName += "&recLinkID=$recordLinkID&subFormLinkedViewId=${subFormReportProperties.subFormViewCompId}&linkedViewAppLinkName=${baseReport.appLinkName}&linkedViewLinkName=${baseReport.componentLinkName}"
                    appLinkName = subFormReportProperties.subFormAppLinkName
                    viewLinkName = baseReport.componentLinkName
                } else {
                    imageFileName += "&recLinkID=$recordLinkID&linkSubViewCompId=${subFormReportProperties.subFormViewCompId}&linkedViewAppLinkName=${baseReport.appLinkName}&linkedViewLinkName=${baseReport.componentLinkName}"
                    appLinkName = subFormReportProperties.subFormAppLinkName
                    viewLinkName = subFormReportProperties.subFormViewLinkName
                }
            }
            // IMAGE fields add zcDownloadType=image and pass size, taking the owner from
            // field.baseView, which must be non-null. Other types use the base report's own names,
            // so any subform-derived app and view names are ignored and no size is sent.
            urlString = if (field.type == ZCFieldType.IMAGE) {
                imageFileName += "&zcDownloadType=image"
                ZOHOCreator.getFileDownloadURL(imageFileName, field.baseView!!.appOwner, appLinkName, viewLinkName, true, imageFieldLinkName, size, viewIdOfDataBlock)
            } else {
                ZOHOCreator.getFileDownloadURL(imageFileName, baseReport.appOwner,
                        baseReport.appLinkName, baseReport.componentLinkName, true, imageFieldLinkName, null, viewIdOfDataBlock)
            }
        }
        return urlString
    }

    /**
     * Returns urlString unchanged unless it is a Creator URL or starts with the export-server
     * prefix. In those cases the path after the host is parsed into segments and rebuilt as a
     * download URL.
     */
    fun handleHttpURLAndGetDownloadURL(urlString: String, size: String?) : String {
        val domainName = ZOHOCreator.getDomainNameIfUrlIsCreatorUrl(urlString)
        val fileDownloadURLPath: String
        if(domainName != null) {
            // Cuts at the first occurrence of the domain; the extra +1 drops the "/" that follows
            // it.
            fileDownloadURLPath = urlString.substring(urlString.indexOf(domainName) + domainName.length + 1)
        } else {
            val creatorExportServerDomainWithPrefix = ZCBaseUtil.getCreatorExportServerDomainWithPrefix()
            if(urlString.startsWith(creatorExportServerDomainWithPrefix)) {
                fileDownloadURLPath = urlString.substring(ZCBaseUtil.getCreatorExportServerDomainWithPrefix().length + 1)
            } else {
                return urlString
            }

        }
        // Example: the path "file/owner/app/view/42/photo/img.png" splits into 7 segments. The
        // check below fails because "42" does not contain "download", so parsing starts at index 1
        // after the leading "file".
        val split = fileDownloadURLPath.split("/")
        val segmentCount = split.size
        // The URL already has a ".../download.../<file>" form, so it is used as is
        if(split.size >= 3 && ((!split[segmentCount - 1].contains(".") && split[segmentCount - 2].contains(".")) || split[segmentCount - 1].contains(".") && !split[segmentCount - 2].contains(".")) && split[segmentCount - 3].contains("download")) {
            // Example: "download/abc/x.png" passes this check and is returned as is.
            return urlString
        } else {
            var startPositionOfURLSplit = 0
            if(split.isNotEmpty() && split[0] == "file") {
                startPositionOfURLSplit = 1
            }

            // Needs at least five segments after the start index. In the example, V2 gets owner,
            // app, view, 42, photo and img.png. V1 gets img.png as the file name and photo as the
            // field name. The fourth segment must parse as a Long, or toLong throws
            // NumberFormatException.
            if(split.size > startPositionOfURLSplit + 4) {
                return if(ZOHOCreator.isV2API()) {
                    ZOHOCreator.getFileDownloadURLV2(split[startPositionOfURLSplit], split[startPositionOfURLSplit + 1], split[startPositionOfURLSplit + 2], split[startPositionOfURLSplit + 3].toLong(), split[startPositionOfURLSplit + 4], split[split.size -1], null)
                } else {
                    ZOHOCreator.getFileDownloadURL(split[split.size -1], split[startPositionOfURLSplit], split[startPositionOfURLSplit + 1], split[startPositionOfURLSplit + 2], true, split[startPositionOfURLSplit + 4], null, null)
                }
            } else {
                return urlString
            }
        }
    }

    /**
     * Convenience overload for records with no subform properties.
     */
    fun constructFileMappingHolder(recordId: Long, recordValue: ZCRecordValue, dataBlock: ZCDatablock?, reportHolderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, urlString: String?, imgPosition: Int) : FileDownloadDataHolderForReport {
        return constructFileMappingHolder(recordId, recordValue, dataBlock, null, reportHolderObject, urlString, imgPosition);
    }

    /**
     * The related-block view id and image field name are copied only when a task holder is given.
     * Otherwise they stay at -1 and null, which the V1 builder reads as "no related block".
     */
    fun constructFileMappingHolder(recordId: Long, recordValue: ZCRecordValue, dataBlock: ZCDatablock?, subFormReportProperties: SubFormReportProperties?, reportHolderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, urlString: String?, imgPosition: Int) : FileDownloadDataHolderForReport {
        val reportMapping = FileDownloadDataHolderForReport(recordId, recordValue, dataBlock, urlString, imgPosition);
        reportMapping.reportHolderObject = reportHolderObject
        if(reportHolderObject != null) {
            reportMapping.viewIdOfRelatedDataBlock = reportHolderObject.viewIDOfRelatedDataBlock
            reportMapping.imageFieldLinkNameInRelatedDataBlock = reportHolderObject.imageFieldNameInRelatedDatablock
        }
        reportMapping.subFormReportProperties = subFormReportProperties
        return reportMapping
    }

    /**
     * fileName serves both as the holder's urlString and as the image URL and must be non-null.
     * pathForDownload is passed in the size position.
     */
    fun getFileDownloadURLForDownloadingFile(recordId: Long, recordValue: ZCRecordValue, dataBlock: ZCDatablock?, reportHolderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, subFormReportProperties: SubFormReportProperties?, fileName: String?, pathForDownload: String?, imgPosition: Int, forImageField: Boolean) : String? {
        val fileMappingHolder = this.constructFileMappingHolder(recordId, recordValue, dataBlock, subFormReportProperties, reportHolderObject, fileName, imgPosition)
        if(forImageField) {
            // With forImageField set, the result is null for values that are not images.
            return fileMappingHolder.getDownloadURLForImageOnly(fileName!!, null, pathForDownload)
        } else {
            return fileMappingHolder.getDownloadURL(fileName!!, null, pathForDownload)
        }
    }

    /**
     * The returned task is already running on the shared ZC executor; results arrive through
     * uiCallback.
     */
    fun downloadImageUsingAsyncTask(context: Context,
                                    fileDownloadDataHolder: FileDownloadDataHolder,
                                    size: String, isOfflineEntriesFlow: Boolean,
                                    uiCallback: UICallback) : ImageDownloaderAsyncTask {
        val imageDownloaderAsyncTask = ImageDownloaderAsyncTask(context, fileDownloadDataHolder, size, isOfflineEntriesFlow, uiCallback)
        imageDownloaderAsyncTask.executeOnExecutor(ZCAsyncTask.getZcAsyncExecutor())
        return imageDownloaderAsyncTask;
    }

    /**
     * Treats the stored value as a local file path; only IMAGE and SIGNATURE fields can yield a
     * bitmap.
     */
    fun getBitmapForOfflineEntriesSync(recordValue: ZCRecordValue) : Bitmap? {
        return getFromDeviceStorage(recordValue.field, recordValue.value)
    }

    /**
     * An empty imageUrl yields null. Otherwise the holder may serve the image from local storage
     * first. FILE_UPLOAD values must have a supported image extension before any network call is
     * made.
     */
    fun downloadFileForReportSync(context: Context, fileDownloadDataHolderForReport: FileDownloadDataHolder, imageUrl: String, size: String) : Bitmap? {
        val field = fileDownloadDataHolderForReport.recordValue.field
        val isMediaDownloadableForField = ZCBaseUtil.isMediaDownloadableForField(field)

        val urlSegments = imageUrl.split("/")

        if(imageUrl.isNotEmpty()) {

            //If showing offline view, we need to read the image from local storage instead of cloud
            if(fileDownloadDataHolderForReport.interceptDownload()) {
                var bitmapOfflineData = fileDownloadDataHolderForReport.onIntercept(context, imageUrl)
                // A local bitmap is returned as soon as one is found. A miss still returns null
                // unless the holder allows a network fallback, which the report holder always
                // does.
                if(bitmapOfflineData != null || !fileDownloadDataHolderForReport.fallbackToNetworkFetchDuringOnIntercept()) {
                    return bitmapOfflineData
                }
            }

            var isFormatSupported = true

            if (field.type == ZCFieldType.FILE_UPLOAD) {
                // Example: "files/report.pdf" gives "pdf", which is then looked up in
                // supportedImageFormats. A URL without "/" or a name without an extension counts
                // as unsupported.
                val fileName = if (urlSegments.size > 1) urlSegments[urlSegments.size - 1] else null
                val fileExtension = fileName?.substringAfterLast(".", "")
                isFormatSupported = fileExtension != null && fileExtension.isNotEmpty() && ZCBaseUtil.supportedImageFormats.contains(fileExtension)
            }

            if (isFormatSupported) {
                val url = fileDownloadDataHolderForReport.getDownloadURL(imageUrl, null, size)
                if(url != null) {
                    try {
                        val urlObject = URL(url)
                        if (field.type != ZCFieldType.SIGNATURE) {
                            return ZCBaseUtil.downloadBitmapFromUrl(urlObject, false, true, null, true, !isMediaDownloadableForField)
                        } else {
                            val downloadedBitmap = ZCBaseUtil.downloadBitmapFromUrl(urlObject, true, false, null, true, !isMediaDownloadableForField)
                            // Signatures are forced to 600x200. The downloaded bitmap is recycled
                            // only when scaling produced a new object, since createScaledBitmap
                            // can return its source unchanged.
                            val finalBitmap = if(downloadedBitmap != null) Bitmap.createScaledBitmap(downloadedBitmap, 600, 200, true) else null
                            if(downloadedBitmap != finalBitmap) {
                                downloadedBitmap?.recycle()
                            }
                            return finalBitmap

                        }
                    } catch (e: MalformedURLException) {
                        // A malformed URL is logged and the method falls through to return null.
                        Log.e("Image Download Util", e.message ?: "")
                    }
                }
            }
        }
        return null
    }

    /**
     * Fields other than IMAGE and SIGNATURE always return null without touching the file system.
     */
    fun getFromDeviceStorage(field: ZCField, filePath: String) : Bitmap? {
        var resultBitmap: Bitmap? = null
        if (field.type == ZCFieldType.IMAGE || field.type == ZCFieldType.SIGNATURE) {
            val bitmap = StorageUtil.downloadBitmapFromFile(File(filePath), true)
            if (bitmap != null) {
                resultBitmap = if (field.type == ZCFieldType.SIGNATURE) Bitmap.createScaledBitmap(bitmap, 600, 200, true) else bitmap
                // Recycling the source only when it differs keeps the returned bitmap usable.
                if(bitmap != resultBitmap) {
                    bitmap.recycle()
                }
            }
        }
        return resultBitmap
    }

    /**
     * Holder used by report screens. Building it requires the field's baseView, because zcReport
     * is resolved eagerly and throws KotlinNullPointerException when it is absent.
     */
    class FileDownloadDataHolderForReport(recordId: Long,
                                          recordValue: ZCRecordValue,
                                          val dataBlock: ZCDatablock?,
                                          urlString: String?,
                                          imgPosition: Int) : FileDownloadDataHolder(recordId, recordValue, urlString, imgPosition) {
        val zcReport: ZCReport = recordValue.field.baseView
            ?: throw KotlinNullPointerException()
        var reportHolderObject: Any? = null
        var subFormReportProperties: SubFormReportProperties? = null
        /**
         * -1 means no related data block; the V1 builder checks for exactly this value.
         */
        var viewIdOfRelatedDataBlock: Long = -1
        var imageFieldLinkNameInRelatedDataBlock: String? = null

        override fun interceptDownload(): Boolean {
            //If showing offline view, we need to read the image from local storage instead of cloud
            return zcReport.isShowingOfflineView
        }

        override fun onIntercept(context: Context, urlString: String): Bitmap? {
            // Maps the URL to the media field's local file path and reuses getFromDeviceStorage,
            // so SIGNATURE images are scaled the same way here.
            return getFromDeviceStorage(recordValue.field, StorageUtil.getFilePathForMediaField(context, recordValue.field, urlString))
        }

        override fun getDownloadURL(imageUrl: String, fileName: String?, size: String?): String {
           // Asserts a non-null result. With forImageField false, the V1 builder's image-type
           // checks that return null are skipped.
           return getDownloadURL(imageUrl, fileName, size, false)!!
        }

        fun getDownloadURLForImageOnly(imageUrl: String, fileName: String?, size: String?): String? {
            return getDownloadURL(imageUrl, fileName, size, true);
        }

        /**
         * Absolute http URLs are rewritten, other values containing "/" pass through, and
         * everything else is built through the V2 or V1 API.
         */
        private fun getDownloadURL(imageUrl: String, fileName: String?, size: String?, forImageField: Boolean): String? {

            if (!imageUrl.startsWith("/") && imageUrl.contains("/")) {
                if (imageUrl.startsWith("http")) {
                    return handleHttpURLAndGetDownloadURL(imageUrl, size)
                } else {
                    return imageUrl
                }
            } else {
                // With no file name given, the last path segment is used. Example: "/a/b/x.jpg"
                // gives "x.jpg", and a plain "x.jpg" stays "x.jpg".
                val imageFileName: String = if (fileName == null || fileName.isEmpty()) {
                    val split = imageUrl.split("/")
                    split.last()
                } else {
                    fileName
                }

                return if (ZOHOCreator.isV2API()) {
                    ZOHOCreator.getFileDownloadURLV2(zcReport, recordId, dataBlock, recordValue.field, imageFileName, size)
                } else {
                    ImageDownloadUtil.getFileDownloadURLUsingSubFormPropertiesForV1(this, imageFileName, size, forImageField)
                }
            }
        }

        override fun fallbackToNetworkFetchDuringOnIntercept(): Boolean {
            // Always true, so an offline-view miss in downloadFileForReportSync goes on to a
            // network fetch.
            return true;
        }
    }

    interface AsyncTaskInterface {
        fun getData(): String?
        fun isDoInBackStarted(): Boolean
    }

    /**
     * Callbacks the download task reports through; onLoadingFinished receives a null bitmap when
     * nothing could be loaded.
     */
    interface UICallback {
        fun onLoadingStarted()
        fun onCancelled()
        fun onLoadingFinished(asyncTask: AsyncTaskInterface, bitmap: Bitmap?)
    }

    /**
     * Contract read by downloadFileForReportSync. Subclasses decide whether to intercept, how to
     * read locally, whether to fall back to the network and how to turn a value into a download
     * URL.
     */
    abstract class FileDownloadDataHolder(val recordId: Long, val recordValue: ZCRecordValue, val urlString: String?, val imgPosition: Int) {
        abstract fun interceptDownload(): Boolean
        abstract fun onIntercept(context: Context, urlString: String): Bitmap?
        abstract fun getDownloadURL(imageUrl: String, fileName: String?, size: String?): String?
        abstract fun fallbackToNetworkFetchDuringOnIntercept(): Boolean
    }
}

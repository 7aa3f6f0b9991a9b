/*
 * Covers plain paths, shared paths, server URLs that already name a file, subform records read
 * through a linked view, and file uploads that may or may not be images.
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The V1 download URLs ImageDownloadUtil builds for a report's media values. */
@RunWith(RobolectricTestRunner::class)
class ImageDownloadUtilTest {

    private val server = "http://127.0.0.1:8480"
    private val report = ZCReport("brinerio", "inventory", ZCComponentType.REPORT, "All Products", "All_Products", -1, "Add_Product")

    private fun url(type: ZCFieldType, value: String, holder: ZCBaseUtil.MCImageDownloaderTaskHolder? = null,
                    subForm: SubFormReportProperties? = null): String? {
        // Set on each call because the server URL is global and other tests change it.
        ZOHOCreator.serverUrl = server
        // baseView ties the field to the report, whose owner, application and link name fill the
        // URL path.
        val field = ZCField(if (type == ZCFieldType.IMAGE) "Photo" else "Datasheet", type).also { it.baseView = report }
        return ImageDownloadUtil.getFileDownloadURLForDownloadingFile(4001, ZCRecordValue(field, value), null, holder, subForm, value, null, -1, true)
    }

    @Test
    fun pathsAndServerUrlsBecomeDownloadUrls() {
        val related = ZCBaseUtil.MCImageDownloaderTaskHolder(77, "Related_Photo")
        // Only the file name of the path is kept, and the holder adds zcDownloadType=image and its
        // number as viewId.
        assertEquals("$server/file/brinerio/inventory/All_Products/Photo/download?filepath=chair.png&zcDownloadType=image&viewId=77",
            url(ZCFieldType.IMAGE, "/brinerio/inventory/chair.png", related))
        // A sharedBy path takes the holder's field name, Related_Photo, in place of the field's
        // own name.
        assertEquals("$server/file/brinerio/inventory/All_Products/Related_Photo/download?filepath=chair.png&zcDownloadType=image&viewId=77",
            url(ZCFieldType.IMAGE, "/sharedBy/ana/chair.png", related))

        // A server URL holding record 4001 and the field is rebuilt as a download URL with just
        // the file name; without a holder no zcDownloadType is added.
        assertEquals("$server/file/brinerio/inventory/All_Products/Photo/download?filepath=chair.png",
            url(ZCFieldType.IMAGE, "$server/file/brinerio/inventory/All_Products/4001/Photo/chair.png"))
        val downloadUrl = "$server/file/brinerio/inventory/All_Products/Photo/download?filepath=/4001/chair.png"
        // A value that is already a download URL comes back unchanged.
        assertEquals(downloadUrl, url(ZCFieldType.IMAGE, downloadUrl))
    }

    @Test
    fun subformRecordsAreReadThroughTheirLinkedView() {
        // With the last flag true, the path keeps the report's link name and 55 is sent as
        // subFormLinkedViewId; the application in the path comes from the subform properties.
        assertEquals("$server/file/brinerio/orders/All_Products/Photo/download?filepath=chair.png&recLinkID=9001&subFormLinkedViewId=55" +
                "&linkedViewAppLinkName=inventory&linkedViewLinkName=All_Products&zcDownloadType=image",
            url(ZCFieldType.IMAGE, "chair.png", subForm = SubFormReportProperties("orders", "Order_Lines", 55, 9001, true)))
        // With the flag false, the path uses Order_Lines and 55 is sent as linkSubViewCompId
        // instead.
        assertEquals("$server/file/brinerio/orders/Order_Lines/Photo/download?filepath=chair.png&recLinkID=9001&linkSubViewCompId=55" +
                "&linkedViewAppLinkName=inventory&linkedViewLinkName=All_Products&zcDownloadType=image",
            url(ZCFieldType.IMAGE, "chair.png", subForm = SubFormReportProperties("orders", "Order_Lines", 55, 9001, false)))
    }

    @Test
    fun aFileUploadIsShownOnlyWhenItIsAnImage() {
        // A non-image upload gives no URL, while an image upload gets one without zcDownloadType.
        assertNull(url(ZCFieldType.FILE_UPLOAD, "chair.txt"))
        assertEquals("$server/file/brinerio/inventory/All_Products/Datasheet/download?filepath=chair.png", url(ZCFieldType.FILE_UPLOAD, "chair.png"))
    }
}

/*
 * Checks how DefaultOpenUrlParser splits an open-URL string, read relative to the Inventory
 * application, into owner, application, component, action and query. It also checks which strings
 * come back as downloads, as unhandled URLs, or as null. The rule runs the server so an absolute
 * URL on its base address can be built and recognised as internal.
 */
package com.zoho.creator.ui.base

import com.brinerio.emarketplace.StubServerRule
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.ui.base.OpenUrlUtil.ComponentAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultOpenUrlParserTest {

    @get:Rule
    val server = StubServerRule()

    private val inventory = ZCApplication("brinerio", "Inventory", "inventory", true, null)

    private fun parse(url: String) = DefaultOpenUrlParser().parse(ZCOpenUrl(url, "New window"), inventory)

    private fun info(url: String): List<Any?> {
        val info = parse(url) as OpenUrlUtil.OpenUrlInfo
        // Flattens the fields into one list so each case is a single comparison.
        return listOf(info.appOwnerName, info.appLinkName, info.componentLinkName, info.componentType, info.componentAction, info.queryString, info.zcNextUrlInfo)
    }

    @Test
    fun componentUrlFormsGiveTheirComponentAndAction() {
        // zc_NextUrl is taken out of the query and kept whole in zcNextUrlInfo, leaving only
        // Name=Lamp.
        assertEquals(listOf("brinerio", "inventory", "Add_Product", ZCComponentType.FORM, null, "Name=Lamp", "/brinerio/inventory/#report:All_Products"),
                info("/brinerio/inventory/#form:Add_Product?Name=Lamp&zc_NextUrl=/brinerio/inventory/#report:All_Products"))
        // An absolute URL on the server's base address with a capitalised Report still parses, and
        // its orders application replaces Inventory.
        assertEquals(listOf("brinerio", "orders", "All_Orders", ZCComponentType.REPORT, null, "", null), info(server.server.baseUrl() + "/brinerio/orders/#Report:All_Orders"))
        // A bare fragment takes its owner and application from the application passed to parse.
        assertEquals(listOf("brinerio", "inventory", "About", ZCComponentType.PAGE, null, "", null), info("#page:About"))
        // Without a fragment or a component path, the link name is null and the type is UNKNOWN.
        assertEquals(listOf("brinerio", "orders", null, ZCComponentType.UNKNOWN, null, "", null), info("/brinerio/orders"))
        // The record number after the report name becomes recLinkID, placed before the URL's own
        // query.
        assertEquals(listOf("brinerio", "inventory", "All_Products", ZCComponentType.REPORT, ComponentAction.RECORD_SUMMARY, "recLinkID=3&x=1", null),
                info("/brinerio/inventory/record-summary/All_Products/3?x=1"))
        assertEquals(listOf("brinerio", "inventory", "Add_Product", ZCComponentType.FORM, null, "", null), info("/brinerio/inventory/form-perma/Add_Product"))

        val edit = parse("/brinerio/inventory/Add_Product/record-edit/All_Products/3") as OpenUrlUtil.OpenUrlInfo
        // In a record-edit path the form comes first, and the report and the record number move
        // into the query.
        assertEquals(listOf("Add_Product", ZCComponentType.FORM, "viewLinkName=All_Products&recLinkID=3", true),
                listOf(edit.componentLinkName, edit.componentType, edit.queryString, edit.isRecordEditUrl))
        val export = parse("/export/brinerio/inventory/pdf/All_Products?zc_FileName=stock&zc_Orientation=landscape&zc_PaperSize=A4") as OpenUrlUtil.OpenUrlInfo
        // The path segment after the application, pdf here, becomes exportAction, and the zc_
        // parameters fill the file name, orientation and paper size.
        assertEquals(listOf("brinerio", "All_Products", ComponentAction.EXPORT, "stock", "landscape", "A4", "pdf"),
                listOf(export.appOwnerName, export.componentLinkName, export.componentAction, export.fileName, export.pdfOrientation, export.pdfSize, export.exportAction))
        val script = parse("#Script:page.refresh") as OpenUrlUtil.OpenUrlInfo
        assertTrue(script.isScriptHandling)
    }

    @Test
    fun downloadsAndOtherUrlsAreToldApart() {
        // A file download keeps its filepath value as fileName; adding zcDownloadType=image makes
        // it the mobile variant instead.
        val image = parse("/file/brinerio/inventory/All_Products/Photo/download?filepath=lamp.png") as OpenUrlUtil.ImageDownloadUrl
        assertEquals("lamp.png", image.fileName)
        assertTrue(parse("/file/brinerio/inventory/All_Products/Photo/download?filepath=lamp.png&zcDownloadType=image") is OpenUrlUtil.MobileImageDownloadUrl)
        val external = parse("https://example.org") as OpenUrlUtil.UnHandledUrl
        assertEquals(listOf("https://example.org", "New window"), listOf(external.openUrlString, external.windowType))
        // An owner alone, like a URL on another host, is unhandled, and so is a download whose
        // file is not an image.
        assertTrue(parse("/brinerio") is OpenUrlUtil.UnHandledUrl)
        assertTrue(parse("/file/brinerio/inventory/All_Products/Notes/download?filepath=chair.txt") is OpenUrlUtil.UnHandledUrl)
        // A blank string gives null rather than an unhandled URL.
        assertNull(parse(" "))
    }
}

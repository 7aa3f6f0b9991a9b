// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import android.view.View
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil

/** Prints a picture of a view, its full width on each page, as many pages as its height takes. */
internal class ViewPrintAdapter(
    private val context: Context,
    private val picture: Bitmap,
    private val jobName: String,
    private val printCallback: PrintCallback?
) : PrintDocumentAdapter() {

    private var attributes: PrintAttributes? = null

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
                          callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        attributes = newAttributes
        val media = newAttributes.mediaSize ?: PrintAttributes.MediaSize.ISO_A4
        val info = PrintDocumentInfo.Builder(jobName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(pageCount(media.widthMils.toFloat(), media.heightMils.toFloat())).build()
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                         callback: WriteResultCallback) {
        val document = PrintedPdfDocument(context, attributes ?: PrintAttributes.Builder().build())
        try {
            val width = document.pageWidth.toFloat()
            val height = document.pageHeight.toFloat()
            val sliceHeight = picture.width * height / width
            for (i in 0 until pageCount(width, height)) {
                val page = document.startPage(i)
                val top = (i * sliceHeight).toInt()
                val bottom = minOf(picture.height, (top + sliceHeight).toInt())
                page.canvas.drawBitmap(picture, Rect(0, top, picture.width, bottom), RectF(0f, 0f, width, (bottom - top) * width / picture.width), null)
                document.finishPage(page)
            }
            FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            callback.onWriteFailed(e.message)
        } finally {
            document.close()
        }
    }

    override fun onFinish() {
        printCallback?.onPrintFinish()
    }

    private fun pageCount(pageWidth: Float, pageHeight: Float): Int =
        maxOf(1, ceil(picture.height / (picture.width * pageHeight / pageWidth)).toInt())

    companion object {
        fun snapshot(view: View): Bitmap {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return bitmap
        }
    }
}

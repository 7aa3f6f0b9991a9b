/*
 * Sends the held WebView's content to the system print service as one job, named by a localized
 * print or PDF label. The PDF path fixes A4 media. A print job passes empty attributes, so the
 * system print dialog lets the user pick the paper and the printer, and also offers saving as PDF.
 */
package com.zoho.creator.ui.page;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import com.zoho.creator.ui.base.ZCBaseActivity;

/** Prints a WebView's content through the system print service, which can also save it as a PDF. */
public class PrintOrPDFHelper {

    private final ZCBaseActivity activity;
    private final WebView webView;

    public PrintOrPDFHelper(ZCBaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** A PDF job is laid out on A4; a print job leaves the paper to the printer. */
    public void doPrint(boolean isPdf) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String jobName = activity.getString(isPdf ? R.string.ui_label_pdf : R.string.ui_label_print);
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(jobName);
        PrintAttributes.Builder attributes = new PrintAttributes.Builder();
        if (isPdf) {
            attributes.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        }
        // The same localized name labels the job in the system's print queue.
        printManager.print(jobName, adapter, attributes.build());
    }
}

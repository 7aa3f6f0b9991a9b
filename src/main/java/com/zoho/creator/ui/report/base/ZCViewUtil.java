/*
 * Static helpers for report screens: record actions, PDF printing, media duration and a progress
 * dialog. Server calls go through runInBackground, which runs them on ZCAsyncTask's executor and
 * then returns to the main thread. There it shows any ZCException or IOException message as a
 * toast and passes the result, or null, to the handler. fetchPdfFileAndShowPrintScreen writes the
 * record's PDF to the cache folder and prints it through PdfFilePrintAdapter, with a
 * PrintNetworkCallback showing a loader meanwhile. executeAction picks the work by action type and
 * reports through a snackbar on a ReportFragment or through a toast.
 */
package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.StorageUtil;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.base.ZCToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ZCViewUtil {

    /** Ids (field name + record id + value) of the media files being downloaded. */
    public static final Set<String> downloaderRunningThreads = Collections.synchronizedSet(new HashSet<String>());

    private ZCViewUtil() {
    }

    /** "m:ss" or "h:mm:ss" of an audio or video file, "" when the duration cannot be read. */
    public static String getFileDuration(String path, ZCFieldType type) {
        // Other field types have no duration and give "" without opening the file.
        if (type != ZCFieldType.AUDIO && type != ZCFieldType.VIDEO) {
            return "";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return "";
            }
            // Durations are truncated to whole seconds: 3725000 ms is 3725 s, which is at least
            // 3600, so the result is "1:02:05". 125000 ms gives "2:05" and 59999 ms gives "0:59".
            long seconds = Long.parseLong(millis) / 1000;
            if (seconds >= 3600) {
                return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        } finally {
            // The release is guarded on its own so that a failure there cannot replace the value
            // already being returned.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static boolean isCustomSummaryPrintAction(ZCReport report) {
        // A null report counts as having no custom summary.
        return report != null && report.isCustomRecordSummary();
    }

    /**
     * Fetches the record's PDF from the server into the cache folder (as fileName, if given) and hands it
     * to the system's printing; the callback shows a loader meanwhile.
     */
    public static void fetchPdfFileAndShowPrintScreen(Activity activity, ZCReport report, Long recordId, PrintNetworkCallback callback, String fileName) {
        // Without a file name, link name "orders" and record 42 give "orders_42.pdf" under the
        // cache's print folder; a later print of the same record overwrites it.
        String name = fileName != null ? fileName : report.getComponentLinkName() + "_" + recordId + ".pdf";
        File file = new File(activity.getCacheDir(), "print/" + name);
        // The loader is shown before the background work and hidden in the result handler, which
        // also runs after an error.
        callback.showOrHideLoader(true);
        runInBackground(activity, () -> {
            byte[] pdf = ZOHOCreatorReportUtil.INSTANCE.getRecordPdf(report, recordId);
            // Creates the print folder on first use, since FileOutputStream cannot open a file in
            // a missing folder.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pdf);
            }
            return file;
        }, pdfFile -> {
            callback.showOrHideLoader(false);
            if (pdfFile != null) {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                // Null attributes leave paper size and orientation to the print dialog.
                printManager.print(name, new PdfFilePrintAdapter(pdfFile), null);
            }
        });
    }

    /**
     * Runs the action on the record: a custom action's function on the server, showing its message; a
     * delete, after asking, on the server and then off the report's list; print; open URL and send mail
     * through their intents.
     */
    public static void executeAction(Activity activity, Fragment fragment, ZCAction action, ZCRecord record, int recordPosition,
                                     int sectionIndex, int itemIndexInSection, List<Long> bulkRecordIds, ZCReport report,
                                     boolean isFromRecordSummary, ZCTaskInvoker taskInvoker) {
        switch (action.getType()) {
            case CUSTOM_ACTION:
                runInBackground(activity, () -> ZOHOCreatorReportUtil.INSTANCE.executeCustomAction(report, action, record), response -> {
                    if (response != null) {
                        // The success message comes first, then the info lines, joined by
                        // newlines: "Saved" with info "A" and "B" shows three lines. A null
                        // response means the error was already shown.
                        List<String> lines = new ArrayList<>(response.getInfoMsg());
                        if (!response.getSuccessMessage().isEmpty()) {
                            lines.add(0, response.getSuccessMessage());
                        }
                        showMessage(activity, fragment, TextUtils.join("\n", lines));
                    }
                });
                break;
            case DELETE:
                // Nothing runs until the user confirms; the confirm button carries the action's
                // display name.
                new AlertDialog.Builder(activity).setMessage(R.string.report_message_deleterecord)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(action.getActionDisplayName(), (dialog, which) -> runInBackground(activity,
                                () -> ZOHOCreatorReportUtil.INSTANCE.deleteRecord(report, record.getRecordId()), message -> {
                                    // A null message means the error was already toasted and the
                                    // record stays in the list; otherwise the row is removed
                                    // before the message shows.
                                    if (message != null) {
                                        if (fragment instanceof ReportFragment) {
                                            ((ReportFragment) fragment).removeRecord(record);
                                        }
                                        showMessage(activity, fragment, message);
                                    }
                                }))
                        .show();
                break;
            case PRINT:
                // Uses the default file name built from the link name and record id.
                fetchPdfFileAndShowPrintScreen(activity, report, record.getRecordId(), getPreparingDialogCallback(activity), null);
                break;
            case OPEN_URL_IN_BROWSER:
                startActionIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl())));
                break;
            case SEND_MAIL_TO:
                // The address is the record's value for the action's field name; with no such
                // field the intent gets "mailto:" alone.
                startActionIntent(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getValue(record, action.getFieldName()))));
                break;
            default:
                // Any other action type only reports that the action is not available.
                showMessage(activity, fragment, activity.getString(R.string.report_message_actionnotavailable, action.getActionDisplayName()));
        }
    }

    private static String getValue(ZCRecord record, String fieldName) {
        // Returns the first value whose field name matches, or "" when none does.
        for (ZCRecordValue value : record.getRecordValues()) {
            if (value.getField().getFieldName().equals(fieldName)) {
                return value.getValue();
            }
        }
        return "";
    }

    private static void startActionIntent(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ZCToast.makeText(activity, activity.getString(R.string.commonerror_erroroccured), Toast.LENGTH_LONG).show();
        }
    }

    private static void showMessage(Activity activity, Fragment fragment, String message) {
        // A snackbar needs the fragment's view, so a different fragment or one without a view
        // falls back to a toast.
        if (fragment instanceof ReportFragment && ((ReportFragment) fragment).getFragmentView() != null) {
            ((ReportFragment) fragment).showMessage(message);
        } else {
            ZCToast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    private interface BackgroundCall<T> {
        /**
         * Only these two exception types are caught by runInBackground and shown to the user.
         */
        T call() throws ZCException, IOException;
    }

    private interface ResultHandler<T> {
        /** Takes the result on the main thread, or null after the error has been shown. */
        void onResult(T result);
    }

    private static <T> void runInBackground(Activity activity, BackgroundCall<T> call, ResultHandler<T> handler) {
        ZCAsyncTask.getZcAsyncExecutor().execute(() -> {
            T result = null;
            String error = null;
            try {
                // On failure the result stays null and the error keeps the message, which is
                // toasted before the handler runs with null.
                result = call.call();
            } catch (ZCException | IOException e) {
                error = e.getMessage();
            }
            // Copied into effectively final locals so the main-thread lambda can capture them.
            T finalResult = result;
            String finalError = error;
            activity.runOnUiThread(() -> {
                if (finalError != null) {
                    ZCToast.makeText(activity, finalError, Toast.LENGTH_LONG).show();
                }
                handler.onResult(finalResult);
            });
        });
    }

    /** A print loader shown as the "Preparing..." dialog. */
    public static PrintNetworkCallback getPreparingDialogCallback(Activity activity) {
        return new PrintNetworkCallback() {
            private AlertDialog dialog;

            @Override
            public void showOrHideLoader(boolean showLoader) {
                // The dialog from a show is kept for the matching hide; a hide before any show
                // does nothing.
                if (showLoader) {
                    dialog = showActionProgressBar(activity.getString(R.string.downloadsoffline_label_preparing) + "...", activity);
                } else if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
    }

    /** Shows a non-cancelable dialog with a spinner and the message; the caller dismisses it. */
    public static AlertDialog showActionProgressBar(String message, Activity activity) {
        int padding = ZCBaseUtil.dp2px(20, activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        // Not cancelable, so the back button and touches outside the dialog cannot close it.
        return new AlertDialog.Builder(activity).setView(layout).setCancelable(false).show();
    }

    /** Rows of the action overflow popup: one action name per row. */
    public static class ActionsListViewAdapter extends ArrayAdapter<String> {

        public ActionsListViewAdapter(Context context, List<String> items, boolean isMoreActionsPopup, ZCReport report, List<ZCAction> actions) {
            super(context, android.R.layout.simple_list_item_1, items);
        }
    }

    public interface OnPostSummaryFileDownloadActionsHelper {
        boolean canExecuteOpenActionForMediaFileOnDownloadCompletion(long recId);
    }

    public interface PrintNetworkCallback {
        /**
         * Called with true before a PDF fetch and with false once it ends, both on the main
         * thread.
         */
        void showOrHideLoader(boolean showLoader);
    }

    /** Hands a PDF file as it is to printing. */
    private static final class PdfFilePrintAdapter extends PrintDocumentAdapter {
        private final File file;

        PdfFilePrintAdapter(File file) {
            this.file = file;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The page count is left unknown and the layout is always reported as changed, so the
            // print system requests onWrite after each layout.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(file.getName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            // The whole file is copied whatever pages were asked for, and ALL_PAGES is reported to
            // match.
            try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                StorageUtil.copy(in, out);
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                // A read or write failure ends the job with the exception's message.
                callback.onWriteFailed(e.getMessage());
            }
        }
    }
}

package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCTaskInvoker;

import java.io.IOException;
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
            long seconds = Long.parseLong(millis) / 1000;
            if (seconds >= 3600) {
                return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static boolean isCustomSummaryPrintAction(ZCReport report) {
        return report != null && report.isCustomRecordSummary();
    }

    public static void fetchPdfFileAndShowPrintScreen(Activity activity, ZCReport report, Long recordId, PrintNetworkCallback callback, String fileName) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 8");
    }

    public static void executeAction(Activity activity, Fragment fragment, ZCAction action, ZCRecord record, int recordPosition,
                                     int sectionIndex, int itemIndexInSection, List<Long> bulkRecordIds, ZCReport report,
                                     boolean isFromRecordSummary, ZCTaskInvoker taskInvoker) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 8");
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
        void showOrHideLoader(boolean showLoader);
    }
}

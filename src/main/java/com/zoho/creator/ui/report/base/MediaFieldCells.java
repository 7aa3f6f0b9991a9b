/*
 * Builds the tappable cells that show a media value (file upload, audio or video) and works out
 * where that value lives on disk and which key marks its download as running. DetailViewFragment
 * and createTableCell both use getDownloadPath, getFileName and getDownloadFileId to derive the
 * same local file and key. They then call bindLines to set the two text lines and hand everything
 * to a click listener.
 */
package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCFragment;

import java.io.File;

/**
 * Media field cells (layout_media_field_cell): a file upload, audio or video value that a tap downloads
 * into the app's files, under /media/owner/app/report/record id/field, and a later tap opens.
 */
public final class MediaFieldCells {

    private MediaFieldCells() {
    }

    public static boolean isMediaField(ZCFieldType type) {
        return type == ZCFieldType.FILE_UPLOAD || type == ZCFieldType.AUDIO || type == ZCFieldType.VIDEO;
    }

    /** The folder, below the app's files folder and starting with a separator, the value is downloaded into. */
    static String getDownloadPath(ZCReport report, long recId, ZCField field) {
        // For owner "o1", app "crm", report "Orders", record 42 and field "Invoice" this is
        // "/media/o1/crm/Orders/42/Invoice", so each record and field has its own folder.
        return "/media/" + report.getAppOwner() + "/" + report.getAppLinkName() + "/" + report.getComponentLinkName() + "/" + recId + "/" + field.getFieldName();
    }

    static String getFileName(String value) {
        // The text after the last '/', or the whole value when it has none, since lastIndexOf then
        // returns -1.
        return value.substring(value.lastIndexOf('/') + 1);
    }

    /** The busy key of the value's download in ZCViewUtil.downloaderRunningThreads. */
    static String getDownloadFileId(ZCField field, long recId, String value) {
        // Plain concatenation: field "Invoice", record 42 and value "a.pdf" give "Invoice42a.pdf".
        return field.getFieldName() + recId + value;
    }

    /**
     * Shows "Tap to download" and the file name, or once downloaded the open (play) text and the file name,
     * for audio and video the duration when known. Returns the open (play) text.
     */
    static String bindLines(View cell, File finalFile, ZCFieldType type, String downloadFileId) {
        ZCCustomTextView line1 = cell.findViewById(R.id.media_field_line1);
        ZCCustomTextView line2 = cell.findViewById(R.id.media_field_line2);
        String playOrOpen = cell.getContext().getString(type == ZCFieldType.FILE_UPLOAD ? R.string.detailview_label_open : R.string.detailview_label_play);
        line2.setText(finalFile.getName());
        // While the key is busy the cell shows the download prompt, even if the file already
        // exists.
        if (!finalFile.exists() || ZCViewUtil.downloaderRunningThreads.contains(downloadFileId)) {
            line1.setText(R.string.detailview_label_taptodownload);
            return playOrOpen;
        }
        line1.setText(playOrOpen);
        if (type != ZCFieldType.FILE_UPLOAD) {
            // When a duration is found it replaces the file name; an empty duration hides the
            // second line.
            String duration = ZCViewUtil.getFileDuration(finalFile.getPath(), type);
            line2.setText(duration);
            line2.setVisibility(duration.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return playOrOpen;
    }

    /** The cell of a non-empty media value in a table row, one column wide. */
    public static View createTableCell(ZCFragment containerFrag, Activity activity, ZCReport report, ZCRecord record, ZCRecordValue recordValue) {
        LinearLayout cell = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_media_field_cell, null);
        // Width 0 with weight 1 gives the cell an equal share of the row with its weighted
        // siblings.
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ZCField field = recordValue.getField();
        String value = recordValue.getValue();
        String downloadPath = getDownloadPath(report, record.getRecordId(), field);
        String fileName = getFileName(value);
        File finalFile = new File(activity.getFilesDir().getPath() + downloadPath, fileName);
        String downloadFileId = getDownloadFileId(field, record.getRecordId(), value);
        String playOrOpen = bindLines(cell, finalFile, field.getType(), downloadFileId);
        // The listener is handed this cell's progress bar, details block and both text lines, with
        // the same file, path and busy key used for the labels above.
        cell.setOnClickListener(new MediaFileProgressClickListener(null, containerFrag, activity, record.getRecordId(), null, recordValue,
                null, finalFile, value, true, field.getType(), (ProgressBar) cell.findViewById(R.id.media_field_progressbar),
                (LinearLayout) cell.findViewById(R.id.media_field_details), cell, null, null, downloadPath, downloadPath, fileName,
                downloadFileId, cell.findViewById(R.id.media_field_line1), playOrOpen, cell.findViewById(R.id.media_field_line2), null, fileName));
        return cell;
    }
}

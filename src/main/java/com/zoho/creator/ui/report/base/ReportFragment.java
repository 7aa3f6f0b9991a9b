/*
 * Loads a report in the background and draws it by hand in LinearLayouts, as a header of bold
 * field names over one row per record. reloadComponent starts a ZCAsyncTask that calls
 * doInBackground off the main thread and then onPostExecute, which rebuilds all rows through
 * showRecords. Long presses and presses on rows fill selectedRecordIds. showSelection marks the
 * rows and the count sheet from that set. Back presses, removeRecord and
 * changeBulkActionScreenToNormalScreen all change the set and redraw. Image cells are downloaded
 * asynchronously and kept in a memory cache keyed by field, record and value.
 */
package com.zoho.creator.ui.report.base;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.ImageDownloadUtil;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.base.ZCToast;
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A report component: fetches the report and shows a row per record. */
public class ReportFragment extends InlineViewFragment implements ZCTaskInvoker {

    /**
     * Size code passed to the image download for every image cell.
     */
    private static final String IMAGE_SIZE = "S";

    public AppCompatActivity mActivity;
    public ZCReport zcReport;
    protected ZCComponent zcComponent;
    protected View fragmentView;
    private int recordPosition;
    private boolean showCrouton = true;
    /**
     * Set by doInBackground when the fetch fails with LINK_NAME_ERROR. onPostExecute reads it to
     * choose between drawing the records and reporting the error.
     */
    private ZCException linkNameError;
    /** The records selected in bulk action mode, in the order they were selected. */
    protected final Set<Long> selectedRecordIds = new LinkedHashSet<>();
    /**
     * The budget is one eighth of the heap limit in bytes, and sizeOf counts each bitmap by its
     * byte count. With a 256 MB heap the cache holds 32 MB, or over 800 bitmaps of 100×100 pixels
     * at 4 bytes per pixel; the least recently used are evicted first.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public ReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (AppCompatActivity) getActivity();
        // An embedded report works on the component set by
        // ReportModuleUIHelperImpl.getFragmentForEmbedView; a full-screen one works on the
        // component ZOHOCreator holds as current.
        zcComponent = isInlineView ? dummyZCComponent : ZOHOCreator.INSTANCE.getCurrentComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.report_fragment_layout, container, false);
        // No load starts when there is no component or when
        // ZCBaseUtil.startAppFromSplashIfAppKilled returns true; the inflated layout is returned
        // either way.
        if (zcComponent != null && !ZCBaseUtil.startAppFromSplashIfAppKilled(mActivity)) {
            reloadComponent();
        }
        return fragmentView;
    }

    @Override
    public void doInBackground() throws ZCException {
        // Cleared first so that a reload which succeeds does not report an error left from an
        // earlier run.
        linkNameError = null;
        try {
            zcReport = ZOHOCreatorReportUtil.INSTANCE.getReport(zcComponent);
        } catch (ZCException e) {
            // Only a link name error is kept for onPostExecute; any other ZCException goes on to
            // the task that called this method.
            if (e.getType() != ZCException.LINK_NAME_ERROR) {
                throw e;
            }
            linkNameError = e;
        }
    }

    @Override
    public void onPostExecute() {
        if (linkNameError == null) {
            showRecords();
        } else if (!ZCBaseDelegate.getHelper(ListReportInterface.class).setAndExecuteLinkNameError(this, getTypeConstantForIntent())) {
            // Shown only when the list-report helper did not take the link name error.
            ZCToast.makeText(mActivity, linkNameError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getProgressBarId() {
        return R.id.relativelayout_progressbar;
    }

    @Override
    public int getReloadPageId() {
        return R.id.networkerrorlayout;
    }

    @Override
    public void reloadComponent() {
        // Each call starts a new task, so doInBackground fetches again and showRecords rebuilds
        // every row from the new report.
        new ZCAsyncTask<Void>(this).execute();
    }

    @Override
    public boolean interceptBackPressed() {
        // With no selection the back press is left to the caller; otherwise it only clears the
        // selection and is consumed.
        if (selectedRecordIds.isEmpty()) {
            return false;
        }
        changeBulkActionScreenToNormalScreen();
        return true;
    }

    /** Shows the field names over a row per record of zcReport. */
    protected void showRecords() {
        LinearLayout header = fragmentView.findViewById(R.id.report_header_layout);
        // Clearing both layouts first lets showRecords run again after a reload or a removal
        // without doubling the header or the rows.
        header.removeAllViews();
        for (ZCField field : zcReport.getFields()) {
            TextView name = createTextCell(field.getDisplayName());
            name.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(name);
        }
        LinearLayout recordsLayout = fragmentView.findViewById(R.id.report_records_layout);
        recordsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        List<ZCRecord> records = zcReport.getRecords();
        for (int position = 0; position < records.size(); position++) {
            ZCRecord record = records.get(position);
            View row = inflater.inflate(R.layout.report_record_row, recordsLayout, false);
            // The record id tag is how showSelection matches rows to selectedRecordIds.
            row.setTag(record.getRecordId());
            LinearLayout valuesLayout = row.findViewById(R.id.report_row_values);
            for (ZCRecordValue value : record.getRecordValues()) {
                valuesLayout.addView(createValueView(valuesLayout, record, value));
            }
            bindRow(row, record, position);
            recordsLayout.addView(row);
        }
        // The new rows start without the activated state, so the current selection is applied to
        // them again.
        showSelection();
    }

    /** The cell of a value in a record's row: the image of an IMAGE or SIGNATURE field, else the text. */
    protected View createValueView(LinearLayout valuesLayout, ZCRecord record, ZCRecordValue value) {
        // Cells use zero width and weight 1, so the fields share the row width equally whatever
        // their content.
        if (!value.getField().isImageField()) {
            return createTextCell(value.getValue());
        }
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, ZCBaseUtil.dp2px(48, mActivity), 1));
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setContentDescription(value.getValue());
        // The key joins field name, record id and value with no separator; for example "Photo", 12
        // and "a.png" give "Photo12a.png". The same image in another record gets its own entry.
        String cacheKey = value.getField().getFieldName() + record.getRecordId() + value.getValue();
        Bitmap cached = getBitmapFromMemCache(cacheKey);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else if (!value.getValue().isEmpty()) {
            ImageDownloadUtil.FileDownloadDataHolderForReport holder = ImageDownloadUtil.INSTANCE.constructFileMappingHolder(
                    record.getRecordId(), value, null, null, value.getValue(), -1);
            // false: a record from the server, not an offline entry whose value is a path on the device.
            ImageDownloadUtil.INSTANCE.downloadImageUsingAsyncTask(mActivity, holder, IMAGE_SIZE, false, new ImageDownloadUtil.UICallback() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onLoadingFinished(ImageDownloadUtil.AsyncTaskInterface asyncTask, Bitmap bitmap) {
                    // A null bitmap leaves the cell blank and caches nothing, so the next
                    // showRecords tries the download again.
                    if (bitmap != null) {
                        addBitmapToMemoryCache(cacheKey, bitmap);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        return imageView;
    }

    private TextView createTextCell(String text) {
        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        textView.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0);
        textView.setText(text);
        return textView;
    }

    /** A long press selects the record (bulk action mode); while records are selected, a press adds or removes one. */
    protected void bindRow(View row, ZCRecord record, int position) {
        Long recordId = record.getRecordId();
        row.setOnLongClickListener(view -> {
            // A long press always adds the record; on a record that is already selected the set is
            // unchanged.
            setBulkActionMode(true, null, recordId, String.valueOf(recordId), null);
            return true;
        });
        // A press deselects a selected record. On an unselected record it selects only while some
        // record is already selected, so with no selection a press does nothing.
        row.setOnClickListener(view -> {
            if (selectedRecordIds.remove(recordId)) {
                showSelection();
            } else if (!selectedRecordIds.isEmpty()) {
                setBulkActionMode(true, null, recordId, String.valueOf(recordId), null);
            }
        });
    }

    private void showSelection() {
        LinearLayout recordsLayout = fragmentView.findViewById(R.id.report_records_layout);
        for (int i = 0; i < recordsLayout.getChildCount(); i++) {
            View row = recordsLayout.getChildAt(i);
            row.setActivated(selectedRecordIds.contains(row.getTag()));
        }
        TextView bottomSheet = fragmentView.findViewById(R.id.report_bottom_sheet);
        // The count sheet is hidden at zero, so it appears only while records are selected.
        bottomSheet.setText(getString(R.string.report_label_selectedcount, selectedRecordIds.size()));
        bottomSheet.setVisibility(selectedRecordIds.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Takes a record deleted on the server off the list. */
    public void removeRecord(ZCRecord record) {
        zcReport.getRecords().remove(record);
        // The record is also dropped from the selection so the count no longer includes a row that
        // is gone, and then every row is rebuilt.
        selectedRecordIds.remove(record.getRecordId());
        showRecords();
    }

    /** Shows the message of an action at the bottom of the report. */
    public Snackbar showMessage(String message) {
        Snackbar snackbar = Snackbar.make(fragmentView, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public boolean getShowCrouton() {
        return showCrouton;
    }

    @Override
    public void setShowCrouton(boolean showCrouton) {
        this.showCrouton = showCrouton;
    }

    @Override
    public void handleScriptRefresh(List<ZCOpenUrl> list) {
        reloadComponent();
        ZCBaseUtil.openUrl("", (ZCBaseActivity) mActivity, this, null, "", "", 27, list);
    }

    @Override
    public void setRecordPosition(int recordPosition) {
        this.recordPosition = recordPosition;
    }

    public int getRecordPosition() {
        return recordPosition;
    }

    /** Enters bulk action mode with the record selected, or leaves it. */
    @Override
    public void setBulkActionMode(boolean bulkActionMode, ZCAction zcAction, Long recordIDLong, String recordID, String lookUpFieldValue) {
        // False leaves bulk action mode whatever the other arguments are; true with a null id only
        // redraws the current selection.
        if (!bulkActionMode) {
            changeBulkActionScreenToNormalScreen();
            return;
        }
        if (recordIDLong != null) {
            selectedRecordIds.add(recordIDLong);
        }
        showSelection();
    }

    @Override
    public void changeBulkActionScreenToNormalScreen() {
        // Clearing the set and redrawing is all it takes to leave bulk action mode here: rows lose
        // their activated state and the sheet hides.
        selectedRecordIds.clear();
        showSelection();
    }

    @Override
    public Bitmap getBitmapFromMemCache(String key) {
        return bitmapCache.get(key);
    }

    @Override
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key is kept and a later one is dropped; the get also
        // counts as a use in the LRU order.
        if (bitmapCache.get(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    @Override
    public ZCComponent getZCComponent() {
        return zcComponent;
    }

    @Override
    public boolean isOpenedAsPopup() {
        return false;
    }

    @Override
    public ZCReport getZCView() {
        return zcReport;
    }

    @Override
    public View getViewToBeFrontForPrint() {
        return fragmentView;
    }

    @Override
    public String getTypeConstantForIntent() {
        // Type constant passed to the list-report helper along with a link name error.
        return "VIEW";
    }
}

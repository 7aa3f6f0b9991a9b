/*
 * Shows one record as a title over label/value rows. onCreateView takes the component and record
 * id from the arguments or, without them, from the current component, then starts a background
 * task. doInBackground fetches the report and finds the record, and onPostExecute rebuilds the
 * rows from the report and record it leaves in the fields. Media values become cells whose taps
 * download the file into the app's files and open it.
 * canExecuteOpenActionForMediaFileOnDownloadCompletion lets a finished download open only while
 * this record is still shown.
 */
package com.zoho.creator.ui.report.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCCustomTextStyle;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.ZCTaskInvoker;

import java.io.File;
import java.util.HashMap;

/**
 * The record summary: a record's fields by data block. The record is the one of ARG_REC_LINK_ID in the
 * ARG_COMPONENT report, or else the "recLinkID" of the current component's query string. Media fields
 * download into the app's files on a tap, then open in another app.
 */
public class DetailViewFragment extends ZCFragment implements ZCTaskInvoker, ZCViewUtil.OnPostSummaryFileDownloadActionsHelper {

    static final String ARG_COMPONENT = "ZC_COMPONENT";
    static final String ARG_REC_LINK_ID = "REC_LINK_ID";

    private View fragmentView;
    private ZCComponent component;
    /**
     * -1 stands for no record id; a missing or non-numeric link id also becomes -1.
     */
    private long recordId = -1;
    private ZCReport report;
    private ZCRecord record;
    private boolean showCrouton;

    static DetailViewFragment newInstance(ZCComponent component, String recLinkId) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMPONENT, component);
        args.putString(ARG_REC_LINK_ID, recLinkId);
        DetailViewFragment fragment = new DetailViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.layout_detail_view_fragment, container, false);
        Bundle args = getArguments();
        String recLinkId;
        // The arguments are used only when they hold a component. An empty Bundle, or one without
        // ARG_COMPONENT, falls back to the current component, whose recLinkID is read from its
        // query string.
        if (args != null && args.getParcelable(ARG_COMPONENT) != null) {
            component = args.getParcelable(ARG_COMPONENT);
            recLinkId = args.getString(ARG_REC_LINK_ID);
        } else {
            component = ZOHOCreator.INSTANCE.getCurrentComponent();
            recLinkId = component == null ? null : getRecLinkId(component);
        }
        // Long.parseLong throws NumberFormatException for null as well as for text like "abc", so
        // both end at -1.
        try {
            recordId = Long.parseLong(recLinkId);
        } catch (NumberFormatException e) {
            recordId = -1;
        }
        // A load starts each time the view is created. With no component, reloadComponent does
        // nothing and the layout stays as inflated.
        reloadComponent();
        return fragmentView;
    }

    /** The "recLinkID" parameter of the component's query string, or null. */
    static String getRecLinkId(ZCComponent component) {
        String query = component.getQueryString();
        // The '?' prefix makes the whole string the URI's query, which getQueryParameter decodes:
        // "recLinkID=42&x=1" returns "42". The name is matched case-sensitively, so "reclinkid" is
        // not found.
        return query == null ? null : Uri.parse("?" + query).getQueryParameter("recLinkID");
    }

    @Override
    public void reloadComponent() {
        if (component != null) {
            new ZCAsyncTask<Void>(this).executeOnExecutor(ZCAsyncTask.getZcAsyncExecutor());
        }
    }

    @Override
    public void doInBackground() throws ZCException {
        // Every record is checked without stopping, so with repeated ids the last match wins. If
        // getReport throws, report and record keep their earlier values, since both are set only
        // after the scan.
        ZCReport fetched = ZOHOCreatorReportUtil.INSTANCE.getReport(component);
        ZCRecord found = null;
        for (ZCRecord candidate : fetched.getRecords()) {
            if (candidate.getRecordId() == recordId) {
                found = candidate;
            }
        }
        report = fetched;
        record = found;
    }

    @Override
    public void onPostExecute() {
        // The task can end after the fragment was removed; without this check, getContext() would
        // be null for the views built below.
        if (!isAdded()) {
            return;
        }
        LinearLayout blocksLayout = fragmentView.findViewById(R.id.detailview_datablocks);
        // Old rows are cleared first, so a reload replaces the rows rather than appending to them.
        blocksLayout.removeAllViews();
        // When no record has recordId, the -1 case included, a single not-found message is shown.
        if (record == null) {
            ZCCustomTextView message = new ZCCustomTextView(getContext(), null);
            message.setText(R.string.zc_message_no_results_found);
            blocksLayout.addView(message);
            return;
        }
        ZCDatablock datablock = getDatablock();
        ZCCustomTextView title = new ZCCustomTextView(getContext(), null);
        title.setTextStyle(ZCCustomTextStyle.SEMI_BOLD);
        title.setText(datablock.getTitle());
        blocksLayout.addView(title);
        // One row per record value, in the record's order, under the single title.
        for (ZCRecordValue recordValue : record.getRecordValues()) {
            blocksLayout.addView(getFieldView(blocksLayout, datablock, recordValue));
        }
    }

    /**
     * The report gives no layout of its own, so the summary is one block holding every field (a record has a
     * value of each field, in the report's order).
     */
    private ZCDatablock getDatablock() {
        return new ZCDatablock(report.getComponentName(), report.getComponentLinkName(), report.getComponentLinkName(),
                report.getComponentLinkName(), report.getComponentId(), 1, 1, new HashMap<>());
    }

    private View getFieldView(ViewGroup parent, ZCDatablock datablock, ZCRecordValue recordValue) {
        View fieldView = getLayoutInflater().inflate(R.layout.layout_detail_view_field, parent, false);
        ZCField field = recordValue.getField();
        ((ZCCustomTextView) fieldView.findViewById(R.id.detailview_field_label)).setText(field.getDisplayName());
        ZCCustomTextView valueView = fieldView.findViewById(R.id.detailview_field_value);
        ZCFieldType type = field.getType();
        String value = recordValue.getValue();
        // Non-media fields, and media fields with no value, are shown as plain text; only a
        // non-empty media value gets a download cell.
        if (value.isEmpty() || !MediaFieldCells.isMediaField(type)) {
            valueView.setText(value);
            return fieldView;
        }
        valueView.setVisibility(View.GONE);
        View cell = fieldView.findViewById(R.id.media_field_cell);
        cell.setVisibility(View.VISIBLE);
        RelatedViewDownloaderTask.MediaFieldViewHolder holder = new RelatedViewDownloaderTask.MediaFieldViewHolder(cell,
                cell.findViewById(R.id.media_field_progressbar), cell.findViewById(R.id.media_field_details));
        // The record id, field and value give both the file's place and its busy key. For a value
        // "docs/a.pdf" the file is named "a.pdf" and sits under the files folder plus
        // getDownloadPath.
        long recId = record.getRecordId();
        String downloadFileId = MediaFieldCells.getDownloadFileId(field, recId, value);
        holder.setDownloadFileId(downloadFileId);
        String downloadPath = MediaFieldCells.getDownloadPath(report, recId, field);
        String fileName = MediaFieldCells.getFileName(value);
        File finalFile = new File(requireContext().getFilesDir().getPath() + downloadPath, fileName);
        String playOrOpen = MediaFieldCells.bindLines(cell, finalFile, type, downloadFileId);
        cell.setOnClickListener(new MediaFileClickListener(this, this, requireActivity(), report, recId, datablock, recordValue, null,
                finalFile, value, true, type, holder, null, downloadPath, downloadPath, fileName, downloadFileId,
                cell.findViewById(R.id.media_field_line1), playOrOpen, cell.findViewById(R.id.media_field_line2), this, fileName));
        return fieldView;
    }

    @Override
    public boolean canExecuteOpenActionForMediaFileOnDownloadCompletion(long recId) {
        return isResumed() && record != null && record.getRecordId() == recId;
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
    public boolean getShowCrouton() {
        return showCrouton;
    }

    @Override
    public void setShowCrouton(boolean showCrouton) {
        this.showCrouton = showCrouton;
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }
}

/*
 * Extends ZCComponent with a report's settings and the data parseReport fills in. In the Parcel,
 * the parent's fields come first, then the base form link name and three flags as bytes, and the
 * reading side follows the same order. fields and records are final lists that are filled by
 * adding to them, and recordAction starts as an empty action list rather than null.
 */
package com.zoho.creator.framework.model.components.report;

import android.os.Parcel;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.form.ZCField;

import java.util.ArrayList;
import java.util.List;

/**
 * A report component: the form it is based on, and whether it shows a custom record summary, a
 * print template, or its offline copy. Its fields, records and record actions, as fetched, do not go
 * into a Parcel.
 */
public class ZCReport extends ZCComponent {

    private String baseFormLinkName;
    private boolean customRecordSummary;
    private boolean printTemplate;
    private boolean showingOfflineView;
    private final List<ZCField> fields = new ArrayList<>();
    private final List<ZCRecord> records = new ArrayList<>();
    private ZCRecordAction recordAction = new ZCRecordAction(new ArrayList<>());

    public ZCReport(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, long componentId, String baseFormLinkName) {
        // The six-argument super constructor leaves the query string null.
        super(appOwner, appLinkName, type, componentName, componentLinkName, componentId);
        this.baseFormLinkName = baseFormLinkName;
    }

    protected ZCReport(Parcel in) {
        // The parent's part is read first because writeToParcel writes it first.
        super(in);
        baseFormLinkName = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        customRecordSummary = in.readByte() != 0;
        printTemplate = in.readByte() != 0;
        showingOfflineView = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(baseFormLinkName);
        dest.writeByte((byte) (customRecordSummary ? 1 : 0));
        dest.writeByte((byte) (printTemplate ? 1 : 0));
        dest.writeByte((byte) (showingOfflineView ? 1 : 0));
    }

    /**
     * Without this CREATOR, Android would use the inherited ZCComponent.CREATOR, which builds a
     * plain ZCComponent and leaves the report's bytes unread.
     */
    public static final Creator<ZCReport> CREATOR = new Creator<ZCReport>() {
        @Override
        public ZCReport createFromParcel(Parcel in) {
            return new ZCReport(in);
        }

        @Override
        public ZCReport[] newArray(int size) {
            return new ZCReport[size];
        }
    };

    public String getBaseFormLinkName() { return baseFormLinkName; }

    public boolean isCustomRecordSummary() { return customRecordSummary; }

    public void setCustomRecordSummary(boolean customRecordSummary) { this.customRecordSummary = customRecordSummary; }

    public boolean isPrintTemplate() { return printTemplate; }

    public void setPrintTemplate(boolean printTemplate) { this.printTemplate = printTemplate; }

    public boolean isShowingOfflineView() { return showingOfflineView; }

    /**
     * Returns the live list; parseReport adds fields to it directly.
     */
    public List<ZCField> getFields() { return fields; }

    public List<ZCRecord> getRecords() { return records; }

    /** The actions every record of the report offers, in display order. */
    public ZCRecordAction getRecordAction() { return recordAction; }

    public void setRecordAction(ZCRecordAction recordAction) { this.recordAction = recordAction; }
}

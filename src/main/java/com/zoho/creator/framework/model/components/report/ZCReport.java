package com.zoho.creator.framework.model.components.report;

import android.os.Parcel;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

/**
 * A report component: the form it is based on, and whether it shows a custom record summary, a
 * print template, or its offline copy.
 */
public class ZCReport extends ZCComponent {

    private String baseFormLinkName;
    private boolean customRecordSummary;
    private boolean printTemplate;
    private boolean showingOfflineView;

    public ZCReport(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, long componentId, String baseFormLinkName) {
        super(appOwner, appLinkName, type, componentName, componentLinkName, componentId);
        this.baseFormLinkName = baseFormLinkName;
    }

    protected ZCReport(Parcel in) {
        super(in);
        baseFormLinkName = in.readString();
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

    public void setShowingOfflineView(boolean showingOfflineView) { this.showingOfflineView = showingOfflineView; }
}

/*
 * Models one component that screens open and hand to each other. The six identity values are fixed
 * at construction, while the query string, html tag, open-URLs, default date, map settings and
 * offline flag are filled in later by the code that loads or embeds the component. Parcel support
 * lets a component travel in an Intent or saved state. The Parcel constructor must read fields in
 * the same order writeToParcel writes them, and subclasses such as ZCReport append their own
 * fields after calling super.
 */
package com.zoho.creator.framework.model.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.zoho.creator.framework.model.components.page.ZCHtmlTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A form, report, page or pivot of an application. Only the identity (owner, app, type, names, id
 * and query string) goes into a Parcel; the html tag, pending open-URLs and map settings stay with
 * the instance.
 */
public class ZCComponent implements Parcelable {

    private final String appOwner;
    private final String appLinkName;
    private final ZCComponentType type;
    private final String componentName;
    private final String componentLinkName;
    /**
     * -1 for components that come from a section listing, because parseSections passes -1.
     */
    private final long componentId;
    /**
     * The only identity value that can change after construction, through setQueryString; null
     * when there is none, and it is parcelled with the rest.
     */
    private String queryString;
    private ZCHtmlTag zcHtmlTag;
    /**
     * Final and created empty, so getOpenUrlList never returns null; the list only grows, through
     * addOpenUrl and addOpenUrlList.
     */
    private final List<ZCOpenUrl> openUrlList = new ArrayList<>();
    private String defaultDate;
    private boolean customLocation;
    /**
     * The map values stay 0, 0.0 and null until a setter is called.
     */
    private double mapRadius;
    private String distanceUnit;
    private double latitude;
    private double longitude;
    private boolean shouldStoredInOffline;

    public ZCComponent(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, long componentId) {
        // Delegates with a null query string.
        this(appOwner, appLinkName, type, componentName, componentLinkName, componentId, null);
    }

    public ZCComponent(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, long componentId, String queryString) {
        this.appOwner = appOwner;
        this.appLinkName = appLinkName;
        this.type = type;
        this.componentName = componentName;
        this.componentLinkName = componentLinkName;
        this.componentId = componentId;
        this.queryString = queryString;
    }

    /**
     * Reads owner, app, type name, name, link name, id and query string, in exactly the order
     * writeToParcel writes them.
     */
    protected ZCComponent(Parcel in) {
        appOwner = in.readString();
        appLinkName = in.readString();
        String typeName = in.readString();
        // A null type survives as null; a name that is no ZCComponentType constant makes valueOf
        // throw IllegalArgumentException.
        type = typeName == null ? null : ZCComponentType.valueOf(typeName);
        componentName = in.readString();
        componentLinkName = in.readString();
        componentId = in.readLong();
        queryString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appOwner);
        dest.writeString(appLinkName);
        // Writing the name rather than the ordinal keeps the parcel independent of the order of
        // the enum constants.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(componentName);
        dest.writeString(componentLinkName);
        dest.writeLong(componentId);
        dest.writeString(queryString);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up CREATOR on the parcelled object's class; ZCReport declares its own so its
     * extra fields are read back.
     */
    public static final Creator<ZCComponent> CREATOR = new Creator<ZCComponent>() {
        @Override
        public ZCComponent createFromParcel(Parcel in) {
            return new ZCComponent(in);
        }

        @Override
        public ZCComponent[] newArray(int size) {
            return new ZCComponent[size];
        }
    };

    public String getAppOwner() { return appOwner; }

    public String getAppLinkName() { return appLinkName; }

    public ZCComponentType getType() { return type; }

    public String getComponentName() { return componentName; }

    public String getComponentLinkName() { return componentLinkName; }

    public long getComponentId() { return componentId; }

    public String getQueryString() { return queryString; }

    public void setQueryString(String queryString) { this.queryString = queryString; }

    public ZCHtmlTag getZcHtmlTag() { return zcHtmlTag; }

    public void setZcHtmlTag(ZCHtmlTag zcHtmlTag) { this.zcHtmlTag = zcHtmlTag; }

    /**
     * Returns the live list, so a caller's changes show on the component.
     */
    public List<ZCOpenUrl> getOpenUrlList() { return openUrlList; }

    public void addOpenUrl(ZCOpenUrl openUrl) { openUrlList.add(openUrl); }

    /**
     * A null argument is ignored; duplicate URLs are kept.
     */
    public void addOpenUrlList(List<ZCOpenUrl> openUrls) {
        if (openUrls != null) {
            openUrlList.addAll(openUrls);
        }
    }

    public String getDefaultDate() { return defaultDate; }

    public void setDefaultDate(String defaultDate) { this.defaultDate = defaultDate; }

    public boolean isCustomLocation() { return customLocation; }

    public void setCustomLocation(boolean customLocation) { this.customLocation = customLocation; }

    public double getMapRadius() { return mapRadius; }

    public void setMapRadius(double mapRadius) { this.mapRadius = mapRadius; }

    public String getDistanceUnit() { return distanceUnit; }

    public void setDistanceUnit(String distanceUnit) { this.distanceUnit = distanceUnit; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public boolean getShouldStoredInOffline() { return shouldStoredInOffline; }

    public void setShouldStoredInOffline(boolean shouldStoredInOffline) { this.shouldStoredInOffline = shouldStoredInOffline; }

    @Override
    public String toString() {
        // e.g. "owner/app/orders_report (REPORT)".
        return appOwner + "/" + appLinkName + "/" + componentLinkName + " (" + type + ")";
    }
}

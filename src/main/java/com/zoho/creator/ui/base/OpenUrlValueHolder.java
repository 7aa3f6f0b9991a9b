/*
 * A holder built once per open-url and read through getters; only the query string and the window
 * type can change afterwards. The constructor turns a null query into "" and copies that value
 * into zcNextUrl, so the two match until setQueryString is called, and zcNextUrl is never null.
 * The list, tag and fragment are stored as the references passed in, not copied.
 */
package com.zoho.creator.ui.base;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;

import java.util.List;

/**
 * What an open-url needs once the target application's sections are fetched: the component to
 * find, how to open it and what to pass on. zcNextUrl keeps the query string as given, with its
 * "#ZC_NEXTURL#" part, while queryString may be cut at that marker.
 */
public class OpenUrlValueHolder {

    private final String appOwnerName;
    private final String appLinkName;
    private final String compLinkName;
    private final ZCComponentType componentType;
    /**
     * Not final, because setQueryString replaces it; unlike the constructor, that setter accepts
     * null.
     */
    private String queryString;
    private final String zcNextUrl;
    private final ZCHtmlTag htmlTag;
    /**
     * The caller's list itself, so later changes to it show through getOpenUrlList.
     */
    private final List<ZCOpenUrl> openUrlList;
    /**
     * These three flags are stored as passed; nothing here checks them against each other or
     * against componentType.
     */
    private final boolean isRecordPdfOrPrint;
    private final boolean isRecordPDFUrl;
    private final boolean isOpenRecordSummary;
    private final String fileName;
    /**
     * The other mutable field, replaced through setOpenUrlOtherAppWindowType.
     */
    private String openUrlOtherAppWindowType;
    private final int openUrlOtherAppRequestCode;
    private final boolean isFromHtmlView;
    private final Fragment fragment;

    public OpenUrlValueHolder(String appOwnerName, String appLinkName, String compLinkName, ZCComponentType componentType, String queryString,
                              ZCHtmlTag htmlTag, List<ZCOpenUrl> openUrlList, boolean isRecordPdfOrPrint, boolean isRecordPDFUrl, boolean isOpenRecordSummary,
                              String fileName, String openUrlOtherAppWindowType, int openUrlOtherAppRequestCode, boolean isFromHtmlView, Fragment fragment) {
        this.appOwnerName = appOwnerName;
        this.appLinkName = appLinkName;
        this.compLinkName = compLinkName;
        this.componentType = componentType;
        // A null query becomes "", so getQueryString returns non-null until setQueryString(null)
        // is called.
        this.queryString = queryString == null ? "" : queryString;
        // Taken after the null check, so a null query gives zcNextUrl "" rather than null.
        this.zcNextUrl = this.queryString;
        this.htmlTag = htmlTag;
        this.openUrlList = openUrlList;
        this.isRecordPdfOrPrint = isRecordPdfOrPrint;
        this.isRecordPDFUrl = isRecordPDFUrl;
        this.isOpenRecordSummary = isOpenRecordSummary;
        this.fileName = fileName;
        this.openUrlOtherAppWindowType = openUrlOtherAppWindowType;
        this.openUrlOtherAppRequestCode = openUrlOtherAppRequestCode;
        this.isFromHtmlView = isFromHtmlView;
        this.fragment = fragment;
    }

    public String getAppOwnerName() {
        return appOwnerName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public String getCompLinkName() {
        return compLinkName;
    }

    public ZCComponentType getComponentType() {
        return componentType;
    }

    public String getQueryString() {
        return queryString;
    }

    /**
     * Changes only queryString. Built with "a=1#ZC_NEXTURL#b" and then set to "a=1", the holder
     * still returns "a=1#ZC_NEXTURL#b" from getZcNextUrl.
     */
    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * The whole original query, marker included, not only the part after it.
     */
    public String getZcNextUrl() {
        return zcNextUrl;
    }

    public ZCHtmlTag getHtmlTag() {
        return htmlTag;
    }

    public List<ZCOpenUrl> getOpenUrlList() {
        return openUrlList;
    }

    public boolean isRecordPdfOrPrint() {
        return isRecordPdfOrPrint;
    }

    public boolean isRecordPDFUrl() {
        return isRecordPDFUrl;
    }

    public boolean isOpenRecordSummary() {
        return isOpenRecordSummary;
    }

    public String getFileName() {
        return fileName;
    }

    public String getOpenUrlOtherAppWindowType() {
        return openUrlOtherAppWindowType;
    }

    public void setOpenUrlOtherAppWindowType(String openUrlOtherAppWindowType) {
        this.openUrlOtherAppWindowType = openUrlOtherAppWindowType;
    }

    public int getOpenUrlOtherAppRequestCode() {
        return openUrlOtherAppRequestCode;
    }

    public boolean isFromHtmlView() {
        return isFromHtmlView;
    }

    public Fragment getFragment() {
        return fragment;
    }
}

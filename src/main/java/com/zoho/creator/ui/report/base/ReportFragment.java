package com.zoho.creator.ui.report.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCTaskInvoker;

import java.util.List;

/** A report component: fetches the report and shows a row per record. */
public class ReportFragment extends InlineViewFragment implements ZCTaskInvoker {

    public AppCompatActivity mActivity;
    public ZCReport zcReport;
    protected ZCComponent zcComponent;
    protected View fragmentView;
    private int recordPosition;
    private boolean showCrouton = true;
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
        zcComponent = isInlineView ? dummyZCComponent : ZOHOCreator.INSTANCE.getCurrentComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    @Override
    public void doInBackground() throws ZCException {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    @Override
    public void onPostExecute() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    @Override
    public int getProgressBarId() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    @Override
    public int getReloadPageId() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    @Override
    public void reloadComponent() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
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
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 11");
    }

    @Override
    public void setRecordPosition(int recordPosition) {
        this.recordPosition = recordPosition;
    }

    public int getRecordPosition() {
        return recordPosition;
    }

    @Override
    public void setBulkActionMode(boolean bulkActionMode, ZCAction zcAction, Long recordIDLong, String recordID, String lookUpFieldValue) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 8");
    }

    @Override
    public void changeBulkActionScreenToNormalScreen() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 8");
    }

    @Override
    public Bitmap getBitmapFromMemCache(String key) {
        return bitmapCache.get(key);
    }

    @Override
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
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
        return "VIEW";
    }
}

package com.zoho.creator.ui.report.base;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.InlineFragment;

import java.util.List;

/** Base of the report fragments, shown full screen or embedded (isInlineView) in a page. */
public abstract class InlineViewFragment extends InlineFragment {

    protected boolean isInlineView;
    /** The component an inline view shows, in place of the current component. */
    protected ZCComponent dummyZCComponent;
    protected ZCHtmlTag zcHtmlTag;

    public InlineViewFragment() {
    }

    protected void showInlineLoading(View fragmentView) {
        if (!isInlineView) {
            return;
        }
        TextView loadingMessage = fragmentView.findViewById(R.id.inlineview_loading_msg);
        if (loadingMessage != null && zcHtmlTag != null && !TextUtils.isEmpty(zcHtmlTag.getLoadingMessage())) {
            loadingMessage.setText(zcHtmlTag.getLoadingMessage());
            loadingMessage.setVisibility(View.VISIBLE);
        }
    }

    protected void setFragmentHeight(View fragmentView) {
        if (isInlineView) {
            throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 10");
        }
    }

    public abstract void handleScriptRefresh(List<ZCOpenUrl> list);

    public abstract void setRecordPosition(int recordPosition);

    public abstract void setBulkActionMode(boolean bulkActionMode, ZCAction zcAction, Long recordIDLong, String recordID, String lookUpFieldValue);

    public abstract Bitmap getBitmapFromMemCache(String key);

    public abstract void addBitmapToMemoryCache(String key, Bitmap bitmap);

    public abstract ZCComponent getZCComponent();

    public abstract boolean isOpenedAsPopup();

    public abstract ZCReport getZCView();

    public abstract void changeBulkActionScreenToNormalScreen();

    public abstract View getViewToBeFrontForPrint();

    public abstract String getTypeConstantForIntent();
}

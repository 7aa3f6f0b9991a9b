/*
 * Holds the state a report fragment needs when embedded in a page: the inline flag, the component
 * and ZCHtmlTag it shows, and its height. Two helpers apply the tag's loading message and the
 * height to the root view. In full-screen use isInlineView stays false and both helpers do
 * nothing. Subclasses supply the report behaviour through the abstract methods.
 */
package com.zoho.creator.ui.report.base;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.List;

/** Base of the report fragments, shown full screen or embedded (isInlineView) in a page. */
public abstract class InlineViewFragment extends InlineFragment {

    /**
     * False for full-screen use.
     */
    protected boolean isInlineView;
    /** The component an inline view shows, in place of the current component. */
    protected ZCComponent dummyZCComponent;
    protected ZCHtmlTag zcHtmlTag;
    /** Height of an inline view; see setFragmentHeight. */
    protected int fragmentHeightTofill;

    public InlineViewFragment() {
    }

    protected void showInlineLoading(View fragmentView) {
        if (!isInlineView) {
            return;
        }
        TextView loadingMessage = fragmentView.findViewById(R.id.inlineview_loading_msg);
        // The message text view is optional in a layout. Without that view, a tag, or a non-empty
        // message, its visibility is left untouched.
        if (loadingMessage != null && zcHtmlTag != null && !TextUtils.isEmpty(zcHtmlTag.getLoadingMessage())) {
            loadingMessage.setText(zcHtmlTag.getLoadingMessage());
            loadingMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inline view's root takes fragmentHeightTofill: a positive height in pixels, -1 to fill a
     * container of fixed height, 0 for the default 400dp.
     */
    protected void setFragmentHeight(View fragmentView) {
        if (isInlineView) {
            // For example, fragmentHeightTofill 600 gives 600px, -1 gives MATCH_PARENT, and 0
            // gives 400dp converted by ZCBaseUtil.dp2px for the view's display.
            int height = fragmentHeightTofill > 0 ? fragmentHeightTofill
                    : fragmentHeightTofill < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ZCBaseUtil.dp2px(400, fragmentView.getContext());
            ViewGroup.LayoutParams params = fragmentView.getLayoutParams();
            // A view not yet given layout params gets new full-width ones. Otherwise only the
            // height changes, and requestLayout makes that change take effect.
            if (params == null) {
                fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else {
                params.height = height;
                fragmentView.requestLayout();
            }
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

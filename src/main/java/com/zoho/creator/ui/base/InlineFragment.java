/*
 * An abstract ZCFragment that stores the settings the embedding page gives it. Subclasses read the
 * protected fields directly, while the initial-loading flag goes through its accessors; nothing in
 * this class acts on any of them.
 */
package com.zoho.creator.ui.base;

/**
 * A fragment that can be embedded in a page (inline or in an iframe container).
 */
public abstract class InlineFragment extends ZCFragment {

    public interface InlineComponentPrintHelper {

        void onInlineViewAdded(InlineFragment inlineFragment);

        void onIntialLoadingFinished();
    }

    protected String iframeContainerName;
    protected boolean showLoader;
    protected boolean isDefaultHeight;
    /**
     * The one flag that starts true; the others start false, and iframeContainerName null, until
     * set.
     */
    protected boolean reloadComponentOnRelatedElementRefresh = true;
    private boolean initialLoadingFinished;

    public void setIframeContainerName(String iframeContainerName) {
        this.iframeContainerName = iframeContainerName;
    }

    public String getIframeContainerName() {
        return iframeContainerName;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public void setIsDefaultHeight(boolean isDefaultHeight) {
        this.isDefaultHeight = isDefaultHeight;
    }

    public void setReloadComponentOnRelatedElementRefresh(boolean reloadComponentOnRelatedElementRefresh) {
        this.reloadComponentOnRelatedElementRefresh = reloadComponentOnRelatedElementRefresh;
    }

    public boolean isInitialLoadingFinished() {
        return initialLoadingFinished;
    }

    public void setInitialLoadingFinished(boolean initialLoadingFinished) {
        this.initialLoadingFinished = initialLoadingFinished;
    }
}

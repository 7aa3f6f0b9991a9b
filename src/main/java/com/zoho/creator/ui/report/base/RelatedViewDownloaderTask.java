/*
 * Keeps the three views of one media field cell and switches the cell between its progress bar and
 * its details layout, along with a string id that callers set and read.
 */
package com.zoho.creator.ui.report.base;

import android.view.View;

public class RelatedViewDownloaderTask {

    /** A media field cell: a progress bar and a details layout shown in turn inside one container. */
    public static class MediaFieldViewHolder {
        public final View container;
        final View progressBar;
        final View detailsLayout;
        private String downloadFileId;

        public MediaFieldViewHolder(View container, View progressBar, View detailsLayout) {
            this.container = container;
            this.progressBar = progressBar;
            this.detailsLayout = detailsLayout;
        }

        /**
         * The details are hidden with GONE rather than INVISIBLE, so only the progress bar takes
         * space in the container; showDetailsLayout does the reverse.
         */
        public void showProgressBar() {
            progressBar.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
        }

        public void showDetailsLayout() {
            detailsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        public String getDownloadFileId() {
            return downloadFileId;
        }

        public void setDownloadFileId(String downloadFileId) {
            this.downloadFileId = downloadFileId;
        }
    }
}

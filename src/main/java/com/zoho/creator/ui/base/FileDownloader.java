package com.zoho.creator.ui.base;

/**
 * Downloads url into downloadDir/fileName off the main thread and reports to its listener.
 */
public class FileDownloader {

    public interface FileDownloadStatusListener {
        void onDownloadComplete();

        void onError(int errorCode, String message);
    }

    private final String url;
    private final String downloadDir;
    private final String fileName;
    private FileDownloadStatusListener fileDownloadStatusListener;

    public FileDownloader(String url, String downloadDir, String fileName) {
        this.url = url;
        this.downloadDir = downloadDir;
        this.fileName = fileName;
    }

    public void setFileDownloadStatusListener(FileDownloadStatusListener fileDownloadStatusListener) {
        this.fileDownloadStatusListener = fileDownloadStatusListener;
    }

    public void startDownload() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }
}

/*
 * startDownload hands download() to the thread pool that ZCAsyncTask exposes. The worker opens the
 * connection, writes the body to the file and disconnects on every path, then posts the outcome
 * through a Handler on the main looper. The listener is read on the worker thread when the
 * download ends; when it is null, nothing is reported.
 */
package com.zoho.creator.ui.base;

import android.os.Handler;
import android.os.Looper;

import com.zoho.creator.framework.network.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads url into downloadDir/fileName off the main thread and reports to its listener on the main
 * thread, so after the code that started it has run. An HTTP error is reported with its status code,
 * any other failure with -1.
 */
public class FileDownloader {

    /**
     * Both methods are called on the main thread, and a download reports to at most one of them.
     */
    public interface FileDownloadStatusListener {
        void onDownloadComplete();

        void onError(int errorCode, String message);
    }

    private final String url;
    private final String downloadDir;
    private final String fileName;
    /**
     * Bound to the main looper whatever thread builds the downloader, which is why callbacks
     * arrive on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FileDownloadStatusListener fileDownloadStatusListener;

    public FileDownloader(String url, String downloadDir, String fileName) {
        this.url = url;
        this.downloadDir = downloadDir;
        this.fileName = fileName;
    }

    public void setFileDownloadStatusListener(FileDownloadStatusListener fileDownloadStatusListener) {
        this.fileDownloadStatusListener = fileDownloadStatusListener;
    }

    /**
     * Returns at once; each call runs another download into the same target file.
     */
    public void startDownload() {
        ZCAsyncTask.getZcAsyncExecutor().execute(this::download);
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            connection = NetworkUtil.INSTANCE.openConnection(url);
            int code = connection.getResponseCode();
            // A status of 400 or more is reported with that code and no file is written. Any lower
            // code, 3xx included, is saved as the file.
            if (code >= 400) {
                notifyError(code, "HTTP " + code + " from " + url);
                return;
            }
            File dir = new File(downloadDir);
            // mkdirs runs only when the directory is missing. Its failure becomes an IOException
            // and is reported as -1 below.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                StorageUtil.copy(in, out);
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so failures inside the executor task reach the
            // listener as -1 with the exception's text.
            notifyError(-1, String.valueOf(e));
            return;
        } finally {
            // connection stays null when openConnection itself threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only without an exception or an HTTP error, so success and error are never both
        // posted.
        if (fileDownloadStatusListener != null) {
            mainHandler.post(fileDownloadStatusListener::onDownloadComplete);
        }
    }

    /**
     * Posts the error to the main thread, or drops it when there is no listener.
     */
    private void notifyError(int errorCode, String message) {
        if (fileDownloadStatusListener != null) {
            mainHandler.post(() -> fileDownloadStatusListener.onError(errorCode, message));
        }
    }
}

/*
 * Handles a tap on a media field row built from separate views: it opens the file if it is on
 * disk, shows a no-network snackbar when offline, or else starts a download and updates the row.
 * It follows the same branch order as MediaFileClickListener. Unlike that class, it toggles the
 * progress bar and the details layout directly and passes the image task holder into URL building.
 * The shared ZCViewUtil.downloaderRunningThreads set gates opening and downloading, and both
 * download callbacks remove downloadFileId from it. The completion callbacks only check that an
 * activity exists before touching the views captured at construction.
 */
package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.SubFormReportProperties;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.AppPermissionsUtil;
import com.zoho.creator.ui.base.FileDownloader;
import com.zoho.creator.ui.base.FilePreviewUtil;
import com.zoho.creator.ui.base.ImageDownloadUtil;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

final class MediaFileProgressClickListener implements View.OnClickListener {
    final DetailViewFragment detailViewFrag;
    final ZCFragment containerFrag;
    /**
     * Typed as Activity, so the launch intent and the custom audio player need no cast.
     */
    final Activity context;
    final File finalFile;
    final String value;
    final long recId;
    final ZCDatablock datablock;
    final ZCRecordValue zcRecordValue;
    /**
     * Shown in place of mediaFieldDetailsLayout while a download or the offline delay runs; every
     * path that shows one hides the other.
     */
    final ProgressBar progressBarDownloader;
    final LinearLayout mediaFieldDetailsLayout;
    final ZCFieldType type;
    /**
     * Key put into and removed from the shared running-downloads set around the download.
     */
    final String downloadFileId;
    /**
     * Anchor for the offline snackbar, and the view whose click listener is fired after a media
     * download.
     */
    final LinearLayout mediaFieldContainer;
    final AppPermissionRequestCallback permissionRequestCallback;
    /**
     * Passed to the download URL builder, unlike the holder-based listener, which passes null.
     */
    final ZCBaseUtil.MCImageDownloaderTaskHolder mcImageDownloaderTaskHolder;
    final ZCCustomTextView mediaFieldLine1;
    final String playOrOpen;
    final ZCCustomTextView mediaFieldLine2;
    final String fileName;
    /**
     * True for app-private downloads. It skips the permission check, stores the file under
     * getFilesDir plus internalDownloadPath, and always shares it through the FileProvider.
     */
    final boolean isInternalDownloadFlow;
    final String internalDownloadPath;
    final String finalDownloadLoc;
    final String fileDisplayName;
    final ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper;
    public MediaFileProgressClickListener(DetailViewFragment detailViewFrag,
                                          ZCFragment containerFrag, Activity context, long recID,
                                          ZCDatablock datablock, ZCRecordValue zcRecordValue,
                                          FilePreviewUtil.UICallback callback,
                                          File finalFile, String value,
                                          boolean isInternalDownloadFlow, ZCFieldType type,
                                          ProgressBar progressBarDownloader,
                                          LinearLayout mediaFieldDetailsLayout,
                                          LinearLayout mediaFieldContainer,
                                          AppPermissionRequestCallback permissionRequestCallback,
                                          ZCBaseUtil.MCImageDownloaderTaskHolder imageDownloaderTaskHolder,
                                          String internalDownloadPath, String finalDownloadLoc,
                                          String fileName, String downloadFileId,
                                          ZCCustomTextView mediaFieldLine1, String playOrOpen,
                                          ZCCustomTextView mediaFileLine2,
                                          ZCViewUtil.OnPostSummaryFileDownloadActionsHelper helper,
                                          String internalFileDisplayName) {
        this.detailViewFrag = detailViewFrag;
        this.containerFrag = containerFrag;
        this.context = context;
        this.recId = recID;
        this.datablock = datablock;
        this.zcRecordValue = zcRecordValue;
        this.finalFile = finalFile;
        this.value = value;
        this.isInternalDownloadFlow = isInternalDownloadFlow;
        this.type = type;
        this.progressBarDownloader = progressBarDownloader;
        this.mediaFieldDetailsLayout = mediaFieldDetailsLayout;
        this.mediaFieldContainer = mediaFieldContainer;
        this.permissionRequestCallback = permissionRequestCallback;
        this.mcImageDownloaderTaskHolder = imageDownloaderTaskHolder;
        this.internalDownloadPath = internalDownloadPath;
        this.finalDownloadLoc = finalDownloadLoc;
        this.fileName = fileName;
        this.downloadFileId = downloadFileId;
        this.mediaFieldLine1 = mediaFieldLine1;
        this.playOrOpen = playOrOpen;
        this.mediaFieldLine2 = mediaFileLine2;
        this.onPostFileDownloadActionsHelper = helper;
        this.fileDisplayName = internalFileDisplayName;
    }

    @Override
    public void onClick(View v) {
        // Null unless the launching intent marks a subform record summary.
        SubFormReportProperties subFormReportProperties = null;
        // Summary extras are read only for a detail view or a table view container.
        if(detailViewFrag != null || (containerFrag instanceof ZCViewInterface && ((ZCViewInterface) containerFrag).isTableViewFragment())) {
            Intent intent = context.getIntent();
            boolean isFromSummary = intent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false);
            if(isFromSummary) {
                // Missing long extras fall back to -1 and the inline flag to false.
                subFormReportProperties = new SubFormReportProperties(intent.getStringExtra("LINKED_VIEW_APP_LINKNAME"),
                        intent.getStringExtra("LINKED_VIEW_LINK_NAME"),
                        intent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1),
                        intent.getLongExtra("SUBFORM_REC_ID", -1),
                        intent.getBooleanExtra("IS_INLINE_SUBFORM",false));
            }
        }

        // The busy key concatenates field name, record id and value, e.g. "Clip" + 7 + "v.mp4"
        // gives "Clip7v.mp4". While that key is listed, an existing file is not opened.
        if(finalFile.exists() && !ZCViewUtil.downloaderRunningThreads.contains(zcRecordValue.getField()
                .getFieldName() + recId + value)) {//If file exists in cache folder then open it in corresponding app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            // Below API 24 a file URI can be shared directly, except for app-private internal
            // files. From API 24 on, file URIs given to other apps throw, so the provider URI is
            // used with a read grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isInternalDownloadFlow) {
                uri = Uri.fromFile(finalFile);
                // A null guess from the file extension leaves the intent without a MIME type.
                intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws IllegalArgumentException if the file is not under a path
                // configured for the ".provider" authority.
                uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", finalFile);
                intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
            }

            // Audio falls back to the in-app player when no activity can handle the intent. Every
            // other type goes straight to the chooser.
            if (type == ZCFieldType.AUDIO) {
                List<ResolveInfo> packages = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (packages.size()>0)
                    context.startActivity(Intent.createChooser(intent, context.getResources()
                            .getString(R.string.generalinfo_choosermessage_choosetocompleteaction)));
                else //Play the audio through custom audio player
                    ZCBaseUtil.getCustomAudioPlayer(finalFile.getPath(), context);
            } else {
                context.startActivity(Intent.createChooser(intent, context.getResources()
                        .getString(R.string.generalinfo_choosermessage_choosetocompleteaction)));
            }
        }
        else if (!ZCBaseUtil.isNetworkAvailable(context)) {
            Handler delaySnackBarHandler;
            // Offline taps show the progress bar for 300 ms before the details return together
            // with the no-network snackbar.
            progressBarDownloader.setVisibility(View.VISIBLE);
            mediaFieldDetailsLayout.setVisibility(View.GONE);
            // Bound to the UI thread's looper, because onClick runs there.
            delaySnackBarHandler = new Handler();
            delaySnackBarHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mediaFieldDetailsLayout.setVisibility(View.VISIBLE);
                    progressBarDownloader.setVisibility(View.GONE);
                    Snackbar.make(mediaFieldContainer, context.getResources()
                            .getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }, 300);
        }
        else if(!ZCViewUtil.downloaderRunningThreads.contains(zcRecordValue.getField()
                .getFieldName() + recId + value)) {//Download the file
            // The storage permission is checked only for external downloads. A false result leaves
            // the row unchanged.
            if(isInternalDownloadFlow || AppPermissionsUtil.checkAppPermission(ZCBaseUtil.getActivity(), null, 103,
                    211, true
                    , false, null, permissionRequestCallback)) {
                // The URL comes from the record, field value, datablock, image task holder and
                // subform data.
                String url = ImageDownloadUtil.INSTANCE.getFileDownloadURLForDownloadingFile(recId, zcRecordValue, datablock, mcImageDownloaderTaskHolder, subFormReportProperties, value, null, -1, false);
                String fileDownloadLoc;
                if(isInternalDownloadFlow) {
                    // For example, "/data/x/files" plus internalDownloadPath "/media" gives
                    // "/data/x/files/media". External downloads use the storage root plus
                    // finalDownloadLoc.
                    fileDownloadLoc = context.getFilesDir().getPath() + internalDownloadPath;
                } else {
                    fileDownloadLoc = Environment.getExternalStorageDirectory().getAbsolutePath() + finalDownloadLoc;
                }
                FileDownloader fileDownloader = new FileDownloader(url, fileDownloadLoc, fileName);
                fileDownloader.setFileDownloadStatusListener(new FileDownloader.FileDownloadStatusListener() {
                    @Override
                    public void onDownloadComplete() {//When download completes then update the UI for file downloaded state
                        // Cleared first, so the key is released even if no activity remains.
                        ZCViewUtil.downloaderRunningThreads.remove(downloadFileId);
                        // There is no check that these views still belong to this file; only a
                        // missing activity stops the update.
                        if(ZCBaseUtil.getActivity() == null) {
                            return;
                        }
                        // View changes are posted to the UI thread; runOnUiThread runs them
                        // immediately if already on it.
                        ZCBaseUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaFieldDetailsLayout.setVisibility(View.VISIBLE);
                                mediaFieldLine1.setText(playOrOpen);
                                progressBarDownloader.setVisibility(View.GONE);
                                mediaFieldLine2.setVisibility(View.VISIBLE);
                                if(type == ZCFieldType.AUDIO || type == ZCFieldType.VIDEO) {
                                    // The duration shows for audio and video. A null or empty
                                    // duration hides the second line.
                                    String durationString  = ZCViewUtil.getFileDuration(finalFile.getPath(), type);
                                    if(durationString != null && !durationString.isEmpty()) {
                                        mediaFieldLine2.setText(durationString);
                                    } else {
                                        mediaFieldLine2.setVisibility(View.GONE);
                                    }
                                    ZCViewUtil.OnPostSummaryFileDownloadActionsHelper helper = onPostFileDownloadActionsHelper;
                                    // When the helper permits it for recId, firing the container's
                                    // click listener runs the open action right after the
                                    // download.
                                    if(helper != null && helper.canExecuteOpenActionForMediaFileOnDownloadCompletion(recId)) {
                                        //This flag helps us in details page to
                                        //execute open action for the file
                                        mediaFieldContainer.callOnClick();
                                    }
                                } else {
                                    // Other types show the display name on the second line.
                                    mediaFieldLine2.setText(fileDisplayName);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {//On downlaod failure we delete the partially downloaded file from cache and update the UI accordingly.
                        // Removing the partial file keeps the existence check from treating it as
                        // downloaded.
                        if (finalFile.exists())
                            finalFile.delete();
                        // Restores the details view when an activity is available to post to.
                        if(ZCBaseUtil.getActivity() != null) {
                            ZCBaseUtil.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mediaFieldDetailsLayout.setVisibility(View.VISIBLE);
                                    progressBarDownloader.setVisibility(View.GONE);
                                }
                            });
                        }
                        // Released on every error, so the next tap can start the download again.
                        ZCViewUtil.downloaderRunningThreads.remove(downloadFileId);
                    }
                });
                // Listed as running right before the download starts; both callbacks remove it.
                ZCViewUtil.downloaderRunningThreads.add(downloadFileId);
                fileDownloader.startDownload();
                // The details are hidden behind the progress bar until a callback restores them.
                progressBarDownloader.setVisibility(View.VISIBLE);
                mediaFieldDetailsLayout.setVisibility(View.GONE);
            }
        }
    }
}

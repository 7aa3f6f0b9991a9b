/*
 * Handles a tap on a media field row in a report: it opens the file if it is already on disk,
 * shows a no-network snackbar when offline, or else downloads the file and updates the row. All
 * state is fixed at construction. onClick first reads the activity's launch intent for subform
 * summary data, then tries the three branches in order. Running downloads are tracked in the
 * shared ZCViewUtil.downloaderRunningThreads set. That set gates both the open branch and the
 * download branch, and either download callback clears it. Row changes go through the view holder,
 * and the download callbacks post them to the UI thread.
 */
package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.SubFormReportProperties;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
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

final class MediaFileClickListener implements View.OnClickListener {

    final DetailViewFragment detailViewFrag;
    final ZCFragment containerFrag;
    final Context context;
    /**
     * Where the file is expected on disk. Whether it exists decides whether a tap opens or
     * downloads, and onError deletes it.
     */
    final File finalFile;
    final String value;
    final long recId;
    final ZCDatablock datablock;
    final ZCRecordValue zcRecordValue;
    final RelatedViewDownloaderTask.MediaFieldViewHolder mediaFieldHolder;
    final ZCFieldType type;
    /**
     * Key added to and removed from the shared running-downloads set. It is also compared with the
     * holder's current id, so callbacks only touch a row still bound to this file.
     */
    final String downloadFileId;
    final AppPermissionRequestCallback permissionRequestCallback;
    final ZCCustomTextView mediaFieldLine1;
    /**
     * Text put on the first line once the download completes.
     */
    final String playOrOpen;
    final ZCCustomTextView mediaFieldLine2;
    final String fileName;
    /**
     * True for downloads into app-private storage. It skips the storage permission check, places
     * the file under getFilesDir plus internalDownloadPath, and always shares it through the
     * FileProvider.
     */
    final boolean isInternalDownloadFlow;
    final String internalDownloadPath;
    final String finalDownloadLoc;
    final String fileDisplayName;
    final ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper;
    public MediaFileClickListener(DetailViewFragment detailViewFrag,
                                  ZCFragment containerFrag, Context context, ZCReport report,
                                  long recId, ZCDatablock datablock, ZCRecordValue zcRecordValue,
                                  FilePreviewUtil.UICallback callback, File finalFile,
                                  String value, boolean isInternalDownloadFlow, ZCFieldType type,
                                  RelatedViewDownloaderTask.MediaFieldViewHolder mediaFieldHolder,
                                  AppPermissionRequestCallback permissionRequestCallback,
                                  String internalDownloadPath, String finalDownloadLoc,
                                  String fileName, String downloadFileId,
                                  ZCCustomTextView mediaFieldLine1, String playOrOpen,
                                  ZCCustomTextView mediaFileLine2,
                                  ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper,
                                  String fileDisplayName) {
        this.detailViewFrag = detailViewFrag;
        this.containerFrag = containerFrag;
        this.context = context;
        this.recId = recId;
        this.datablock = datablock;
        this.zcRecordValue = zcRecordValue;
        this.finalFile = finalFile;
        this.value = value;
        this.isInternalDownloadFlow = isInternalDownloadFlow;
        this.type = type;
        this.mediaFieldHolder = mediaFieldHolder;
        this.permissionRequestCallback = permissionRequestCallback;
        this.internalDownloadPath = internalDownloadPath;
        this.finalDownloadLoc = finalDownloadLoc;
        this.fileName = fileName;
        this.downloadFileId = downloadFileId;
        this.mediaFieldLine1 = mediaFieldLine1;
        this.playOrOpen = playOrOpen;
        this.mediaFieldLine2 = mediaFileLine2;
        this.onPostFileDownloadActionsHelper = onPostFileDownloadActionsHelper;
        this.fileDisplayName = fileDisplayName;
    }

    @Override
    public void onClick(View v) {
        // Stays null unless the activity was opened as a subform record summary; the URL builder
        // receives it either way.
        SubFormReportProperties subFormReportProperties = null;
        // Summary data is read only for a detail view or a table view container. The cast requires
        // context to be an Activity.
        if(detailViewFrag != null || (containerFrag instanceof ZCViewInterface && ((ZCViewInterface) containerFrag).isTableViewFragment())) {
            Intent intent = ((Activity) context).getIntent();
            boolean isFromSummary = intent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false);
            if(isFromSummary) {
                // Missing long extras default to -1 and the inline flag to false.
                subFormReportProperties = new SubFormReportProperties(intent.getStringExtra("LINKED_VIEW_APP_LINKNAME"),
                        intent.getStringExtra("LINKED_VIEW_LINK_NAME"),
                        intent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1),
                        intent.getLongExtra("SUBFORM_REC_ID", -1),
                        intent.getBooleanExtra("IS_INLINE_SUBFORM",false));
            }
        }

        // The busy key is field name, record id and value concatenated, e.g. "Audio" + 42 +
        // "a.mp3" gives "Audio42a.mp3". While that key is in the set, an existing file is not
        // opened.
        if(finalFile.exists() && !ZCViewUtil.downloaderRunningThreads.contains(zcRecordValue.getField()
                .getFieldName() + recId + value)) {//If file exists in cache folder then open it in corresponding app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            // Below API 24 a plain file URI can be handed to other apps, but internal files are
            // private to the app. From API 24 on, exposing a file URI throws, so the content URI
            // from the FileProvider is used with a read grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isInternalDownloadFlow) {
                uri = Uri.fromFile(finalFile);
                // guessContentTypeFromName returns null for an unknown extension, which leaves the
                // intent without a MIME type.
                intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".provider". getUriForFile throws
                // IllegalArgumentException for a file outside the provider's configured paths.
                uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", finalFile);
                intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
            }

            // Only audio looks for a handler first. With no matching activity it falls back to the
            // in-app player instead of an empty chooser, while other types always go to the
            // chooser.
            if (type == ZCFieldType.AUDIO) {
                List<ResolveInfo> packages = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (packages.size()>0)
                    context.startActivity(Intent.createChooser(intent, context.getResources()
                            .getString(R.string.generalinfo_choosermessage_choosetocompleteaction)));
                else //Play the audio through custom audio player
                    ZCBaseUtil.getCustomAudioPlayer(finalFile.getPath(), (Activity) context);
            } else {
                context.startActivity(Intent.createChooser(intent, context.getResources()
                        .getString(R.string.generalinfo_choosermessage_choosetocompleteaction)));
            }
        }
        else if (!ZCBaseUtil.isNetworkAvailable(context)) {
            Handler delaySnackBarHandler;
            // An offline tap shows the progress bar for 300 ms, then restores the details and
            // shows the snackbar on the holder's container.
            mediaFieldHolder.showProgressBar();
            // Created on the UI thread during onClick, so the delayed runnable runs there too.
            delaySnackBarHandler = new Handler();
            delaySnackBarHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mediaFieldHolder.showDetailsLayout();
                    Snackbar.make(mediaFieldHolder.container, context.getResources()
                            .getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT)
                            .show();
                }
            }, 300);
        }
        else if(!ZCViewUtil.downloaderRunningThreads.contains(zcRecordValue.getField()
                .getFieldName() + recId + value)) {//Download the file
            // Internal downloads need no storage permission. When the check returns false, this
            // tap starts nothing.
            if(isInternalDownloadFlow || AppPermissionsUtil.checkAppPermission(ZCBaseUtil.getActivity(), null, 103,
                    211, true
                    , false, null, permissionRequestCallback)) {
                // Builds the URL from the record, field value, datablock and subform data; no
                // image task holder is passed here.
                String url = ImageDownloadUtil.INSTANCE.getFileDownloadURLForDownloadingFile(recId, zcRecordValue, datablock, null, subFormReportProperties, value, null, -1, false);
                String fileDownloadLoc;
                if(isInternalDownloadFlow) {
                    // For example, a files dir of "/data/x/files" with internalDownloadPath
                    // "/media" gives "/data/x/files/media". The external case uses the storage
                    // root plus finalDownloadLoc.
                    fileDownloadLoc = context.getFilesDir().getPath() + internalDownloadPath;
                } else {
                    fileDownloadLoc = Environment.getExternalStorageDirectory().getAbsolutePath() + finalDownloadLoc;
                }
                FileDownloader fileDownloader = new FileDownloader(url, fileDownloadLoc, fileName);
                fileDownloader.setFileDownloadStatusListener(new FileDownloader.FileDownloadStatusListener() {
                    @Override
                    public void onDownloadComplete() {//When download completes then update the UI for file downloaded state
                        // Removed before any early return, so the key is freed even when no
                        // activity is left to update.
                        ZCViewUtil.downloaderRunningThreads.remove(downloadFileId);
                        // A holder whose current id differs is showing another file, so its views
                        // are left as they are.
                        if(ZCBaseUtil.getActivity() == null || !downloadFileId.equals(mediaFieldHolder.getDownloadFileId())) {
                            return;
                        }
                        // View changes are posted to the UI thread; runOnUiThread runs them at
                        // once if already there.
                        ZCBaseUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaFieldLine1.setText(playOrOpen);
                                mediaFieldHolder.showDetailsLayout();
                                mediaFieldLine2.setVisibility(View.VISIBLE);
                                if(type == ZCFieldType.AUDIO || type == ZCFieldType.VIDEO) {
                                    // Audio and video show their duration. A null or empty result
                                    // hides the second line instead of leaving it blank.
                                    String durationString  = ZCViewUtil.getFileDuration(finalFile.getPath(), type);
                                    if(durationString != null && !durationString.isEmpty()) {
                                        mediaFieldLine2.setText(durationString);
                                    } else {
                                        mediaFieldLine2.setVisibility(View.GONE);
                                    }
                                    ZCViewUtil.OnPostSummaryFileDownloadActionsHelper helper = onPostFileDownloadActionsHelper;
                                    // When the helper allows it for this record, firing the
                                    // container's click listener runs the open action without
                                    // another tap.
                                    if(helper != null && helper.canExecuteOpenActionForMediaFileOnDownloadCompletion(recId)) {
                                        //This flag helps us in details page to
                                        //execute open action for the file
                                        mediaFieldHolder.container.callOnClick();
                                    }
                                } else {
                                    // Non-media types show the display name on the second line.
                                    mediaFieldLine2.setText(fileDisplayName);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {//On downlaod failure we delete the partially downloaded file from cache and update the UI accordingly.
                        // Deleting the partial file keeps a later existence check from opening it.
                        if (finalFile.exists())
                            finalFile.delete();
                        if(ZCBaseUtil.getActivity() != null && downloadFileId.equals(mediaFieldHolder.getDownloadFileId())) {
                            ZCBaseUtil.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mediaFieldHolder.showDetailsLayout();
                                }
                            });
                        }
                        // Removed after the UI post on every error path, so a later tap can retry
                        // the download.
                        ZCViewUtil.downloaderRunningThreads.remove(downloadFileId);
                    }
                });
                // Marked running just before the download starts; both callbacks remove it.
                ZCViewUtil.downloaderRunningThreads.add(downloadFileId);
                fileDownloader.startDownload();
                // The progress bar replaces the details until a callback restores them.
                mediaFieldHolder.showProgressBar();
            }
        }
    }
}

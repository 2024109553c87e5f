/*
 * Exports a project's data for a range of dates into an archive in the background, then shares it
 * or explains why it cannot. onPreExecute makes this task the exporter's listener and shows a
 * progress dialog. While doInBackground runs, the exporter reports progress and errors back
 * through onProgress and onError. doInBackground checks the archive size, records the share date
 * and builds the share intent. onPostExecute dismisses the dialog and then shows, in priority
 * order, an error, the size-limit dialog or the share activity.
 */
package app.share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import app.resources.SyncStringIds;
import app.sync.dates.DateKeys;
import app.export.DataExporter;
import app.core.ProjectState;
import app.share2.ShareIntents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.util.helper.MimeType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class ShareTask extends AsyncTask<Date, Integer, Integer> implements DataExporter.ExportListener {

    protected Logger log = LoggerFactory.getLogger(ShareTask.class);
    /**
     * File-provider URIs for the share intent; this code adds at most one.
     */
    ArrayList<Uri> attachments;
    private ProgressDialog progressDialog;
    private WeakReference<Context> contextRef;
    private DataExporter archiver;

    /**
     * Set from the exporter callback; onPostExecute shows it ahead of any other outcome.
     */
    private Throwable error;
    private boolean noAttachments = false;
    private int progress = 0;
    private Intent shareIntent;

    /**
     * Configures the exporter to leave out pipes; the listener is attached later, in onPreExecute.
     */
    public ShareTask(Context context, Integer projectId, Integer areaId) {
        attachments = new ArrayList<>();
        contextRef = new WeakReference<>(context);
        archiver = new DataExporter(context);
        archiver.setProject(projectId).setArea(areaId).setIncludePipes(false);
    }

    /**
     * Integer division rounds down: 52,428,799 bytes gives 49 and 52,428,800 bytes gives 50.
     */
    private long fileSizeMb(File file) {
        return file.length() / 1024 / 1024;
    }

    private void showSizeLimitDialog() {
        new AlertDialog.Builder(contextRef.get())
                .setTitle(SyncStringIds.shareTitle)
                .setMessage(SyncStringIds.sizeLimitMessage)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    @Override
    public void onError(Exception e) {
        this.error = e;
    }

    @Override
    public void onProgress(int measurementCount) {
        progress = measurementCount;
        publishProgress(measurementCount);
    }

    @Override
    protected Integer doInBackground(Date... users) {

        // With no dates there is nothing to export, and -1 is returned before the dialog is
        // touched.
        if (users.length == 0) {
            return -1;
        }

        // The maximum is the number of dates plus two, so three dates give 5.
        progressDialog.setMax(users.length + 2);

        // The last element is taken as the end of the range and is what gets stored as the last
        // share date.
        Date lastDate = users[users.length - 1];

        log.info("Sharing data from {} until {}", users[0], lastDate);

        File archiveFile = archiver.export(users);
        if (archiveFile.exists()) {
            // Archives of 50 MB or more, by the rounded-down size, are deleted instead of shared,
            // and noAttachments is set only if the delete succeeds. The share date is stored only
            // on the sharing path.
            if (fileSizeMb(archiveFile) < 50) {
                ProjectState.getInstance().storeProjectSetting(DateKeys.lastShareDate, lastDate);

                // The authority is the package name plus .fileprovider, which has to match the
                // app's declared FileProvider.
                Uri attachment = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".fileprovider", archiveFile);

                attachments.add(attachment);

                shareIntent = ShareIntents.createMultipleIntent("", archiveFile.getName(), "", attachments, MimeType.ZIP);

            } else {
                if (archiveFile.delete()) {
                    log.debug("Attachment deleted for exceeding the limit :" + archiveFile.getAbsolutePath());
                    noAttachments = true;
                }
            }
        }
        // Returns the last reported measurement count, or 0 if the exporter reported none.
        return progress;
    }

    @Override
    protected void onPostExecute(Integer measurementTotal) {
        super.onPostExecute(measurementTotal);
        progressDialog.dismiss();
        if (error != null) {
            String msg = error.getLocalizedMessage();
            // Falls back to the exception class name when there is no localized message.
            if (msg == null) {
                msg = error.getClass().getName();
            }

            new AlertDialog.Builder(contextRef.get())
                    .setTitle(SyncStringIds.shareErrorTitle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null).create().show();

        } else {
            // When the archive did not exist and no error occurred, neither flag is set and
            // nothing is shown.
            if (noAttachments) {
                showSizeLimitDialog();
            } else if (shareIntent != null) {
                contextRef.get().startActivity(shareIntent);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        archiver.setListener(this);
        noAttachments = false;
        progressDialog = new ProgressDialog(contextRef.get());
        progressDialog.setTitle(contextRef.get().getResources().getString(SyncStringIds.shareTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}

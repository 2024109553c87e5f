/*
 * Hands a download to the system DownloadManager and reports its states to a DownloadListener. The
 * constructor registers a receiver for download-complete broadcasts at once, so unregisterReceiver
 * has to be called when the object is done with. download enqueues a request and remembers its id.
 * The receiver ignores completions with any other id, looks up the matching row, and maps success
 * or failure to listener calls. cancel removes the enqueued download and reports ABORTED.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

public class FileDownloader {

    protected Logger log = LoggerFactory.getLogger(getClass());
    private BroadcastReceiver receiver;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download, null before the first enqueue. Each call to download
     * replaces it, so only the latest download is tracked.
     */
    private Long downloadId;
    private DownloadListener listener;

    public FileDownloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // A missing extra yields 0.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // Events for other downloads, or events arriving before any enqueue, are
                    // ignored. The Long field is unboxed only after its null check.
                    if (downloadManager != null && FileDownloader.this.downloadId != null
                            && downloadId == FileDownloader.this.downloadId) {
                        Cursor c = downloadManager.query(query);
                        try {
                        // An empty cursor, for example after the download was removed, produces no
                        // callback.
                        if (c.moveToFirst()) {

                            int columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // Statuses other than successful and failed, such as pending or
                            // running, produce no callback.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                                String filepath = c.getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                log.info("Downloaded file URI : " + filepath);

                                // A missing local URI counts as FAILURE even when the status is
                                // successful.
                                if (filepath == null) {
                                    listener.onStatusChanged(DownloadStatus.FAILURE);
                                    return;
                                }

                                Uri uri = Uri.parse(filepath);
                                String downloadedFilePath = uri.getPath();

                                if (downloadedFilePath == null) {
                                    listener.onStatusChanged(DownloadStatus.FAILURE);
                                    return;
                                }

                                // check a file with that path exists
                                if (new File(downloadedFilePath).exists()) {
                                    // If no file exists at that path, the listener hears nothing.
                                    // SUCCESS is always sent before the path callback.
                                    listener.onStatusChanged(DownloadStatus.SUCCESS);
                                    listener.onFileDownloaded(downloadedFilePath);
                                }

                            } else if (DownloadManager.STATUS_FAILED == c
                                    .getInt(columnIndex)) {
                                listener.onStatusChanged(DownloadStatus.FAILURE);
                            }
                        }
                        } finally {
                            // Closes the cursor even when a branch returns early or a listener
                            // throws.
                            c.close();
                        }
                    }

                }
            }
        };

        context.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Drops everything from the last dot on: report.zip gives report, a.b.c gives a.b, and a name
     * without a dot comes back unchanged.
     */
    private String stripExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        if (dotIndex < 0) {
            return url;
        }
        return url.substring(0, dotIndex);
    }

    public void cancel() {
        // Does nothing before the first enqueue. downloadManager is set before downloadId, so it
        // is not null here.
        if (downloadId != null) {
            downloadManager.remove(downloadId);
            listener.onStatusChanged(DownloadStatus.ABORTED);
        }
    }

    public void download(String downloadUrl, String downloadPath,
                         String destinationFilename) {
        // A null URL is only logged, and the listener receives no status.
        if (downloadUrl == null) {
            log.error("downloadUrl is null");
            return;
        }
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(downloadUrl));

        // API level 29 and above writes into the app's own external files directory; older levels
        // write into the shared public directory. downloadPath is passed as the directory type in
        // both cases.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            request.setDestinationInExternalFilesDir(context, downloadPath, destinationFilename);
        } else {
            request.setDestinationInExternalPublicDir(downloadPath,
                    destinationFilename);
        }

        request.setTitle(stripExtension(destinationFilename));
        request.allowScanningByMediaScanner();

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue returns the id that the receiver matches against, and IN_PROGRESS is reported
        // only after it is stored.
        downloadId = downloadManager.enqueue(request);

        log.info("Downloading {} to {} ", downloadUrl, downloadPath);
        listener.onStatusChanged(DownloadStatus.IN_PROGRESS);
    }

    public Context getContext() {
        return context;
    }

    public void unregisterReceiver() {
        try {
            if (receiver != null) {
                log.info("un-registering broadcast receiver");
                // Clearing the field makes repeated calls no-ops. The IllegalArgumentException
                // thrown for a receiver that is not registered is ignored.
                context.unregisterReceiver(receiver);
                receiver = null;
            }

        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * onStatusChanged receives every state change; onFileDownloaded follows SUCCESS with the local
     * path of an existing file.
     */
    public interface DownloadListener {

        void onStatusChanged(DownloadStatus status);

        void onFileDownloaded(String path);
    }

}

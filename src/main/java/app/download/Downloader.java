/*
 * Downloads a URL into a file in the app cache directory on a background thread, with an optional
 * horizontal progress dialog. Downloader only wraps a DownloadTask built in its constructor, and
 * execute hands the URL and file name to that task. The task keeps the written path in a field and
 * clears it on any failure. onPostExecute then picks the owner's onDownloadFailed or
 * onDownloadSuccess from that field, on the UI thread. Each Downloader serves a single download.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {

    private DownloadTask task;

    private static Logger log = LoggerFactory.getLogger(Downloader.class);

    /**
     * Shows the wait indicator by default; the four-argument constructor can turn it off.
     */
    public Downloader(Context context, String taskMessage,
                      String errorMessage) {
        this(context, taskMessage, errorMessage, true);
    }

    /**
     * Expects the URL first and the target file name second. The task is built once in the
     * constructor and an AsyncTask executes only once, so a second call throws
     * IllegalStateException.
     */
    public void execute(String... params) {
        task.execute(params);
    }

    public Downloader(Context context, String taskMessage,
                      String errorMessage, boolean showTaskWaitIndicator) {
        task = new DownloadTask(context, this, taskMessage, errorMessage, showTaskWaitIndicator);
    }

    public void onDownloadFailed() {

    }

    public void onDownloadSuccess(String filePath) {

    }

    /**
     * Holds the context weakly so a pending download does not keep it alive, but holds the owning
     * Downloader strongly so it can report back.
     */
    public static class DownloadTask extends AsyncTask<String, String, String> {

        private WeakReference<Context> contextRef;
        private String message;
        private ProgressDialog progressDialog;
        private boolean showProgress = true;
        private String failureMessage;
        private String filePath;
        private Downloader owner;

        DownloadTask(Context context, Downloader owner, String message, String failureMessage, boolean showProgress) {
            contextRef = new WeakReference<>(context);
            this.message = message;
            this.failureMessage = failureMessage;
            this.owner = owner;
            this.showProgress = showProgress;

        }

        /**
         * The outcome travels in the filePath field rather than the return value, which is always
         * null.
         */
        @Override
        protected String doInBackground(String... args) {
            OutputStream output = null;
            InputStream input = null;

            try {
                URL url = new URL(args[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int totalLength = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);

                // If the weak context was collected, get() returns null and the resulting
                // NullPointerException lands in the catch below, so the download counts as failed.
                filePath = contextRef.get().getCacheDir() + File.separator + args[1];
                File tmpFile = new File(filePath);

                // An older copy is removed first; a failed delete goes unlogged, and
                // FileOutputStream truncates the file anyway.
                if (tmpFile.exists()) {
                    if (tmpFile.delete()) {
                        log.info("deleted " + filePath + " before downloading the latest!");
                    }
                }

                output = new FileOutputStream(filePath);
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Content length is -1 when the server does not send it, and progress is then
                    // skipped. The long product avoids overflow: 512 of 2048 bytes gives 51200 /
                    // 2048 = 25 percent.
                    if (totalLength > 0) {
                        publishProgress("" + (int) ((total * 100) / totalLength));
                    }

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                log.error("could not download " + filePath + ": " + e.getMessage());
                // A null path is the failure signal that onPostExecute reads.
                filePath = null;
            } finally {
                // Runs on every path, including after an exception. closeQuietly swallows
                // exceptions, so closing again after the normal close cannot change the result.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(input);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            // The dialog exists only when showProgress was set.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (filePath == null) {
                Toast.makeText(contextRef.get(), failureMessage, Toast.LENGTH_LONG).show();
                owner.onDownloadFailed();
            } else {
                owner.onDownloadSuccess(filePath);
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (progressDialog != null) {
                // Progress arrives as a percentage string and is parsed back into the dialog's 0
                // to 100 range.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. Cancelling the dialog only hides it;
            // nothing here stops the task.
            if (showProgress) {
                progressDialog = new ProgressDialog(contextRef.get());
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
    }
}

/*
 * Runs a background step behind an indeterminate progress dialog and reports the outcome to an
 * optional TaskListener. onPreExecute shows the dialog, doInBackground calls doWork and stores any
 * Throwable in error, and onPostExecute dismisses the dialog on the UI thread. It then either
 * shows an alert whose OK button calls onError, or calls onSuccess. setMode and setListener return
 * this for chaining and must be called before execute, because mode picks the dialog title in
 * onPreExecute and the work in doWork.
 */
package app.task.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.pipe.segment.PipeDataMaintainer;
import app.resources.SyncStringIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.WeakReference;

/**
 * Führt eine Hintergrundaufgabe mit Fortschrittsdialog aus
 */
public class ProgressTask extends AsyncTask<Void, Void, Void> {

    public interface TaskListener {
        void onSuccess();
        void onError(String lastError);
    }

    protected Logger log = LoggerFactory.getLogger(getClass());
    /**
     * The context is held weakly so the task does not keep it alive, and each dialog is built from
     * whatever get() returns at that moment.
     */
    private final WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;
    private TaskListener listener;
    private Throwable error;
    private int mode;

    public ProgressTask(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    private void reportError(String errorMsg, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onError(errorMsg);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            doWork();
        } catch (Throwable e) {
            // Catching Throwable keeps every failure, errors included, on this task so that
            // onPostExecute can show it to the user.
            error = e;
        }
        return null;
    }

    protected void doWork() {
        // Before an upload (mode 1), segments without a UUID get one: the pipes KML needs it.
        if (mode == 1) {
            new PipeDataMaintainer().updateSegmentUuids();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        progressDialog.dismiss();
        if (error != null) {
            String msg = error.getLocalizedMessage();
            AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get());
            AlertDialog alertDialog = builder
                    .setTitle(SyncStringIds.errorTitle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> reportError(msg,  dialog, which))
                    .create();

            alertDialog.show();
            return;
        }

        if (listener != null) {
            listener.onSuccess();
        }

    }

    public ProgressTask setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ProgressTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(contextRef.get());
        progressDialog.setTitle(mode == 1 ? SyncStringIds.alternateProgressTitle : SyncStringIds.progressTitle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        // Cancelling only closes the dialog: no cancel listener is set, so the background work
        // goes on and onPostExecute still reports its outcome.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}

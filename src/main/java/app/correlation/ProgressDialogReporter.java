/*
 * Shows job progress in a dialog with a horizontal bar and a multi-line title text that setMessage
 * replaces. show creates both the dialog and the title view, so it has to run before setMax,
 * setProgress, setMessage or dismiss. setMessageResId has to come before show, because show reads
 * it for the title's first text.
 */
package app.correlation;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

class ProgressDialogReporter implements ProgressReporter {

    private final Context context;
    private ProgressDialog progressDialog;
    private TextView messageView;
    private int messageResId;

    ProgressDialogReporter(Context context) {
        this.context = context;
    }

    @Override
    public void setMax(int i) {
        progressDialog.setMax(i);
    }

    @Override
    public void setProgress(int done) {
        progressDialog.setProgress(done);
    }

    @Override
    public void show() {
        progressDialog = new ProgressDialog(context);
        messageView = new TextView(context);
        messageView.setText(messageResId);
        messageView.setSingleLine(false);
        messageView.setPadding(10, 10, 10, 10);
        messageView.setGravity(Gravity.START);
        messageView.setTextSize(20);
        messageView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));

        progressDialog.setCustomTitle(messageView);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays until dismiss is called.
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    public void dismiss() {
        progressDialog.dismiss();
    }

    @Override
    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Returns this so it can be chained with the constructor.
     */
    ProgressDialogReporter setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }
}

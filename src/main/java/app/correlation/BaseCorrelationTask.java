/*
 * Runs correlation and leak-score jobs in the background while a progress reporter shows how far
 * they have got. correlateAll and measureAll hand each measurement to the shared
 * CorrelationScheduler, add up how many jobs it started, then poll the correlationsDone or
 * measurementsDone counter until it reaches that sum. Progress travels through publishProgress to
 * onProgressUpdate on the main thread. onPreExecute shows the reporter; onPostExecute dismisses it
 * and shows lastError, if set, in an alert dialog.
 */
package app.correlation;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.measurement.signal.Measurement2;
import app.measurement.signal.SoundSignal2;
import app.leak.detect.mobile.client.MessageIds;
import app.core.ProjectState;

import java.lang.ref.WeakReference;
import java.util.List;

abstract class BaseCorrelationTask<T> extends AsyncTask<T, Integer, Boolean> {

    protected org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());
    /**
     * Must be set before correlateAll or measureAll runs, since both call it for every
     * measurement.
     */
    CorrelationScheduler correlationManager;
    protected Throwable lastError;
    /**
     * This counter and measurementsDone are compared in waitUntilDone against the number of
     * started jobs, and the wait ends only once the counter reaches that number.
     */
    int correlationsDone;
    int measurementsDone;
    protected Integer threadCount;
    /**
     * Starts as a no-op reporter, so the progress calls need no null checks even when setReporter
     * is never called.
     */
    private ProgressReporter reporter = new ProgressReporter.NullProgressReporter();
    /**
     * Held weakly so the task does not keep the context alive; getString and onPostExecute fall
     * back when it has been collected.
     */
    private final WeakReference<Context> contextRef;

    BaseCorrelationTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    private int getDone(boolean isCorrelation) {
        return isCorrelation ? correlationsDone : measurementsDone;
    }

    private void showMessage(String message) {
        reporter.setMessage(message);
    }

    // Polls the done counter and reports progress until all started jobs have finished.
    private void waitUntilDone(int total, boolean isCorrelation) {
        reporter.setMax(total);
        // With total 0 the body never runs. Example: with total 6 and done 4, it publishes 4 and
        // sleeps 200 ms before reading the counter again.
        for (int done = getDone(isCorrelation); done < total; done = getDone(isCorrelation)) {
            logger.debug("Progress threadsStarted = " + total + ", threadsDone = " + done);
            publishProgress(done);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            }
        }
    }

    void correlateAll(List<? extends Measurement2> measurements, String message) {
        postMessage(message + getString(MessageIds.PREPARING_CORRELATIONS));

        int values = 0;
        // The bar first counts measurements handed to the scheduler; waitUntilDone later resets
        // the maximum to the number of jobs started.
        reporter.setMax(measurements.size());
        publishProgress(values);
        int correlationsStarted = 0;
        for (Measurement2 meas : measurements) {
            SoundSignal2<?> soundSignal2 = meas.getSoundSignal();
            // A measurement without a sound signal starts no jobs but still advances the progress
            // value.
            if (soundSignal2 != null) {
                // The scheduler returns how many pair jobs it queued, or 0 when the signal is
                // skipped; the sum is what waitUntilDone waits for.
                correlationsStarted += correlationManager.correlateOnNewSoundSignal(meas, soundSignal2);
                logger.debug("correlationsStarted {}", correlationsStarted);
                publishProgress(values);
            }
            values++;
        }
        logger.info("Started with " + correlationsStarted + " correlations");

        postMessage(message + getString(MessageIds.CALCULATING_CORRELATIONS));
        waitUntilDone(correlationsStarted, true);
        logger.info("Completed " + correlationsDone + " correlations");
    }

    void measureAll(List<? extends Measurement2> measurements, String message) {
        postMessage(message + getString(MessageIds.PREPARING_MEASUREMENTS));

        int values = 0;
        reporter.setMax(measurements.size());
        publishProgress(values);
        int measurementsStarted = 0;
        for (Measurement2 meas : measurements) {
            // startMeasurement returns 1 each time, so measurementsStarted ends equal to
            // measurements.size().
            measurementsStarted += correlationManager.startMeasurement(meas);
            publishProgress(values);
            values++;
        }
        logger.info("Started with " + measurementsStarted + " measurements");

        postMessage(message + getString(MessageIds.CALCULATING_MEASUREMENTS));
        waitUntilDone(measurementsStarted, false);
        logger.info("Completed " + measurementsDone + " measurements");
    }

    ProgressReporter getReporter() {
        return reporter;
    }

    protected Context getContext() {
        return contextRef.get();
    }

    protected String getString(int resId) {
        // Returns an empty string once the context is gone, so a posted message keeps only its
        // caller-supplied part.
        return this.contextRef.get() != null ? this.contextRef.get().getString(resId) : "";
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        reporter.dismiss();

        // The alert needs a live context; without one the error is not shown.
        if (this.lastError != null && this.contextRef.get() != null) {
            new AlertDialog.Builder(this.contextRef.get())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(this.lastError.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is used; each publishProgress call in this class passes exactly
        // one.
        reporter.setProgress(values[0]);
    }

    /**
     * Returns the task itself so the call can be chained.
     */
    public AsyncTask<T, Integer, Boolean> setReporter(ProgressReporter reporter) {
        this.reporter = reporter;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.threadCount = ProjectState.getInstance().getProjectId();
        reporter.show();
    }

    // The reporter touches views, so the message is shown on the main thread.
    void postMessage(final String message) {

        Runnable showMessageRunnable = new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        };

        // A new Handler per call is enough, since it only posts this one runnable to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(showMessageRunnable);
    }

}

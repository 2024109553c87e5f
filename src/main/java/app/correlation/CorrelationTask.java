/*
 * Correlates one pair of logger deployments as a background task built on BaseCorrelationTask,
 * then computes leak scores unless skipped. doInBackground takes the pair's sound signal ids from
 * the measurement store's cache, or else from the signal found for each deployment on the selected
 * day. It loads their Measurement rows, hands them to correlateAll and measureAll, and polls every
 * 500 ms until the callbacks have counted every job. The callbacks, synchronized on the task, bump
 * the counters and forward status, progress and scores to ProjectState, which posts them to the
 * UI. onPreExecute remembers and clears the selected correlation, and onPostExecute selects the
 * matching correlation again and shows the last message.
 */
package app.correlation;

import android.app.AlertDialog;
import android.content.Context;

import app.leak.detect.mobile.client.MessageIds;
import app.filter.correlation.CorrelationSettings;
import app.filter.correlation.CorrelationListener;
import acoustic.leak.LeakScoreListener;
import app.schedule.source.SourceWithRanges;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.signal.Measurement2;
import app.measurement.signal.SoundSignal2;
import app.core.ProjectState;
import app.leak.calc.PipeSettings;
import melbetix.pipe.PipeSegment2;
import app.axis.DateUtil;

import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Calculates the correlations and leak scores for a pair of logger deployments
 **/
public class CorrelationTask extends BaseCorrelationTask<Integer> implements CorrelationListener, LeakScoreListener {

    /**
     * Holds the last message from onMessage; a non-null value makes onPostExecute show it in an
     * alert.
     */
    private String errorMessage = null;
    /**
     * Passed to the scheduler as its segments; null when the two-argument constructor is used.
     */
    private List<PipeSegment2<?>> correlationDescriptors;
    /**
     * False until setSkipMeasurements is called; when true, doInBackground stops after
     * correlating.
     */
    private boolean skipMeasurements;
    /**
     * Deployments of the correlation selected when the task starts, captured by onPreExecute;
     * doInBackground's locals of the same names are separate.
     */
    private Integer loggerDeploymentId1, loggerDeploymentId2;
    /**
     * Start time of that correlation's first sound signal, used to find it again after the run.
     */
    private Date measStartTime;

    /**
     * deploymentId is stored in threadCount and passed as the project id to each ProjectState
     * notify call, so events reach listeners only when it equals the current project id.
     * ProjectState.init must have run, since its instance is dereferenced here.
     */
    public CorrelationTask(Integer deploymentId, Context context, List<PipeSegment2<?>> correlationDescriptors) {
        super(context);
        this.threadCount = deploymentId;
        this.correlationDescriptors = correlationDescriptors;
        ProgressDialogReporter prog = new ProgressDialogReporter(getContext());
        // setSkipMeasurements chooses the message again for its value.
        setReporter(prog.setMessageResId(skipMeasurements ? MessageIds.CORRELATE_ONLY : MessageIds.CORRELATE_AND_MEASURE));
        CorrelationSettings corrSettings = new CorrelationSettings(ProjectState.getInstance().getCorrelationFactory())
                .setOneSync(true)
                .setPipe(PipeSettings.buildPipeProfile(context));
        // The task listens both for correlation results and for leak scores.
        correlationManager = new CorrelationScheduler(deploymentId, context, corrSettings, this, this);
        correlationManager.setSegments(correlationDescriptors);
    }

    /**
     * Returns cached sound signals to process or null if not yet cached
     *
     * @return ids of the sound signals to process
     */
    private int[][] getCachedSoundSignals(int start, int end) {
        // The two deployment ids are passed as start and end; a null result makes
        // getSoundSignalIds build the ids instead.
        return ProjectState.getInstance().getMeasurementStore().deleteCorrelationsAndFilterBands(start, end);
    }

    /**
     * Walks the pairs from last to first and adds the first deployment's measurement before the
     * second's, so ids [[a, c], [b, d]] give c, d, a, b. Signals that cannot be found are skipped,
     * so the list can hold fewer than two per pair. Both rows must have the same length.
     */
    private List<Measurement> createMeasurements(int[][] soundSignalIds) {
        List<Measurement> measurements = new ArrayList<>();
        SourceWithRanges<Date, Date, Date> ds = ProjectState.getInstance().getSoundStore();
        // load in reverse order
        for (int i = soundSignalIds[0].length - 1; i >= 0; i--) {
            SoundSignal2<Date> s = ds.getSoundSignalById(soundSignalIds[0][i]);
            if (s != null) measurements.add(loadMeasurement(s));
            s = ds.getSoundSignalById(soundSignalIds[1][i]);
            if (s != null) measurements.add(loadMeasurement(s));
        }
        return measurements;
    }

    /**
     * @param loggerDeploymentId1 first logger deployment id
     * @param loggerDeploymentId2 second logger deployment id
     * @return sound signal ids to process or null
     */
    private int[][] getSoundSignalIds(int loggerDeploymentId1, int loggerDeploymentId2) {
        int[][] sids;
        sids = getCachedSoundSignals(loggerDeploymentId1, loggerDeploymentId2);
        if (sids == null) {
            sids = buildSoundSignalIds(loggerDeploymentId1, loggerDeploymentId2);
        }
        return sids;
    }

    /**
     * @return sound signal ids to process or null
     */
    private int[][] buildSoundSignalIds(int loggerDeploymentId1, int loggerDeploymentId2) {
        List<Integer> soundSignalIds1 = loadSoundSignalIds(loggerDeploymentId1);
        List<Integer> soundSignalIds2 = loadSoundSignalIds(loggerDeploymentId2);

        int[][] soundSignalIds = null;
        if (!soundSignalIds1.isEmpty() && !soundSignalIds2.isEmpty()) {
            logger.info("Sound signal size for deployment with id " + loggerDeploymentId1 + " is " + soundSignalIds1.size());
            logger.info("Sound signal size for deployment with id " + loggerDeploymentId2 + " is " + soundSignalIds2.size());
            // Ids beyond the shorter list have no partner and are dropped.
            int max = Math.min(soundSignalIds1.size(), soundSignalIds2.size());
            soundSignalIds = new int[2][max];

            for (int i = 0; i < max; i++) {
                // Get connected deployments (pairs)
                soundSignalIds[0][i] = soundSignalIds1.get(i);
                soundSignalIds[1][i] = soundSignalIds2.get(i);
            }
        } else {
            if (soundSignalIds1.isEmpty()) {
                logger.warn("No sound signal found for deployment id " + loggerDeploymentId1);
            }
            if (soundSignalIds2.isEmpty()) {
                logger.warn("No sound signal found for deployment id " + loggerDeploymentId2);
            }
        }
        return soundSignalIds;
    }

    /**
     * Goes through ProjectState.findSoundSignal, so the selected day or exact time decides which
     * signal is used.
     */
    private List<Integer> loadSoundSignalIds(int loggerDeploymentId) {
        Measurement2<Date, Date> soundSignalAndRanges = ProjectState.getInstance().findSoundSignal(loggerDeploymentId);
        List<Integer> soundSignalIds = new ArrayList<>();
        if ((soundSignalAndRanges != null) && (soundSignalAndRanges.getSoundSignal() != null)) {
            soundSignalIds.add(soundSignalAndRanges.getSoundSignal().getId());
        }
        return soundSignalIds;
    }

    private Measurement loadMeasurement(SoundSignal2 soundSignal) {
        Measurement m = (Measurement) soundSignal.getMeasurement();
        // The refresh reloads the measurement row from the database before it is processed.
        ProjectState.getDatabase().getDb().getMeasurementDao().refresh(m);
        return m;
    }

    @Override
    public synchronized void onLeakScore(final Measurement2 measurement)  {
        publishProgress(++measurementsDone);
        if (measurement != null) {
            ProjectState.getInstance().notifyScore(threadCount, measurement.getId(), measurement.getLeakScore());
        }
    }

    @Override
    public synchronized void onError(String message) {
        publishProgress(++measurementsDone);
    }

    @Override
    public synchronized void onMessage(String message) {
        // A message counts as a finished correlation and is kept as errorMessage, so only the last
        // one is shown when the task ends. The status is posted before the count moves on, so it
        // reaches the listeners ahead of the task's end.
        ProjectState.getInstance().notifyStatus(threadCount, message);
        publishProgress(++correlationsDone);
        errorMessage = message;
    }

    @Override
    public synchronized void onResult(final SignalPairCorrelation correlation)  {
        if (correlation != null) {
            ProjectState.getInstance().notifyProgress(threadCount, correlation.getId());
            ProjectState.getInstance().setDescriptors(correlationManager.getSegments());
        }
        publishProgress(++correlationsDone);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        if (errorMessage != null) {
            new AlertDialog.Builder(getContext()).setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(errorMessage).setPositiveButton(android.R.string.ok, (dialog, which) -> {}).create().show();
        }
        if (loggerDeploymentId1 != null && loggerDeploymentId2 != null && measStartTime != null) {
            if (ProjectState.getInstance().getProjectId() == threadCount) {
                List<? extends SignalPairCorrelation<Date>> correlations =
                        ProjectState.getInstance().getMeasurementStore().findCorrelationsForDeploymentsAndDate(loggerDeploymentId1, loggerDeploymentId2, DateUtil.startOfDay(measStartTime));
                for (SignalPairCorrelation spc : correlations) {
                    ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) spc);
                    SoundSignal ss = (SoundSignal) spc.getSoundSignal1();
                    ProjectState.getDatabase().getDb().getSoundSignalDao().refresh(ss);
                    if (Math.abs(ss.getMeasStartTime().getTime() - measStartTime.getTime()) < 4) {
                        ProjectState.getInstance().selectCorrelation(spc);
                        logger.debug("re-selecting correlation id {}", spc.getId());
                        break;
                    }
                }
            }
        } // re-select current selection
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SignalPairCorrelation spc = ProjectState.getInstance().getSelectedCorrelation();
        if (spc != null) {
            loggerDeploymentId1 = spc.getLoggerDeploymentId1();
            loggerDeploymentId2 = spc.getLoggerDeploymentId2();
            ProjectState.getInstance().selectCorrelation(null);
            ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) spc);
            SoundSignal ss = (SoundSignal) spc.getSoundSignal1();
            ProjectState.getDatabase().getDb().getSoundSignalDao().refresh(ss);
            measStartTime = ss.getMeasStartTime();
        }
    }

    @Override
    protected Boolean doInBackground(Integer... deploymentIds) {
        try {
            if (deploymentIds != null && deploymentIds.length == 2) {
                // Use given deployment IDs
                int loggerDeploymentId1 = deploymentIds[0];
                int loggerDeploymentId2 = deploymentIds[1];

                int[][] soundSignalIds = getSoundSignalIds(loggerDeploymentId1, loggerDeploymentId2);

                if (soundSignalIds != null) {
                    List<Measurement> measurements = createMeasurements(soundSignalIds);
                    // One correlation job per pair, so with one pair the wait below ends after a
                    // single onResult or onMessage.
                    final int jobs1 = soundSignalIds[0].length;
                    getReporter().setMax(jobs1);
                    publishProgress(0);
                    logger.info("Started with " + jobs1 + " correlations");
                    correlateAll(measurements, "");
                    // Polls every 500 ms; an interrupt is only logged, so only the callbacks end
                    // the wait.
                    while (correlationsDone < jobs1) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage());
                        }
                    }
                    logger.info("Completed " + correlationsDone + " correlations");
                    if (!skipMeasurements) {
                        // One measurement job per loaded measurement, up to two per pair, each
                        // ended by onLeakScore or onError.
                        final int jobs2 = measurements.size();
                        logger.info("Started with " + jobs2 + " measurements");
                        getReporter().setMax(jobs2);
                        publishProgress(0);
                        measureAll(measurements, "");
                        while (measurementsDone < jobs2) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                logger.error(e.getMessage());
                            }
                        }
                        logger.info("Completed " + measurementsDone + " measurements");
                    }
                    // Sent only after both waits have finished.
                    ProjectState.getInstance().notifyTaskFinished(threadCount);
                } else {
                    ProjectState.getInstance().notifyStatus(threadCount, "No sound signals found for the deployments");
                    logger.error("No sound signals found for the deployment Ids " + deploymentIds[0] + " " + deploymentIds[1]);
                    return Boolean.FALSE;
                }
            } else {
                logger.error("wrong deploymentIds");
                return Boolean.FALSE;
            }
        } catch (Throwable x) {
            lastError = x;
        }
        return null;
    }

    /**
     * Swaps in a new progress reporter whose message matches the flag, and returns this so calls
     * can be chained.
     */
    public CorrelationTask setSkipMeasurements(boolean skipMeasurements) {
        this.skipMeasurements = skipMeasurements;
        setReporter(new ProgressDialogReporter(getContext()).setMessageResId(skipMeasurements ? MessageIds.CORRELATE_ONLY : MessageIds.CORRELATE_AND_MEASURE));
        return this;
    }

    public CorrelationTask(Integer deploymentId, Context context) {
        // Runs without pipe segments.
        this(deploymentId, context, null);
    }
}

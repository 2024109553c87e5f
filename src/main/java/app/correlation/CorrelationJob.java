/*
 * Runs one correlation between two signal inputs and reports the outcome to its listeners. run
 * first lets the CorrelationTask base compute the result signal. If there is one, segments given
 * through setSegments replace the distance and sound velocity with values derived from those
 * pipes, and CorrelationBuilder turns everything into a SignalPairCorrelation. A built result goes
 * to notifyCompleted; a null result or a RuntimeException goes to notifyAborted.
 */
package app.correlation;

import acoustic.path.PipePathUtils;
import app.filter.correlation.CorrelationBuilder;
import app.filter.correlation.CorrelationInput;
import app.filter.correlation.CorrelationSettings;
import app.filter.correlation.CorrelationTask;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.schedule.ScheduleProvider;
import melbetix.pipe.PipeSegment2;
import app.chart.DataCurve;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CorrelationJob<DA, DT> extends CorrelationTask<DA, DT> {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(CorrelationJob.class);
    /**
     * Stays null unless the scheduler found pipe segments for this pair; only then does
     * applySegments change anything.
     */
    private List<? extends PipeSegment2<?>> segments = null;

    CorrelationJob(ScheduleProvider<DA, DT, ?> dataSource, CorrelationInput<DT> input1, CorrelationInput<DT> input2, DataCurve bufferCurve, CorrelationSettings leakModel) {
        super(dataSource, 6.764, input1, input2, bufferCurve, leakModel);
    }

    /**
     * Switches the job to pipe mode: distance becomes the summed pipe length and sound velocity
     * the average over the segments, replacing any earlier values.
     */
    private void applySegments() {
        if (segments != null) {
            setFromPipes(true);
            setPipes(segments);
            setDistance(PipePathUtils.totalPipeLength(segments));
            setSoundVelocity(PipePathUtils.averageSoundVelocity(segments));
        }
    }

    void setSegments(List<? extends PipeSegment2<?>> segments) {
        this.segments = segments;
    }

    @Override
    public void run() {
        super.run();
        DataCurve resultSignal = this.getResultSignal();
        // When the base computation yields no result signal, this method sends no notification.
        if (resultSignal != null) {
            try {
                // Applied only after super.run, so the builder receives the pipe-based distance
                // and velocity.
                applySegments();
                SignalPairCorrelation<DT> result = new CorrelationBuilder<>(
                        this.scheduleProvider).correlate(this.getSpectrumSlice(),
                        this.calcSpectrum(),
                        this.getSound1(), this.getSound2(),
                        this.getDistance(),
                        this.getDeployment(),
                        this.getPipes(),
                        resultSignal, this.getConfig().getIndex(),
                        getCorrelationCalc(), isFromPipes());
                if (result != null) {
                    this.notifyCompleted(result);
                } else {
                    this.notifyAborted("Correlation cannot be stored in the db possibly due to one of the reasons 1.No curve data 2.No pipe segments 3.Quality < Db storage setting.");
                }

            } catch (RuntimeException e) {
                final StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                LOG.error("RuntimeException when correlating loggers " + this.getSource1().getSerialNo2() + " and " + this.getSource2().getSerialNo2()
                        + ": " + e.getClass().getName() + ": " + e.getMessage() + ": " + writer.toString());
                this.notifyAborted("Internal error occurred while calculating correlation.");
            }
        }
    }
}

package eu.alvavan.easyscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.convert.ArrayConverter;
import app.core.ProjectState;
import app.correlation.logic.CorrelationCalculator;
import app.correlation.logic.CorrelationRepository;
import app.deployment.Named;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.type.Color2;
import app.garlaza.CalculationResult;
import app.network.pipe.AbstractPipe;
import app.schedule.source.ViewSource;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SignalMeasBlock;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;
import melbetix.soundsignal.SoundSignalType;

import org.mapsforge.core.model.LatLong;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * A correlation as the engine stores it: two loggers deployed 200 m apart, the blue one hearing
 * the red one's noise DELAY samples later, correlated by the app's own CorrelationCalculator.
 */
public final class EngineCorrelation {

    public static final int RED = 1000001;
    public static final int BLUE = 1000002;
    public static final double RATE = 4096;
    public static final int DELAY = 41;
    private static final long START = 1_700_000_000_000L;

    private EngineCorrelation() {
    }

    /** Idles the main looper until the condition holds, failing after a minute. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Stores both signals and, with a length, a ductile iron pipe between the loggers; lets the
     * calculator correlate them and returns the stored row.
     */
    public static SignalPairCorrelation<Date> store(Double pipeLength) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ProjectState state = ProjectState.getInstance();
        CorrelationRepository repository = new CorrelationRepository();
        Named area = repository.findByName("A");
        state.setArea("A");
        // the sensors as the setup assigns them
        var redLogger = state.getRangeStore().getOrCreateLogger(RED);
        redLogger.setDeviceColor(Color2.RED);
        state.getRangeStore().updateLogger(redLogger);
        var blueLogger = state.getRangeStore().getOrCreateLogger(BLUE);
        blueLogger.setDeviceColor(Color2.BLUE);
        state.getRangeStore().updateLogger(blueLogger);
        state.storeProjectSetting("redSensor", RED);
        state.storeProjectSetting("blueSensor", BLUE);
        state.setMeasStartDate(new Date(START));
        LoggerDeployment2<?, ?> red = repository.createLoggerDeployment(new LatLong(48.0, 11.0),
                redLogger, area);
        LoggerDeployment2<?, ?> blue = repository.createLoggerDeployment(new LatLong(48.0018, 11.0),
                blueLogger, area);
        storeSignal(red, 0);
        storeSignal(blue, DELAY);
        if (pipeLength != null) {
            ViewSource<Date> pipes = state.getDateRange();
            PipeSegment2<Date> pipe = pipes.newPipeSegment(pipes.createPipeNode(red.getCoord(), null),
                    pipes.createPipeNode(blue.getCoord(), null), null);
            pipe.setDiameter(PipeDiameter.DIAM_100);
            pipe.setMaterial(PipeMaterial.DUCTILE_IRON);
            pipe.setPipeLength(pipeLength);
            pipe.setSoundVelocity(AbstractPipe.calcSoundVelocity(PipeMaterial.DUCTILE_IRON, 100.0));
            pipes.replaceConnectionSegments(red.getId(), blue.getId(), List.of(pipe));
        }
        CalculationResult[] status = {null};
        new CorrelationCalculator(context, new CorrelationCalculator.CalculationListener() {
            @Override
            public void onQualityReported(CalculationResult result, int quality) {
                status[0] = result;
            }

            @Override
            public void onCalculationFailed(CalculationResult result, String msg) {
                status[0] = result;
            }
        }).startCalculation();
        await("calculated", () -> status[0] != null);
        assertEquals(CalculationResult.LEAK_FOUND, status[0]);
        return state.getSelectedCorrelation();
    }

    /** The samples of a block of a logger's signal: a noise read delay samples late. */
    public static int[] samples(int delay, int block) {
        Random noise = new Random(11);
        int[] source = new int[2 * 8192 + 1000];
        for (int i = 0; i < source.length; i++) source[i] = (int) (noise.nextGaussian() * 2000);
        int[] samples = new int[8192];
        System.arraycopy(source, 500 + block * 8192 - delay, samples, 0, samples.length);
        return samples;
    }

    /** Stores a measurement of the deployment: two blocks of the noise, read delay samples late. */
    public static void storeSignal(LoggerDeployment2<?, ?> deployment, int delay) {
        storeSignal(deployment, delay, RATE, START - 3_600_000, SoundSignalType.PCM_16BIT);
    }

    /**
     * Stores a measurement of the deployment at the given rate, programmed at prepareTime: two
     * blocks of the noise, read delay samples late, encoded as type (16-bit PCM, or one bit a
     * sample).
     */
    public static void storeSignal(LoggerDeployment2<?, ?> deployment, int delay, double rate, long prepareTime,
            SoundSignalType type) {
        DatabaseHelper db = ProjectState.getDatabase().getDb();
        Measurement measurement = new Measurement();
        measurement.setDeployment(deployment);
        measurement.setMeasStartTime(new Date(START));
        measurement.setMeasStopTime(new Date(START + 4000));
        measurement.setReadTime(new Date(START + 3_600_000));
        ProjectState.getInstance().getSoundStore().replaceDuplicateMeasurements(measurement);
        SoundSignal signal = new SoundSignal();
        signal.setMeasStartTime(new Date(START));
        signal.setSamplingRate(rate);
        signal.setMeasDuration(4);
        signal.setPrepareClockSyncTime(new Date(prepareTime));
        signal.setPrepareTime(new Date(prepareTime));
        signal.setPrepareTimeDiff(0);
        signal.setReadClockSyncTime(new Date(START + 3_600_000));
        signal.setReadTime(new Date(START + 3_600_000));
        signal.setReadTimeDiff(0);
        signal.setSoundSignalType(type);
        signal.setMeasurement(measurement);
        db.getSoundSignalDao().create(signal);
        for (int block = 0; block < 2; block++) {
            int[] samples = samples(delay, block);
            byte[] data = ArrayConverter.intsToShortBytes(samples);
            if (type == SoundSignalType.HIGH_COMPR) {
                // one bit a sample, set for positive values, the first sample in the highest bit
                data = new byte[samples.length / 8];
                for (int i = 0; i < samples.length; i++) if (samples[i] > 0) data[i / 8] |= 0x80 >> (i % 8);
            }
            db.getSignalMeasBlockDao().create(new SignalMeasBlock(block, new Date(START + block * 2000),
                    0, data, signal));
        }
    }
}

/*
 * Runs the correlation calculator end to end under Robolectric. setUp builds a new project with
 * area A and two logger deployments, red and blue, about 200 m apart on the same longitude, and
 * records which serial is which. Each test stores a synthetic signal for both loggers through
 * EngineCorrelation, runs the calculator and waits on the main looper for its report. It then
 * checks the stored correlation row, its leak distances, the verdict and the selected correlation,
 * or that mismatched signals are refused with nothing stored.
 */
package app.correlation.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.core.ProjectListener;
import app.core.ProjectState;
import app.deployment.Named;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.model.OperatingType;
import app.garlaza.CalculationResult;
import app.geo.calc.GeoUtils;
import geo.model.GeoPoint;
import melbetix.soundsignal.SoundSignalType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.EngineCorrelation;

/**
 * Two loggers on a pipe of known length; the blue one hears the same noise a known time after the
 * red one. The calculator correlates their stored signals and stores the leak position.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrelationCalculatorTest {

    /**
     * Serials of the two loggers. RED is the lower one, so it becomes logger 1 of the stored pair.
     */
    private static final int RED = 1000001;
    private static final int BLUE = 1000002;
    /**
     * Sample rate of the stored signals and the sound velocity written to the preferences.
     * Together they turn a delay in samples into a distance.
     */
    private static final double RATE = 4096;
    private static final double VELOCITY = 1200;
    private static final GeoPoint RED_POS = new GeoPoint(48.0, 11.0);
    /**
     * 0.0018 degrees of latitude north of RED_POS, roughly 200 m.
     */
    private static final GeoPoint BLUE_POS = new GeoPoint(48.0018, 11.0);
    private static final long START = 1_700_000_000_000L;

    private Context context;
    private LoggerDeployment2<?, ?> red;
    private LoggerDeployment2<?, ?> blue;
    private CalculationResult status;
    private String failure;
    private boolean taskFinished;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Stored as a string under sound_velocity. The expected distances below use the same
        // VELOCITY.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sound_velocity", String.valueOf(VELOCITY)).commit();
        ProjectState.init(context);
        ProjectState state = ProjectState.getInstance();
        // A name unique to this run keeps each test on a project of its own.
        String name = "P" + System.nanoTime();
        state.getProjectStore().createProject(name, OperatingType.LIFT_AND_SHIFT);
        state.setProject(name);
        CorrelationRepository repository = new CorrelationRepository();
        Named area = repository.findByName("A");
        state.setArea("A");
        // These settings record which serial is the red logger and which is the blue.
        state.storeProjectSetting("redSensor", RED);
        state.storeProjectSetting("blueSensor", BLUE);
        red = repository.createLoggerDeployment(new LatLong(RED_POS.getLat(), RED_POS.getLon()),
                state.getRangeStore().getOrCreateLogger(RED), area);
        blue = repository.createLoggerDeployment(new LatLong(BLUE_POS.getLat(), BLUE_POS.getLon()),
                state.getRangeStore().getOrCreateLogger(BLUE), area);
        // START becomes the selected measurement start. The stored signals carry a preparation
        // time one hour earlier.
        state.setMeasStartDate(new Date(START));
        // The task ends after its report when it is refused; the next test must not hear that end.
        state.addListener(new ProjectListener() {
            public void onStatus(int project, String message) { }
            public void onTaskFinished(int project) { taskFinished = true; }
            public void onProgress(int project, int count) { }
            public void onScore(int project, int correlationId, Double leakScore) { }
        });
    }

    /** Closes the database and forgets the state, as a new process would start. */
    @After
    public void close() {
        AppReset.clear();
    }

    /** Runs the calculation and waits for its report on the main thread. */
    private void calculate() throws InterruptedException {
        calculate(null);
    }

    /** Runs the first calculation, or the recalculation of the given correlation. */
    private void calculate(Integer restartId) throws InterruptedException {
        // Both flags are reset so that a report or task end from an earlier run cannot end the
        // wait.
        status = null;
        taskFinished = false;
        CorrelationCalculator calculator = new CorrelationCalculator(context, new CorrelationCalculator.CalculationListener() {
            // The first report is the verdict; a refused task's end may still reach the
            // calculator through a listener snapshot taken before it unregistered.
            @Override
            public void onQualityReported(CalculationResult result, int quality) {
                if (status == null) status = result;
            }

            @Override
            public void onCalculationFailed(CalculationResult result, String msg) {
                if (status == null) {
                    status = result;
                    failure = msg;
                }
            }
        });
        if (restartId == null) calculator.startCalculation();
        else calculator.restartCorrelation(restartId);
        // Up to 3000 rounds, about a minute, of running posted main-thread work and sleeping 20
        // ms, until both a report and the end of the task have arrived.
        for (int i = 0; i < 3000 && (status == null || !taskFinished); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no report", status);
    }

    private List<? extends SignalPairCorrelation<Date>> stored() {
        return ProjectState.getInstance().getMeasurementStore().findCorrelationsForDeployments(red.getId(), blue.getId());
    }

    private void assertLeakAt(int delay, SoundSignalType type) throws InterruptedException {
        EngineCorrelation.storeSignal(red, 0, RATE, START - 3_600_000, type);
        EngineCorrelation.storeSignal(blue, delay, RATE, START - 3_600_000, type);
        calculate();
        double length = GeoUtils.distance(RED_POS, BLUE_POS);
        // The tolerance is one sample: 1200 / 4096 / 2 ≈ 0.146.
        double oneSample = VELOCITY / RATE / 2;
        List<? extends SignalPairCorrelation<Date>> rows = stored();
        assertEquals(1, rows.size());
        SignalPairCorrelation<Date> row = rows.get(0);
        // distA runs from logger 1, the lower serial (red); the leak is nearer the logger that
        // hears the noise first.
        assertEquals(RED, (int) row.getLoggerDeployment1().getDevice().getSerialNo());
        // For delay 41: 1200 × 41 / 4096 / 2 ≈ 6.01, so distA ≈ length/2 − 6.01 and distB ≈
        // length/2 + 6.01. A negative delay such as −29 moves the leak towards blue by about 4.25.
        double shift = VELOCITY * delay / RATE / 2;
        assertEquals(length / 2 - shift, row.getDistA(), oneSample);
        assertEquals(length / 2 + shift, row.getDistB(), oneSample);
        // a clean delayed copy correlates well: the stored quality gives the leak verdict
        assertEquals(CalculationResult.LEAK_FOUND, status);
        // The new row also becomes the project's selected correlation.
        assertEquals(row.getId(), ProjectState.getInstance().getSelectedCorrelation().getId());
    }

    @Test
    public void delayedCopyPlacesTheLeakNearerTheFirstLogger() throws InterruptedException {
        assertLeakAt(41, SoundSignalType.PCM_16BIT);
    }

    @Test
    public void identicalSignalsGiveTheMidpoint() throws InterruptedException {
        assertLeakAt(0, SoundSignalType.PCM_16BIT);
    }

    @Test
    public void highlyCompressedSignalsAreCorrelatedInTheTimeDomain() throws InterruptedException {
        assertLeakAt(-29, SoundSignalType.HIGH_COMPR);
    }

    @Test
    public void recalculationReplacesTheStoredCorrelation() throws InterruptedException {
        assertLeakAt(41, SoundSignalType.PCM_16BIT);
        int first = stored().get(0).getId();
        // Restarting by id stores a new row in place of the first, so the pair still has one row.
        calculate(first);
        assertEquals(CalculationResult.LEAK_FOUND, status);
        List<? extends SignalPairCorrelation<Date>> rows = stored();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getId() != first);
        // The maximum lies at −41 / 4096 ≈ −0.0100 s, the negative of the blue delay in seconds.
        assertEquals(-41 / RATE, rows.get(0).getMaxTime(), 1e-9);
    }

    private void assertRefused(double blueRate, long bluePrepareTime, String reason) throws InterruptedException {
        EngineCorrelation.storeSignal(red, 0, RATE, START - 3_600_000, SoundSignalType.PCM_16BIT);
        // Only blue differs, in rate or in preparation time, so the refusal comes from that one
        // mismatch.
        EngineCorrelation.storeSignal(blue, 0, blueRate, bluePrepareTime, SoundSignalType.PCM_16BIT);
        calculate();
        assertEquals(CalculationResult.CALCULATION_FAILED, status);
        assertTrue(failure, failure.startsWith(reason));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void signalsOfOtherRatesAreRefused() throws InterruptedException {
        assertRefused(RATE / 2, START - 3_600_000, "incompatible sample rates");
    }

    @Test
    public void signalsOfOtherDaysAreRefused() throws InterruptedException {
        // 3 × 86 400 000 ms puts blue's preparation three days before red's.
        assertRefused(RATE, START - 3 * 86_400_000L, "Sound signals were prepared on different days");
    }
}
